/*
 * Shows a web page in a WebView and builds the action bar menu around it. onCreate reads the
 * launching intent's extras and passes the optional numeral and position to a MyBrowserView, which
 * it installs as the WebView client. It then loads either a bundled asset page, when a "nombre"
 * extra is present, or the raw "url" extra. The menu's listeners share the myWebView and stUrl
 * fields to open the donation page, start SpeechActivity or save a reading mark. The back key
 * steps through WebView history before the activity handles it.
 */
package co.zalbedex.lumenfidei;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

public class BrowserActivity extends SherlockActivity {

	/**
	 * Set in onCreate and used by the key handler and every menu listener, so those paths depend
	 * on onCreate having run first.
	 */
	WebView myWebView = null;

	/**
	 * Holds the asset-relative path of the current page; onCreate assigns it only in the
	 * named-page branch, and the audio and reading-mark items read it.
	 */
	String stUrl = "";
	String stNombre = "";
	boolean loadingTab = false;
	String stTitle = "";

	int inicio = 0;
	
	int fin = 0;

	String texto = "";

	View buscarView;

	SubMenu opciones;
	ShareActionProvider shareAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browserview);

		MyBrowserView viewCliente = new MyBrowserView();

		viewCliente.setActivity(this);
		myWebView = (WebView) findViewById(R.id.webview);

		// Each extra is optional, so the numeral is forwarded only when the intent carries one.
		if (getIntent().getStringExtra("numeral") != null) {
			String stNumeral = getIntent().getStringExtra("numeral");
			viewCliente.setNumeral(stNumeral);
		}
		
		// -1 means no position was supplied; a value such as 350 is passed on unchanged.
		if (getIntent().getIntExtra("posicion",-1) != -1) {
			int inPosicion = getIntent().getIntExtra("posicion",-1);
			viewCliente.setPosicion(inPosicion);
		}

		ProgressBar progress = (ProgressBar) findViewById(R.id.ProgressBar);
		viewCliente.setProgressBar(progress);
		
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // The client is installed before loadUrl so that it also handles the first page load.
        myWebView.setWebViewClient(viewCliente);
		// This local shadows the field; if the extra is missing, string concatenation yields the
		// text "null" rather than a null reference.
		String stUrl = getIntent().getStringExtra("url") + "";
		 if (getIntent().getStringExtra("nombre") == null) {
			 myWebView.loadUrl(stUrl);
			} else {
				// Named entries are local pages bundled in the assets
				stNombre = getIntent().getStringExtra("nombre") + "";
				myWebView.loadUrl("file:///android_asset/www/" + stUrl);
				this.stUrl = stUrl;
			}

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;

		// Back moves to the previous page while WebView history exists, and leaves the activity
		// only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			eventProcessed = true;
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportMenuInflater().inflate(R.menu.share_menu, menu);
		// The provider comes from the item inflated on the line above, so inflation must happen
		// first.
		shareAction = (ShareActionProvider) menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider();
		shareAction.setShareIntent(shareIntent("Estoy usando lumenFidei App el cual me permite cargar la Encíclica a todos lados sin necesidad de internet. Descargalo gratis de http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei",
				"Te regalo la Encíclica Lumen Fidei para tu smartphone"));
		
		opciones = menu.addSubMenu("Opciones");

		MenuItem feed = opciones.add("Contáctanos");
		feed.setIcon(android.R.drawable.ic_menu_send);
		feed.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent _Intent = new Intent(android.content.Intent.ACTION_SEND);
				_Intent.setType("text/html");
				_Intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "contacto@app.example" });
				_Intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Contacto de lumenFidei");
				_Intent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Hola, tengo estos comentarios o sugerencias para tu aplicación: ");
				startActivity(Intent.createChooser(_Intent, "Contáctanos"));
				return true;
			}
		});

		MenuItem califica = opciones.add("Califícanos");
		califica.setIcon(android.R.drawable.checkbox_on_background);
		califica.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// The market: scheme needs a store app to handle it; if none does, the catch opens
				// the same listing over http instead.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=co.zalbedex.lumenfidei")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei")));
				}
				return true;
			}
		});

		MenuItem donar = opciones.add("Quiero Apoyar");
		donar.setIcon(android.R.drawable.ic_menu_info_details);
		donar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				myWebView.loadUrl("file:///android_asset/www/donar.html");

				return true;
			}
		});
		
		MenuItem leer = opciones.add("Escuchar(Audio)");
		leer.setIcon(android.R.drawable.ic_btn_speak_now);
		leer.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
					Intent miIntent = new Intent(BrowserActivity.this,
							SpeechActivity.class);
					// Passes the stUrl field, not whatever page the WebView currently shows.
					miIntent.putExtra("url", stUrl);
					startActivity(miIntent);
				return true;
			}
		});	
		
		MenuItem posicion = opciones.add("Marcar Lectura");
		posicion.setIcon(android.R.drawable.ic_menu_mylocation);
		posicion.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Toast.makeText(getApplicationContext(), "Se guarda esta posición para continuar leyendo luego", Toast.LENGTH_SHORT).show();
				// commit writes synchronously, and the "url" and "posicion" keys share their names
				// with the extras onCreate reads.
				getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
						.putString("url", stUrl)
						.putInt("posicion", myWebView.getScrollY())
						.commit();
					
				return true;
			}
		});	
		
		
		opciones.getItem().setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		// Keeps the options submenu as a permanent action bar icon instead of moving it into the
		// overflow.
		opciones.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreateOptionsMenu finishes this activity instead of navigating
		// elsewhere.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The first argument becomes the shared body text and the second becomes the subject.
	 */
	private Intent shareIntent(String linkShare, String titleShare) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, titleShare);
		intent.putExtra(Intent.EXTRA_TEXT, linkShare);
		return intent;
	}

}

/*
 * Shows the encyclical's table of contents as a tappable list and opens the chosen section in
 * BrowserActivity, passing the page file, the title and, when there is one, a paragraph number as
 * extras. onCreate first checks whether the app version changed, then fills the shared temas list,
 * and only then binds it to the list view. The action bar adds a share action and an options
 * submenu for number search, feedback, the store listing, asset pages and resuming from a saved
 * position. A number search passes the typed text through getPositivo, and irANumeral then picks
 * the page by walking the rango values in temas.
 */
package co.zalbedex.lumenfidei;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends SherlockActivity {

	/**
	 * List view showing temas; item positions map one to one onto temas indices.
	 */
	private ListView listaTemas;
	
	/**
	 * Options submenu built in onCreateOptionsMenu. It is null until the menu has been created, so
	 * addSubMenu depends on that having run.
	 */
	SubMenu opciones;
	/**
	 * Number field of the search dialog, looked up again each time the dialog is built.
	 */
	TextView txtNumeral;
	/**
	 * Layout inflated fresh for each search dialog and kept so the dialog's button handler can
	 * reach its field.
	 */
	View buscarView;
	/**
	 * Table-of-contents rows as string maps with the keys nombre, url, nivel, rango and, on some
	 * rows, numeral. Row order is also display order and search order.
	 */
	ArrayList<Map<String, String>> temas = new ArrayList<Map<String, String>>();
	ShareActionProvider shareAction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The version check runs before the list is built, so a changelog dialog can appear over
		// the list on the first launch after an update.
		verificarNuevaVersion();
		
		// The list must be filled before the adapter is created below, or the list view starts
		// with no rows.
		llenarListado();
		
		listaTemas = (ListView) findViewById(R.id.listaTemas);
		listaTemas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int posicion,long id) {
				// The position indexes temas directly because the adapter is built on that same
				// list.
				Map<String, String> temaMap = temas.get(posicion);
				Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
				// Every row sets url and nombre, so the empty-string concatenation only turns the
				// values into strings here.
				miIntent.putExtra("url", "" + temaMap.get("url"));
				miIntent.putExtra("nombre", "" + temaMap.get("nombre"));
				// Concatenating a missing numeral would send the text "null", so the extra is
				// added only for rows that carry one.
				if (temaMap.get("numeral")!=null){
					miIntent.putExtra("numeral", "" + temaMap.get("numeral"));
				}
				startActivity(miIntent);
			}
		});

		TemasAdapter temasAdapter = new TemasAdapter(this.getApplicationContext(), android.R.layout.simple_list_item_1, temas);
		listaTemas.setAdapter(temasAdapter);
		
	}

	/**
	 * Builds the fixed table of contents. Each rango is the first paragraph number of that entry's
	 * section, and irANumeral relies on rango never decreasing down the list. Rows with nivel 0
	 * are section headings and rows with nivel 1 are subtopics. A numeral such as "12." marks a
	 * subtopic that starts partway into its page. Any new row must keep rango in ascending order.
	 */
	private void llenarListado() {
		
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("nombre", "LA LUZ DE LA FE");
		tmpMap.put("url", "01.html");
		tmpMap.put("nivel", "0");
		tmpMap.put("rango", "1");
		temas.add(tmpMap);

		Map<String, String> tmpMap1 = new HashMap<String, String>();
		tmpMap1.put("nombre", "¿Una luz ilusoria?");
		tmpMap1.put("url", "01.html");
		tmpMap1.put("nivel", "1");
		tmpMap1.put("rango", "1");
		tmpMap1.put("numeral", "2.");
		temas.add(tmpMap1);

		Map<String, String> tmpMap2 = new HashMap<String, String>();
		tmpMap2.put("nombre", "Una luz por descubrir");
		tmpMap2.put("url", "01.html");
		tmpMap2.put("nivel", "1");
		tmpMap2.put("rango", "1");
		tmpMap2.put("numeral", "4.");
		temas.add(tmpMap2);

		Map<String, String> tmpMap3 = new HashMap<String, String>();
		tmpMap3.put("nombre", "I. HEMOS CREÍDO EN EL AMOR");
		tmpMap3.put("url", "02.html");
		tmpMap3.put("nivel", "0");
		tmpMap3.put("rango", "8");
		temas.add(tmpMap3);

		Map<String, String> tmpMap4 = new HashMap<String, String>();
		tmpMap4.put("nombre", "Abrahán, nuestro padre en la fe");
		tmpMap4.put("url", "02.html");
		tmpMap4.put("nivel", "1");
		tmpMap4.put("rango", "8");
		temas.add(tmpMap4);

		Map<String, String> tmpMap5 = new HashMap<String, String>();
		tmpMap5.put("nombre", "La fe de Israel");
		tmpMap5.put("url", "02.html");
		tmpMap5.put("nivel", "1");
		tmpMap5.put("rango", "8");
		tmpMap5.put("numeral", "12.");
		temas.add(tmpMap5);

		Map<String, String> tmpMap6 = new HashMap<String, String>();
		tmpMap6.put("nombre", "La plenitud de la fe cristiana");
		tmpMap6.put("url", "02.html");
		tmpMap6.put("nivel", "1");
		tmpMap6.put("rango", "8");
		tmpMap6.put("numeral", "15.");
		temas.add(tmpMap6);

		Map<String, String> tmpMap7 = new HashMap<String, String>();
		tmpMap7.put("nombre", "La salvación mediante la fe");
		tmpMap7.put("url", "02.html");
		tmpMap7.put("nivel", "1");
		tmpMap7.put("rango", "8");
		tmpMap7.put("numeral", "19.");
		temas.add(tmpMap7);

		Map<String, String> tmpMap8 = new HashMap<String, String>();
		tmpMap8.put("nombre", "La forma eclesial de la fe");
		tmpMap8.put("url", "02.html");
		tmpMap8.put("nivel", "1");
		tmpMap8.put("rango", "8");
		tmpMap8.put("numeral", "22.");
		temas.add(tmpMap8);

		Map<String, String> tmpMap9 = new HashMap<String, String>();
		tmpMap9.put("nombre", "II. SI NO CREÉIS, NO COMPRENDERÉIS");
		tmpMap9.put("url", "03.html");
		tmpMap9.put("nivel", "0");
		tmpMap9.put("rango", "23");
		temas.add(tmpMap9);

		Map<String, String> tmpMap10 = new HashMap<String, String>();
		tmpMap10.put("nombre", "Fe y verdad");
		tmpMap10.put("url", "03.html");
		tmpMap10.put("nivel", "1");
		tmpMap10.put("rango", "23");
		temas.add(tmpMap10);

		Map<String, String> tmpMap11 = new HashMap<String, String>();
		tmpMap11.put("nombre", "Amor y conocimiento de la verdad");
		tmpMap11.put("url", "03.html");
		tmpMap11.put("nivel", "1");
		tmpMap11.put("rango", "23");
		tmpMap11.put("numeral", "26.");
		temas.add(tmpMap11);

		Map<String, String> tmpMap12 = new HashMap<String, String>();
		tmpMap12.put("nombre", "La fe como escucha y visión");
		tmpMap12.put("url", "03.html");
		tmpMap12.put("nivel", "1");
		tmpMap12.put("rango", "23");
		tmpMap12.put("numeral", "29.");
		temas.add(tmpMap12);

		Map<String, String> tmpMap13 = new HashMap<String, String>();
		tmpMap13.put("nombre", "Diálogo entre fe y razón");
		tmpMap13.put("url", "04.html");
		tmpMap13.put("nivel", "1");
		tmpMap13.put("rango", "32");
		temas.add(tmpMap13);

		Map<String, String> tmpMap14 = new HashMap<String, String>();
		tmpMap14.put("nombre", "Fe y búsqueda de Dios");
		tmpMap14.put("url", "04.html");
		tmpMap14.put("nivel", "1");
		tmpMap14.put("rango", "32");
		tmpMap14.put("numeral", "35.");
		temas.add(tmpMap14);

		Map<String, String> tmpMap15 = new HashMap<String, String>();
		tmpMap15.put("nombre", "Fe y teología");
		tmpMap15.put("url", "04.html");
		tmpMap15.put("nivel", "1");
		tmpMap15.put("rango", "32");
		tmpMap15.put("numeral", "36.");
		temas.add(tmpMap15);

		Map<String, String> tmpMap16 = new HashMap<String, String>();
		tmpMap16.put("nombre", "III. TRANSMITO LO QUE HE RECIBIDO");
		tmpMap16.put("url", "05.html");
		tmpMap16.put("nivel", "0");
		tmpMap16.put("rango", "37");
		temas.add(tmpMap16);

		Map<String, String> tmpMap17 = new HashMap<String, String>();
		tmpMap17.put("nombre", "La Iglesia, madre de nuestra fe");
		tmpMap17.put("url", "05.html");
		tmpMap17.put("nivel", "1");
		tmpMap17.put("rango", "37");
		temas.add(tmpMap17);

		Map<String, String> tmpMap18 = new HashMap<String, String>();
		tmpMap18.put("nombre", "Los sacramentos y la transmisión de la fe");
		tmpMap18.put("url", "05.html");
		tmpMap18.put("nivel", "1");
		tmpMap18.put("rango", "37");
		tmpMap18.put("numeral", "40.");
		temas.add(tmpMap18);

		Map<String, String> tmpMap19 = new HashMap<String, String>();
		tmpMap19.put("nombre", "Fe, oración y decálogo");
		tmpMap19.put("url", "05.html");
		tmpMap19.put("nivel", "1");
		tmpMap19.put("rango", "37");
		tmpMap19.put("numeral", "46.");
		temas.add(tmpMap19);

		Map<String, String> tmpMap20 = new HashMap<String, String>();
		tmpMap20.put("nombre", "Unidad e integridad de la fe");
		tmpMap20.put("url", "05.html");
		tmpMap20.put("nivel", "1");
		tmpMap20.put("rango", "37");
		tmpMap20.put("numeral", "47.");
		temas.add(tmpMap20);

		Map<String, String> tmpMap21 = new HashMap<String, String>();
		tmpMap21.put("nombre", "IV. DIOS PREPARA UNA CIUDAD PARA ELLOS");
		tmpMap21.put("url", "06.html");
		tmpMap21.put("nivel", "0");
		tmpMap21.put("rango", "50");
		temas.add(tmpMap21);

		Map<String, String> tmpMap22 = new HashMap<String, String>();
		tmpMap22.put("nombre", "Fe y bien común");
		tmpMap22.put("url", "06.html");
		tmpMap22.put("nivel", "1");
		tmpMap22.put("rango", "50");
		temas.add(tmpMap22);

		Map<String, String> tmpMap23 = new HashMap<String, String>();
		tmpMap23.put("nombre", "Fe y familia");
		tmpMap23.put("url", "06.html");
		tmpMap23.put("nivel", "1");
		tmpMap23.put("rango", "50");
		tmpMap23.put("numeral", "52.");
		temas.add(tmpMap23);

		Map<String, String> tmpMap24 = new HashMap<String, String>();
		tmpMap24.put("nombre", "Luz para la vida en sociedad");
		tmpMap24.put("url", "06.html");
		tmpMap24.put("nivel", "1");
		tmpMap24.put("rango", "50");
		tmpMap24.put("numeral", "54.");
		temas.add(tmpMap24);

		Map<String, String> tmpMap25 = new HashMap<String, String>();
		tmpMap25.put("nombre", "Fuerza que conforta en el sufrimiento");
		tmpMap25.put("url", "06.html");
		tmpMap25.put("nivel", "1");
		tmpMap25.put("rango", "50");
		tmpMap25.put("numeral", "56.");
		temas.add(tmpMap25);

		Map<String, String> tmpMap26 = new HashMap<String, String>();
		tmpMap26.put("nombre", "Bienaventurada la que ha creído");
		tmpMap26.put("url", "06.html");
		tmpMap26.put("nivel", "1");
		tmpMap26.put("rango", "50");
		tmpMap26.put("numeral", "58.");
		temas.add(tmpMap26);

		
	}

	
	// ACTION BAR
	@Override
	public boolean onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.share_menu, menu);

		// Set the share intent on the provider.
		MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
		// The provider comes from the inflated share menu item; a layout without that item would
		// make actionItem null here.
		shareAction = (ShareActionProvider) actionItem.getActionProvider();
		// The first argument goes into the shared text and the second into the subject, matching
		// the parameter order of shareIntent.
		shareAction.setShareIntent(shareIntent("Estoy usando lumenFidei App el cual me permite cargar la Encíclica a todos lados sin necesidad de internet. Descargalo gratis de http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei", 
                "Te regalo la Encíclica Lumen Fidei para tu smartphone"));
		
		// All further actions go into this one submenu, which is shown as a single overflow button
		// in the action bar.
		opciones = menu.addSubMenu("Opciones");
		
		MenuItem searchItem = opciones.add("Buscar");
		searchItem.setIcon(android.R.drawable.ic_menu_search);
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Buscar Numeral");
				
				LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
				// The inflated view is stored in a field because the positive button's listener
				// reads the number field from it after the dialog is shown.
				buscarView = inflater.inflate(R.layout.buscarnumeral, null);
				builder.setView(buscarView);
				txtNumeral = (TextView) buscarView.findViewById(R.id.txt_numeral);
				
				builder.setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						txtNumeral = (TextView) buscarView.findViewById(R.id.txt_numeral);
						
						// Empty, non-numeric or negative input becomes -1. For example, "abc" and
						// "-5" both give -1, while "0" stays 0 and is accepted.
						int inNumeral = getPositivo("" + txtNumeral.getText(), -1);
						// Paragraph numbers above 60 are turned away with a toast. The upper end
						// is checked here only; irANumeral handles 0 and numbers past the last
						// rango.
						if(inNumeral==-1||inNumeral>60){
							Toast.makeText(getApplicationContext(), 
									"El numeral ingresado no es válido", 
									Toast.LENGTH_SHORT).show();
						} else {
							irANumeral(inNumeral);
						}
					}
				});
				// The negative button has no listener, so tapping it only closes the dialog.
				builder.setNegativeButton("Cancelar", null).show();
				
				// The short delay lets the dialog finish showing before the keyboard is requested
				// for the number field; the request can fail if it is made earlier.
				txtNumeral.postDelayed(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager)
						txtNumeral.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(txtNumeral, 0);
					}
				}, 50);
				return true;
			}
		});

		MenuItem feedItem = opciones.add("Contáctanos");
		feedItem.setIcon(android.R.drawable.ic_menu_send);
		feedItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				// A send intent with a chooser lets the user pick any app that handles the type;
				// the recipient, subject and starting text are filled in beforehand.
				Intent _Intent = new Intent(android.content.Intent.ACTION_SEND);
				_Intent.setType("text/html");
				_Intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contacto@developer.example" });
				_Intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contacto de lumenFidei");
				_Intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hola, tengo estos comentarios o sugerencias para tu aplicación: ");
				startActivity(Intent.createChooser(_Intent, "Contáctanos"));
				return true;
			}
		});

		MenuItem califica = opciones.add("Califícanos");
		califica.setIcon(android.R.drawable.checkbox_on_background);
		califica.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				try {  
					// The market scheme opens the store app directly. When no activity handles it,
					// the web address of the same listing opens in the browser instead.
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=co.zalbedex.lumenfidei")));  
					} catch (ActivityNotFoundException anfe) {  
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei")));} 
				return true;
			}
		});

		MenuItem mas = opciones.add("Mas Apps");
		mas.setIcon(android.R.drawable.ic_menu_view);
		mas.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				// External pages and bundled asset pages both open in BrowserActivity through the
				// url extra; no nombre or numeral is passed here.
				Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
				miIntent.putExtra("url", "http://developer.example/search/label/Mis%20App");
				startActivity(miIntent);
				return true;
			}
		});

		MenuItem cambios = opciones.add("Cambios");
		cambios.setIcon(android.R.drawable.ic_menu_edit);
		cambios.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
				miIntent.putExtra("url", "file:///android_asset/www/changelog.html");
				startActivity(miIntent);
				return true;
			}
		});

		MenuItem donarItem = opciones.add("Quiero Apoyar");
		donarItem.setIcon(android.R.drawable.ic_menu_info_details);
		donarItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
				miIntent.putExtra("url", "file:///android_asset/www/donar.html");
				startActivity(miIntent);
				return true;
			}
		});

		MenuItem marcaItem = opciones.add("Continuar desde Marca");
		marcaItem.setIcon(android.R.drawable.ic_menu_recent_history);
		marcaItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			public boolean onMenuItemClick(MenuItem item) {
				// Reads the same preferences file that verificarNuevaVersion uses.
				SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
				// The default -1 means no reading position has been saved.
				int inPosicion = settings.getInt("posicion", -1);
				if(inPosicion==-1){
					Toast.makeText(getApplicationContext(), "No has guardado una posición", Toast.LENGTH_SHORT).show();
				} else {
					Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
					// The saved url defaults to the first page, and the position is sent as an int
					// extra rather than a string.
					miIntent.putExtra("url", settings.getString("url", "01.html"));
					miIntent.putExtra("posicion", inPosicion);
					miIntent.putExtra("nombre", "Continuar lectura");
					startActivity(miIntent);
				}
				return true;
			}
		});

		// The submenu's own item gets the overflow icon and is always shown, so every option sits
		// behind one action-bar button.
		opciones.getItem().setIcon(
		R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		opciones.getItem().setShowAsAction(
		MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Finds the temas entry whose section contains the number and opens its page. The search goes
	 * down the rows in order and either matches a rango exactly or stops at the first rango that
	 * is larger. An exact match takes the first row with that rango, usually the section heading:
	 * 8 opens "I. HEMOS CREÍDO EN EL AMOR". 35 stops at rango 37 with i = 16 and opens row 15,
	 * which is in 04.html.
	 */
	private void irANumeral(int inNumeral) {
		int i = 0;
		Map<String, String> tema = null;
		for(Map<String, String> temaTmp:temas){
			// rango is set on every row, so it always parses.
			int inInferior = Integer.parseInt(""+temaTmp.get("rango"));
			if(inNumeral==inInferior){
				tema = temaTmp;
				break;
			} 
			// The first rango above the numeral means the numeral belongs to the entry before it.
			// For example, 10 stops at rango 23 with i = 9 and opens temas.get(8), which is in
			// 02.html.
			if(inNumeral<inInferior){
				Log.d("Catecismo", "numeral:" + inNumeral + " inferior:" + inInferior + " i:" + i);
				// A numeral below the first range falls back to the first topic
				tema = i > 0 ? temas.get(i-1) : temaTmp;
				break;
			}
			// i counts the rows passed so far, so temas.get(i-1) is the last row whose rango was
			// below the number.
			i++;
		}
		// Reached only when the number is above every rango. For example, 55 passes all 27 rows,
		// leaves i at 27 and opens row 26, the last subtopic of 06.html.
		if (tema==null){
			tema = temas.get(i-1);
		}

		Intent miIntent = new Intent(MainActivity.this, BrowserActivity.class);
		miIntent.putExtra("url", "" + tema.get("url"));
		miIntent.putExtra("nombre", "" + tema.get("nombre"));
		// The searched number is sent without the trailing dot that the list rows use, for example
		// "40" instead of "40.".
		miIntent.putExtra("numeral", "" + inNumeral);
		startActivity(miIntent);		
	}

	/**
	 * Adds an option to the submenu with its click handler. It may only be called after
	 * onCreateOptionsMenu has created opciones.
	 */
	public void addSubMenu(String text, MenuItem.OnMenuItemClickListener mi) {
		opciones.add(text).setOnMenuItemClickListener(mi);
	}


     // Intent Share the Text ShareActionProvider
    private Intent shareIntent(String linkShare, String titleShare) {
          // Builds a plain-text send intent: the first argument becomes the message body and the
          // second the subject.
          Intent intent = new Intent(android.content.Intent.ACTION_SEND);
          intent.setType("text/plain");

          intent.putExtra(Intent.EXTRA_SUBJECT, titleShare);
          intent.putExtra(Intent.EXTRA_TEXT, linkShare);

          return intent;
    }

    
	/**
	 * Shows the bundled changelog once for each new version code, offering an OK button and a
	 * Calificar button that opens the store listing. The stored value defaults to -1, so the
	 * dialog also appears on the first install.
	 */
	private void verificarNuevaVersion() {
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		int inVersion = settings.getInt("ultimaVersion", -1);
		int currentVersion = 0;
		try {
			// If the package lookup fails, currentVersion stays 0. That 0 is stored, so the dialog
			// will not show again while the lookup keeps failing.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (inVersion!=currentVersion){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Cambios lumenFidei");

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
			// The browser layout is reused only for its WebView, which loads the changelog asset
			// straight into the dialog body.
			View alertDialogView = inflater.inflate(R.layout.browserview, null);
			WebView webView = (WebView) alertDialogView.findViewById(R.id.webview);
			webView.loadUrl("file:///android_asset/www/changelog.html");
			builder.setView(alertDialogView);

			builder.setPositiveButton("OK", null);
			builder.setNeutralButton("Calificar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {  
								// Same store link with a web fallback as the Califícanos menu
								// item.
								startActivity(new Intent(Intent.ACTION_VIEW, 
									Uri.parse("market://details?id=co.zalbedex.lumenfidei")));  
								} catch (ActivityNotFoundException anfe) {  
								startActivity(new Intent(Intent.ACTION_VIEW, 
											Uri.parse("http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei")));} 
						}
					}).show();
			
			// The new version is stored right after the dialog is shown, whichever button is
			// pressed, so the dialog appears once per version; commit writes synchronously.
			settings.edit()
				.putInt("ultimaVersion", currentVersion)
				.commit();
		}
	}
	
	/**
	 * Parses cadena as an int and returns inDefault for text that does not parse, such as empty,
	 * blank or decimal input, and for negative values. Zero and positive numbers come back
	 * unchanged. For example, "12" gives 12, and "" or "-3" give inDefault.
	 */
	protected int getPositivo(String cadena, int inDefault) {
		int in = -1;
		try {
			in = Integer.parseInt(cadena);
			if(in<0) in = inDefault;
		} catch (NumberFormatException nfe){
			in = inDefault;
		}
		return in;
	}
}

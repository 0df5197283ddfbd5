/*
 * Robolectric tests for the main table-of-contents screen, plus static helpers that
 * BrowserActivityTest also uses. Options menus are rebuilt through onCreatePanelMenu into a real
 * MenuBuilder, items are fired with performItemAction, and started activities are read from the
 * shadow after draining the main looper. resolves adds fake apps to the shadow PackageManager,
 * which assertStoreThenWeb uses to push the rating action onto its web fallback. The first start
 * of MainActivity shows the changelog dialog, so dialog checks read the latest one from
 * ShadowAlertDialog.
 */
package co.zalbedex.lumenfidei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The store address the rating action tries first.
	 */
	static final String MARKET = "market://details?id=co.zalbedex.lumenfidei";
	/**
	 * The web fallback, used once the store address cannot be opened.
	 */
	static final String WEB = "http://play.google.com/store/apps/details?id=co.zalbedex.lumenfidei";

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The real options menu, built as the platform builds it for the action bar. */
	static MenuBuilder menu(Activity activity) {
		// A new menu on each call, so nothing from an earlier pick carries over.
		MenuBuilder menu = new MenuBuilder(activity);
		// For the options panel, Activity.onCreatePanelMenu passes the menu to
		// onCreateOptionsMenu, which fills it with the activity's real items.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Picks an item of the "Opciones" submenu by its title. */
	static void opcion(Activity activity, String title) {
		// Only submenu items are searched, so top-level items such as share cannot be picked by
		// title here.
		MenuBuilder menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).hasSubMenu()) {
				for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
					MenuItem item = menu.getItem(i).getSubMenu().getItem(j);
					if (title.equals(item.getTitle().toString())) {
						// Runs the item's action as a tap would.
						menu.performItemAction(item, 0);
						// Drain the main looper so dialogs, toasts and activity starts caused by
						// the action exist before the caller checks them.
						shadowOf(Looper.getMainLooper()).idle();
						return;
					}
				}
			}
		}
		throw new AssertionError("no item " + title);
	}

	static Intent next(Activity activity) {
		// Idle first so activity starts posted to the main thread are recorded.
		// getNextStartedActivity also removes the intent it returns, so each call gives the next
		// one or null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Installs one app, named name, that handles intent. */
	static void resolves(Intent intent, String name) {
		// A minimal ResolveInfo: the package name is the lowercased name, and the label is the
		// name as given.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = name.toLowerCase();
		app.activityInfo.name = name;
		app.nonLocalizedLabel = name;
		// From now on the shadow package manager resolves any equal intent to this app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** Runs a rating action with a store app, then with none, where only the web address resolves. */
	static void assertStoreThenWeb(Activity activity, Runnable rate) {
		// The first run succeeds with the store address because Robolectric does not check that an
		// activity exists by default.
		rate.run();
		assertEquals(MARKET, next(activity).getDataString());
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), "Browser");
		// With checking on, starting an intent that nothing resolves fails, so the store address
		// fails and the action must fall back to the web address. The setting stays on for the
		// rest of the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rate.run();
		assertEquals(WEB, next(activity).getDataString());
	}

	@Test
	public void startsWithTableOfContentsAndChangelog() {
		MainActivity activity = start();
		ListView lista = (ListView) activity.findViewById(R.id.listaTemas);
		// 27 rows: headings and subtopics together.
		assertEquals(27, lista.getAdapter().getCount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Row 0 is a heading: white text at 22. Subtopics such as row 1 are black at 20.
		TextView heading = (TextView) lista.getAdapter().getView(0, null, lista);
		assertEquals("LA LUZ DE LA FE", heading.getText().toString());
		assertEquals(Color.WHITE, heading.getCurrentTextColor());
		assertEquals(22f, heading.getTextSize(), 0.01f);
		TextView subtopic = (TextView) lista.getAdapter().getView(1, null, lista);
		assertEquals(Color.BLACK, subtopic.getCurrentTextColor());
		assertEquals(20f, subtopic.getTextSize(), 0.01f);
	}

	@Test
	public void tappingATopicOpensItsPage() {
		MainActivity activity = start();
		ListView lista = (ListView) activity.findViewById(R.id.listaTemas);
		// Row 1 is a subtopic, and its intent carries the page, the subtopic title and the numeral
		// to find on the page.
		shadowOf(lista).performItemClick(1);
		Intent intent = next(activity);
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("01.html", intent.getStringExtra("url"));
		assertEquals("¿Una luz ilusoria?", intent.getStringExtra("nombre"));
		assertEquals("2.", intent.getStringExtra("numeral"));
		// Row 3 opens page 02 with no numeral key at all.
		shadowOf(lista).performItemClick(3);
		intent = next(activity);
		assertEquals("02.html", intent.getStringExtra("url"));
		assertFalse(intent.hasExtra("numeral"));
	}

	@Test
	public void changelogShowsOncePerVersionAndRates() {
		final MainActivity activity = start();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cambios lumenFidei", shadowOf(dialog).getTitle().toString());
		WebView webView = (WebView) dialog.findViewById(R.id.webview);
		assertEquals("file:///android_asset/www/changelog.html", shadowOf(webView).getLastLoadedUrl());
		assertStoreThenWeb(activity, new Runnable() {
			public void run() {
				// The changelog's neutral button runs the same rating action as the menu item.
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			}
		});
		// reset clears recorded dialogs so the null check below sees only what the second start
		// shows.
		ShadowAlertDialog.reset();
		// A second start in the same test sees this version's changelog as already shown and opens
		// no dialog.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Taps the share button, then the one share target that Robolectric offers, and returns what it got. */
	static Intent share(Activity activity) {
		// A single text/plain target makes the share submenu hold exactly one entry, at index 0.
		resolves(new Intent(Intent.ACTION_SEND).setType("text/plain"), "Mensajes");
		MenuBuilder menu = menu(activity);
		MenuItem item = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
		// Opening the share item fills its submenu from the action provider.
		menu.performItemAction(item, 0);
		// Picking entry 0 starts the send intent for that one target.
		item.getSubMenu().performIdentifierAction(0, 0);
		return next(activity);
	}

	@Test
	public void shareCarriesTheAppText() {
		Intent intent = share(start());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy usando lumenFidei App"));
		assertEquals("Te regalo la Encíclica Lumen Fidei para tu smartphone", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private Intent buscar(MainActivity activity, String numeral) {
		opcion(activity, "Buscar");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.txt_numeral)).setText(numeral);
		// The typed numeral is taken from the dialog's field only when the positive button is
		// pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives null when nothing was started, which the invalid-numeral checks rely on.
		return next(activity);
	}

	@Test
	public void buscarOpensThePageHoldingTheNumeral() {
		MainActivity activity = start();
		// Numeral 10 lies on page 02, and the numeral is passed on as the typed string.
		Intent intent = buscar(activity, "10");
		assertEquals("02.html", intent.getStringExtra("url"));
		assertEquals("10", intent.getStringExtra("numeral"));
		assertEquals("06.html", buscar(activity, "55").getStringExtra("url"));
		// 0 is accepted and maps to the first page, 01.
		assertEquals("01.html", buscar(activity, "0").getStringExtra("url"));
		// Empty, above the range and negative input are all rejected: nothing starts and a toast
		// explains. Resetting toasts first ties each message to its own pass.
		for (String wrong : new String[] { "", "61", "-3" }) {
			ShadowToast.reset();
			assertNull(buscar(activity, wrong));
			assertEquals("El numeral ingresado no es válido", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void contactanosOffersMailApps() {
		MainActivity activity = start();
		opcion(activity, "Contáctanos");
		Intent chooser = next(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contacto@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Contacto de lumenFidei", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void calificanosOpensTheStoreOrTheWeb() {
		final MainActivity activity = start();
		assertStoreThenWeb(activity, new Runnable() {
			public void run() {
				opcion(activity, "Califícanos");
			}
		});
	}

	@Test
	public void masAppsCambiosAndApoyarOpenTheirPages() {
		MainActivity activity = start();
		// Every option, even the remote one, opens in the in-app BrowserActivity, not in an
		// outside browser.
		String[][] pages = { { "Mas Apps", "http://developer.example/search/label/Mis%20App" },
				{ "Cambios", "file:///android_asset/www/changelog.html" },
				{ "Quiero Apoyar", "file:///android_asset/www/donar.html" } };
		for (String[] page : pages) {
			opcion(activity, page[0]);
			Intent intent = next(activity);
			assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page[1], intent.getStringExtra("url"));
		}
	}

	@Test
	public void continuarDesdeMarcaNeedsASavedMark() {
		MainActivity activity = start();
		opcion(activity, "Continuar desde Marca");
		// With no saved mark, nothing starts and a toast says so.
		assertNull(next(activity));
		assertEquals("No has guardado una posición", ShadowToast.getTextOfLatestToast());
		// commit writes at once, so the next menu pick already sees the mark.
		activity.getSharedPreferences("PREFERENCE", 0).edit().putString("url", "03.html").putInt("posicion", 120).commit();
		opcion(activity, "Continuar desde Marca");
		Intent intent = next(activity);
		assertEquals("03.html", intent.getStringExtra("url"));
		assertEquals(120, intent.getIntExtra("posicion", -1));
	}
}

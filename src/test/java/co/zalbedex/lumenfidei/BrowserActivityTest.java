/*
 * Robolectric tests that drive BrowserActivity through intents, the shadowed WebView, key events
 * and the options menu, then check what it loads, shows, stores and starts. Each activity is built
 * by start, whose setup call runs the whole launch lifecycle, so the first page has already been
 * requested when a test gets the activity. load replays that request with the WebViewClient
 * callbacks turned on and drains the main looper. Menu picking, intent capture, sharing and the
 * store-then-web rating check come from MainActivityTest's static helpers, so both screens are
 * checked by the same code.
 */
package co.zalbedex.lumenfidei;

import static co.zalbedex.lumenfidei.MainActivityTest.next;
import static co.zalbedex.lumenfidei.MainActivityTest.opcion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	/** Opens the page as MainActivity does for a topic: url, nombre and, where given, numeral. */
	private BrowserActivity start(String url, String nombre) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
		// A null nombre leaves the key out of the intent entirely, as for the changelog and remote
		// pages, instead of storing a null value.
		if (nombre != null) {
			intent.putExtra("nombre", nombre);
		}
		return start(intent);
	}

	private BrowserActivity start(Intent intent) {
		// setup runs create through resume, so callers can read getLastLoadedUrl right away, as
		// the first test does.
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	/** Loads the page again with the engine's callbacks, as a real load runs them. */
	private void load(BrowserActivity activity) {
		// Without this flag the shadow WebView's loadUrl calls no client methods, and the handlers
		// run when a page finishes never fire.
		shadowOf(activity.myWebView).performSuccessfulPageLoadClientCallbacks();
		// Reloading the same URL is only the trigger for those callbacks; the page itself does not
		// change.
		activity.myWebView.loadUrl(shadowOf(activity.myWebView).getLastLoadedUrl());
		// idle runs only work that is already due, so anything the callbacks post with a delay
		// still needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsBundledPageOrPlainUrl() {
		// A bare file name such as 02.html gets the bundled asset folder put in front of it, while
		// a URL that is already complete is loaded unchanged.
		assertEquals("file:///android_asset/www/02.html", shadowOf(start("02.html", "La fe de Israel").myWebView).getLastLoadedUrl());
		String changelog = "file:///android_asset/www/changelog.html";
		assertEquals(changelog, shadowOf(start(changelog, null).myWebView).getLastLoadedUrl());
	}

	@Test
	public void finishedPageFindsNumeralAndRestoresPosition() {
		// The numeral and posicion extras match what MainActivity adds for a numbered topic and
		// for a saved reading mark.
		BrowserActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra("url", "02.html").putExtra("nombre", "La fe de Israel").putExtra("numeral", "12.").putExtra("posicion", 300));
		// Keep the real provider so every call can still be forwarded to it after the swap.
		final Object engine = ReflectionHelpers.getField(activity.myWebView, "mProvider");
		final List<String> found = new ArrayList<String>();
		// Put a dynamic proxy of WebViewProvider in place of the WebView's internal provider so
		// each findAll search string is recorded; the shadow gives no other way to see a
		// find-in-page request.
		ReflectionHelpers.setField(activity.myWebView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("findAll")) {
							found.add((String) args[0]);
						}
						// Forwarding every call keeps scrolling and loading working as before
						// under the proxy.
						return method.invoke(engine, args);
					}
				}));
		load(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.ProgressBar).getVisibility());
		// No search runs when the page finishes, only later, so the activity must post it with a
		// delay.
		assertTrue(found.isEmpty());
		// Moving the main looper clock 800 ms ahead runs the delayed search and scroll restore, so
		// that delay must be no more than 800 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals("12.", found.get(0));
		assertEquals(300, activity.myWebView.getScrollY());
	}

	@Test
	public void connectionErrorsShowOneToastPerLoad() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// page URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// The 10 s bound lets the handler finish even if a failing test never counts down
				// the latch.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A 404 with length -1 sends headers and no body; the next assertion shows the
			// activity reports it as a connection error.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			BrowserActivity activity = start("http://127.0.0.1:" + server.getAddress().getPort() + "/", null);
			WebView webView = activity.myWebView;
			WebViewClient client = shadowOf(webView).getWebViewClient();
			load(activity);
			// The HEAD check waits for the site off the UI thread.
			assertEquals(0, ShadowToast.shownToastCount());
			answer.countDown();
			// Poll for up to 5 s (500 × 10 ms), idling the main looper each pass so the result
			// posted back from the background check can show its toast.
			for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Error de conexión. Fallo en Internet o en el sitio que accedes", ShadowToast.getTextOfLatestToast());
			// An error after the first toast on the same load adds none: the count stays at 1.
			client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
			assertEquals(1, ShadowToast.shownToastCount());
			// A new page start allows one more toast and shows the progress bar again.
			client.onPageStarted(webView, "x", null);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.ProgressBar).getVisibility());
			// Two errors on one load still give exactly one new toast, 1 + 1 = 2, and its text
			// ends with the error description.
			client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
			client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals("Error de conexión. ¿Tienes Internet? - net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, activity.findViewById(R.id.ProgressBar).getVisibility());
		} finally {
			// stop(0) frees the port without waiting, and the finally block makes it run even when
			// an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void backWalksHistoryThenLeavesAndUpCloses() {
		BrowserActivity activity = start("01.html", "LA LUZ DE LA FE");
		// Two history entries leave exactly one step back.
		shadowOf(activity.myWebView).pushEntryToHistory("file:///android_asset/www/01.html");
		shadowOf(activity.myWebView).pushEntryToHistory("file:///android_asset/www/donar.html");
		// A full press, down then up, steps the WebView back one entry and leaves the activity
		// open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(activity.myWebView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// The second press finds no history left to walk and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		activity = start("01.html", "LA LUZ DE LA FE");
		// Up, android.R.id.home, closes a freshly opened page directly.
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuContactsRatesSupportsAndListens() {
		final BrowserActivity activity = start("02.html", "La fe de Israel");
		opcion(activity, "Contáctanos");
		// Contáctanos wraps the mail in a chooser, and the mail itself is the chooser's
		// EXTRA_INTENT. This screen's address is not the main screen's.
		Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contacto@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		opcion(activity, "Escuchar(Audio)");
		Intent speech = next(activity);
		assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
		// The speech screen gets the same bare file name this page was opened with, not the asset
		// URL.
		assertEquals("02.html", speech.getStringExtra("url"));
		opcion(activity, "Quiero Apoyar");
		// Quiero Apoyar loads the donation page into this screen's own WebView.
		assertEquals("file:///android_asset/www/donar.html", shadowOf(activity.myWebView).getLastLoadedUrl());
		MainActivityTest.assertStoreThenWeb(activity, new Runnable() {
			public void run() {
				opcion(activity, "Califícanos");
			}
		});
	}

	@Test
	public void marcarLecturaIsContinuedFromTheMainScreen() {
		BrowserActivity activity = start("03.html", "Fe y verdad");
		// The scroll position set here is what Marcar Lectura must save.
		activity.myWebView.scrollTo(0, 250);
		opcion(activity, "Marcar Lectura");
		// Mode 0 is MODE_PRIVATE; MainActivity reads the mark from the same "PREFERENCE" file.
		SharedPreferences marca = activity.getSharedPreferences("PREFERENCE", 0);
		assertEquals("03.html", marca.getString("url", null));
		assertEquals(250, marca.getInt("posicion", -1));
		// A new MainActivity in the same test reads those preferences, which shows the mark
		// outlives the page that set it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		opcion(main, "Continuar desde Marca");
		Intent intent = next(main);
		assertEquals("03.html", intent.getStringExtra("url"));
		assertEquals(250, intent.getIntExtra("posicion", -1));
	}

	@Test
	public void shareCarriesTheAppText() {
		// The shared share helper shows the page screen sends the same text and subject as the
		// main screen.
		Intent intent = MainActivityTest.share(start("02.html", "La fe de Israel"));
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy usando lumenFidei App"));
		assertEquals("Te regalo la Encíclica Lumen Fidei para tu smartphone", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}

/*
 * Robolectric tests for SpeechActivity, which lists a bundled page's paragraphs and reads them
 * aloud with TextToSpeech. Activities are kept as controllers so a test can destroy one, and the
 * shadow engine is reached through the activity's tts field. The shadow never calls onInit by
 * itself, so the test calls it. What was read is checked through the shadow's list of every spoken
 * text.
 */
package co.zalbedex.lumenfidei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {

	/** Opens the screen as BrowserActivity's "Escuchar(Audio)" does. */
	private ActivityController<SpeechActivity> start(String url) {
		return Robolectric.buildActivity(SpeechActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpeechActivity.class).putExtra("url", url)).setup();
	}

	private String parrafo(ListView parrafos, int position) {
		// Adapter items are plain strings, one per paragraph.
		return (String) parrafos.getAdapter().getItem(position);
	}

	@Test
	public void listsThePageParagraphs() {
		ListView parrafos = (ListView) start("01.html").get().findViewById(R.id.parrafos);
		// 01.html splits into ten paragraphs in page order, headings included.
		assertEquals(10, parrafos.getAdapter().getCount());
		assertEquals("LA LUZ DE LA FE", parrafo(parrafos, 0));
		assertEquals("¿Una luz ilusoria?", parrafo(parrafos, 2));
		// Whitespace inside a paragraph is kept as it stands in the page, double spaces included.
		assertEquals("1. Texto de ejemplo del  numeral 1   aquí no se reproduce la encíclica .", parrafo(parrafos, 1));

		// A missing page gives an empty list and an error toast instead of a crash.
		parrafos = (ListView) start("99.html").get().findViewById(R.id.parrafos);
		assertEquals(0, parrafos.getAdapter().getCount());
		assertEquals("Error al cargar el texto", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readsOnToTheEndUntilStopped() {
		ActivityController<SpeechActivity> controller = start("01.html");
		SpeechActivity activity = controller.get();
		ShadowTextToSpeech tts = shadowOf(activity.tts);
		// The engine is only ready after onInit reports SUCCESS.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ListView parrafos = (ListView) activity.findViewById(R.id.parrafos);
		// Tapping paragraph 7 reads 7, 8 and 9 and stops at the end of the list: three utterances.
		shadowOf(parrafos).performItemClick(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(parrafo(parrafos, 7), parrafo(parrafos, 8), parrafo(parrafos, 9)), tts.getSpokenTextList());

		// The button row is the first child of the list's parent: child 0 plays and child 1 stops.
		ViewGroup botones = (ViewGroup) ((ViewGroup) parrafos.getParent()).getChildAt(0);
		// Play after reading reached the end starts again at paragraph 0 and reads all ten, 3 + 10
		// = 13, so paragraph 0 is the fourth text spoken.
		botones.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, tts.getSpokenTextList().size());
		assertEquals(parrafo(parrafos, 0), tts.getSpokenTextList().get(3));

		botones.getChildAt(0).performClick();
		// Stopping right after play leaves only the first utterance of the new run, 13 + 1 = 14,
		// and stops the engine.
		botones.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tts.isStopped());
		assertEquals(14, tts.getSpokenTextList().size());

		// Up finishes the activity but leaves the engine running; only destroy shuts it down.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
		assertFalse(tts.isShutdown());
		controller.destroy();
		assertTrue(tts.isShutdown());
	}
}

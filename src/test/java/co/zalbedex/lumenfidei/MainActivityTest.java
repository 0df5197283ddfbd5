package co.zalbedex.lumenfidei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTableOfContentsAndChangelog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = (ListView) activity.findViewById(R.id.listaTemas);
		assertEquals(27, lista.getAdapter().getCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
	}
}

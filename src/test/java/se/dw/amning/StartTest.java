/*
 * Launches MainActivity with no stored data and checks that the application object is App and that
 * the feeding screen opens with the welcome title in time1 and the Left and Bottle buttons.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsFeedingScreenWithWelcomeTitle() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Robolectric must build App as the application, since App.get returns the instance its
		// onCreate sets.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertEquals(activity.getString(R.string.welcome_title),
				((TextView) activity.findViewById(R.id.time1)).getText().toString());
		assertEquals("Left", ((TextView) activity.findViewById(R.id.bleft)).getText().toString());
		assertEquals("Bottle", ((TextView) activity.findViewById(R.id.bbottle)).getText().toString());
	}
}

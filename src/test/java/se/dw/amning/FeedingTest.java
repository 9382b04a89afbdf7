/*
 * Drives the live feed on the main screen with clicks and the simulated clock: timing each side,
 * pausing, saving with done, dropping with cancel, the bottle dialog, and the ongoing session that
 * App writes to a file and reads back at startup. notifications counts what the shadowed
 * NotificationManager holds.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.dw.amning.obj.OngoingSession;
import se.dw.amning.obj.Session;

@RunWith(RobolectricTestRunner.class)
public class FeedingTest extends AppScreens {

	private int notifications() {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().size();
	}

	@Test
	public void liveFeedTimesEachSideAndPausesThenDoneSavesIt() {
		startMain();
		// Starting a side posts the notification and starts that side's timer at 00:00; 60
		// simulated seconds later it reads 01:00.
		click(main, R.id.bleft);
		assertEquals("00:00", text(main, R.id.t_left));
		assertEquals(1, notifications());
		advance(60);
		assertEquals("01:00", text(main, R.id.t_left));

		click(main, R.id.bright);
		advance(30);
		// While a feed runs the bottle button reads Pause; tapping it stops the clock, so the 20
		// seconds after it leave the right side at 00:30.
		assertEquals("Pause", text(main, R.id.bbottle));
		click(main, R.id.bbottle);
		advance(20);
		assertEquals("00:30", text(main, R.id.t_right));
		click(main, R.id.done);

		assertEquals(1, stored().size());
		Session feed = stored().get(0);
		// The stored side is the one the feed began with, left, although right was timed last.
		assertEquals(Session.LEFT, feed.boob);
		assertEquals(60, feed.getFeedSeconds(Session.LEFT));
		assertEquals(30, feed.getFeedSeconds(Session.RIGHT));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(0, notifications());
		assertEquals(null, App.getSession());
		assertEquals("Bottle", text(main, R.id.bbottle));
	}

	@Test
	public void cancelStoresNothingAndRemovesTheNotification() {
		startMain();
		click(main, R.id.bright);
		advance(10);
		click(main, R.id.cancel);

		assertEquals(0, stored().size());
		assertEquals(0, notifications());
		assertEquals(null, App.getSession());
	}

	@Test
	public void ongoingSessionOutlivesTheProcess() {
		startMain();
		click(main, R.id.bright);
		advance(45);
		main.findViewById(R.id.bleft).performClick();
		advance(15);

		// Runs App.onCreate again, which drops the session held in memory and reads it back from
		// the file, as a new process would.
		RuntimeEnvironment.getApplication().onCreate();
		OngoingSession session = App.getSession();
		assertNotNull(session);
		assertEquals(Session.RIGHT, session.startside);
		assertEquals(Session.LEFT, session.lastSide);
		// getTimes holds milliseconds per side, left first: 15 s on the left after 45 s on the
		// right.
		assertEquals(15, session.getTimes()[0] / 1000);
		assertEquals(45, session.getTimes()[1] / 1000);
	}

	/** The dialog's own view, the ml field, stands in its custom frame. */
	private static EditText mlField(AlertDialog dialog) {
		return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void bottleDialogStoresTheTypedMlAndIgnoresANonNumber() {
		startMain();
		click(main, R.id.bbottle);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText ml = mlField(dialog);
		// The dialog proposes 150 ml; "abc" is not a number, so confirming stores nothing.
		assertEquals("150", ml.getText().toString());
		ml.setText("abc");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, stored().size());

		click(main, R.id.bbottle);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		mlField(dialog).setText("120");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, stored().size());
		assertEquals(Session.FLASK, stored().get(0).boob);
		assertEquals(120, stored().get(0).getFlaskMl());
		// The saved bottle feed shows in the list at once, as one day.
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
	}
}

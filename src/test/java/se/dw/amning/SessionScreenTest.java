/*
 * Drives the screen for adding or editing one feed by hand, which ActivityFragment shows after a
 * tap on the list's header or on a feed row. Minutes per side come from two number pickers and the
 * start time from a DateTimePickerDialog; tabs switch between breast and bottle, and the save menu
 * item stores the feed and finishes the screen. The tests also cover recreation, refusal of a
 * breast feed with no time, and editing a stored feed.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dw.amning.obj.Session;
import se.dw.amning.other.DateTimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest extends AppScreens {

	private ActivityFragment openNew() {
		startMain();
		// Row 0 is the add header; the tap starts ActivityFragment, which nextScreen builds from
		// the recorded intent.
		row(0).performClick();
		return nextScreen();
	}

	private static NumberPicker picker(ActivityFragment screen, int id) {
		return (NumberPicker) screen.findViewById(id);
	}

	private static void save(ActivityFragment screen) {
		shadowOf(screen).clickMenuItem(R.id.action_save);
		idle();
	}

	@Test
	public void breastFeedAddedByHandWithPickedStartTimeAppearsInTheList() {
		ActivityFragment screen = openNew();
		assertEquals("New session", screen.getActionBar().getTitle());
		// stop1 is the left side and stop2 the right, in minutes: 12 and 5 become 720 and 300
		// seconds.
		picker(screen, R.id.stop1).setValue(12);
		picker(screen, R.id.stop2).setValue(5);
		// Chooses right as the feed's side.
		click(screen, R.id.right);
		((EditText) screen.findViewById(R.id.notes)).setText("after the bath");

		click(screen, R.id.starttime);
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.dpReminder)).updateDate(2026, 11, 15);
		((TimePicker) picker.findViewById(R.id.tpReminder)).setHour(7);
		((TimePicker) picker.findViewById(R.id.tpReminder)).setMinute(40);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Month 11, counted from 0, is December; the label shows the hour without a leading zero,
		// while the stored start formatted with HH has one.
		assertEquals("2026-12-15 7:40", text(screen, R.id.starttime));
		save(screen);

		assertTrue(screen.isFinishing());
		assertEquals(1, stored().size());
		Session feed = stored().get(0);
		assertEquals(Session.RIGHT, feed.boob);
		assertEquals(720, feed.getFeedSeconds(Session.LEFT));
		assertEquals(300, feed.getFeedSeconds(Session.RIGHT));
		assertEquals("after the bath", feed.getNote());
		assertEquals("2026-12-15 07:40", Utilities.formatTime(feed.start, "yyyy-MM-dd HH:mm"));
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void bottleFeedAddedOnTheBottleTab() {
		ActivityFragment screen = openNew();
		click(screen, R.id.t2);
		((EditText) screen.findViewById(R.id.flaskml)).setText("90");
		save(screen);

		assertEquals(1, stored().size());
		assertEquals(Session.FLASK, stored().get(0).boob);
		assertEquals(90, stored().get(0).getFlaskMl());
	}

	@Test
	public void sideButtonsAndTabsWorkWhenTheScreenOpensOnTheBottleTab() {
		// Runs the bottle test first so that this screen opens on the bottle tab; advance(60)
		// makes the next feed a minute newer.
		bottleFeedAddedOnTheBottleTab();
		advance(60);
		ActivityFragment screen = openNew();
		click(screen, R.id.t1);
		picker(screen, R.id.stop1).setValue(10);
		picker(screen, R.id.stop2).setValue(5);
		click(screen, R.id.right);
		save(screen);

		// The breast feed is a minute newer, so it comes first.
		assertEquals(Session.RIGHT, stored().get(0).boob);
		assertEquals(600, stored().get(0).getFeedSeconds(Session.LEFT));
	}

	@Test
	public void breastTabKeepsTheSideAfterTheBottleTabIsTappedTwice() {
		ActivityFragment screen = openNew();
		click(screen, R.id.right);
		// Tapping the bottle tab twice must not lose the side chosen on the breast tab.
		click(screen, R.id.t2);
		click(screen, R.id.t2);
		click(screen, R.id.t1);
		save(screen);

		assertEquals(Session.RIGHT, stored().get(0).boob);
	}

	@Test
	public void newFeedSurvivesTheScreenBeingRecreated() {
		startMain();
		row(0).performClick();
		ActivityController<ActivityFragment> controller = nextScreenController();
		click(controller.get(), R.id.right);
		click(controller.get(), R.id.t2);
		// Recreation destroys and rebuilds the activity; the restored fragment must keep the
		// chosen side.
		controller.recreate();
		idle();
		ActivityFragment screen = controller.get();
		click(screen, R.id.t1);
		// Only the right side gets minutes: 7 become 420 seconds.
		picker(screen, R.id.stop2).setValue(7);
		save(screen);

		assertEquals(1, stored().size());
		assertEquals(Session.RIGHT, stored().get(0).boob);
		assertEquals(420, stored().get(0).getFeedSeconds(Session.RIGHT));
	}

	@Test
	public void breastFeedWithBothSidesAtZeroIsRefused() {
		ActivityFragment screen = openNew();
		picker(screen, R.id.stop1).setValue(0);
		picker(screen, R.id.stop2).setValue(0);
		// Refused with a toast and no stored feed, and the screen stays open.
		save(screen);

		assertEquals("Du måste välja tid.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void tappedFeedOpensForEditingWithItsValuesAndSavesTheChange() {
		// Over 60 minutes: the picker keeps the stored 75.
		store(HistoryTest.daysAgoAt(1, 6), Session.LEFT, 75 * 60, 0, 0);
		startMain();
		row(2).performClick();
		ActivityFragment screen = nextScreen();

		assertEquals("Edit session", screen.getActionBar().getTitle());
		// The pickers show minutes, the stored seconds over 60: 4500 s on the left, 0 on the
		// right.
		assertEquals(75, picker(screen, R.id.stop1).getValue());
		assertEquals(0, picker(screen, R.id.stop2).getValue());
		picker(screen, R.id.stop2).setValue(10);
		save(screen);

		Session feed = stored().get(0);
		assertEquals(1, stored().size());
		// Left keeps 4500 s (75 min) and right gains 600 s, so the row shows 85 min in all.
		assertEquals(4500, feed.getFeedSeconds(Session.LEFT));
		assertEquals(600, feed.getFeedSeconds(Session.RIGHT));
		assertEquals("06:00 - 85 min \nLeft 75 min, right 10 min",
				HistoryTest.text(row(2), R.id.itemtext));
	}
}

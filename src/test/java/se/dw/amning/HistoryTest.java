/*
 * Checks the main screen's feed list: feeds from several days are grouped by day, newest first,
 * with each day's count and its totals per side and in bottle ml. It also checks the running time
 * since the last feed, and removal of a feed by long press and the dialog's first item.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.dw.amning.obj.Session;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppScreens {

	/**
	 * Today minus the given days, at the given hour on the hour; seconds and milliseconds stay as
	 * they are now.
	 */
	static long daysAgoAt(int days, int hour) {
		Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedsAreGroupedByDayNewestFirstWithCountsAndTotals() {
		store(daysAgoAt(3, 8), Session.LEFT, 600, 300, 0);
		store(daysAgoAt(3, 12), Session.RIGHT, 0, 630, 0);
		store(daysAgoAt(3, 15), Session.FLASK, 0, 0, 120);
		Session newest = store(daysAgoAt(2, 9), Session.LEFT, 90, 0, 0);
		startMain();

		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
		View day = row(1);
		// The day title matches getDay ignoring case but begins with a capital letter.
		assertTrue(text(day, R.id.itemtext).equalsIgnoreCase(newest.getDay()));
		assertTrue(Character.isUpperCase(text(day, R.id.itemtext).charAt(0)));
		assertEquals("1 ggr.", text(day, R.id.itemtimes));
		assertEquals("L 2 min. ", text(day, R.id.itemdetails));
		assertEquals("09:00 - 2 min \nLeft", text(row(2), R.id.itemtext));

		View older = row(3);
		assertEquals("3 ggr.", text(older, R.id.itemtimes));
		// Whole minutes show as they are (600 s), a part minute rounds up (930 s).
		assertEquals("120 ml. L 10 min. R 16 min. ", text(older, R.id.itemdetails));

		advance(1);
		// time2 ticks as hh:mm:ss, so five seconds later it must read differently.
		String since = text(main, R.id.time2);
		assertTrue(since, since.matches("\\d\\d:\\d\\d:\\d\\d"));
		advance(5);
		assertNotEquals(since, text(main, R.id.time2));
	}

	@Test
	public void longPressRemovesTheFeedWithoutOpeningIt() {
		store(daysAgoAt(1, 10), Session.RIGHT, 0, 300, 0);
		startMain();

		// Handled, so the touch that ends the long press is no click on the row.
		assertTrue(row(2).performLongClick());
		idle();
		// Item 0 of the dialog removes the feed from the database and from the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, stored().size());
		assertEquals(0, list().getExpandableListAdapter().getGroupCount());
	}
}

/*
 * Opens the statistics screen from the main menu over three stored feeds and checks its texts and
 * the share of each pie colour; a second test leaves the screen before its background loading has
 * run.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.dw.amning.obj.Session;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest extends AppScreens {

	@Test
	public void statisticsShowTotalsAveragesAndOneSliceASide() throws Exception {
		store(HistoryTest.daysAgoAt(3, 8), Session.LEFT, 600, 300, 0);
		store(HistoryTest.daysAgoAt(3, 12), Session.RIGHT, 0, 1200, 0);
		store(HistoryTest.daysAgoAt(2, 9), Session.FLASK, 0, 0, 120);
		startMain();
		shadowOf(main).clickMenuItem(R.id.stats);
		ActivityFragment screen = nextScreen();
		// The statistics load in the background; this waits up to 200 rounds of 10 ms for tv1 to
		// fill.
		for (int i = 0; i < 200 && text(screen, R.id.tv1).isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}

		// 10 plus 25 minutes give 35:00; the bottle feed adds 120 ml and no time.
		assertEquals("Total nursingtime: 35:00\nNursingtime left: 10:00\nNursingtime right: 25:00\n"
				+ "Total Bottle-amount: 120 ml", text(screen, R.id.tv1).trim());
		// Three feeds on two days: 1 a day (whole feeds), 35 min / 3 on average.
		assertEquals("Total nursingsessions: 3\nNursingsessions per day: 1\nAverage nursing lenght: 11:40",
				text(screen, R.id.tv2));
		assertEquals("Left", text(screen, R.id.tvleft));

		View graph = screen.findViewById(R.id.graph);
		Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bitmap));
		int left = 0, right = 0;
		// Counts the pixels of exactly each slice colour; pixels of any other colour are ignored.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				left += pixel == Color.parseColor("#AA66CC") ? 1 : 0;
				right += pixel == Color.parseColor("#99CC00") ? 1 : 0;
			}
		}
		// The slices share the pie as the sides share the time: 10 to 25 minutes.
		double share = left / (double) (left + right);
		assertTrue(share + "", Math.abs(share - 10 / 35.0) < 0.02);
	}

	@Test
	public void leavingStatisticsBeforeTheyHaveLoadedDoesNotCrash() {
		List<Runnable> loading = new ArrayList<>();
		// Tasks queue here instead of running, so the loading can be run by hand after the screen
		// is gone.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		startMain();
		shadowOf(main).clickMenuItem(R.id.stats);
		nextScreenController().pause().stop().destroy();

		// The result arrives with no screen left; the test passes if nothing throws.
		loading.get(0).run();
		idle();
	}
}

package se.dw.amning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.dw.amning.obj.Session;

/**
 * Drives the app's screens the way a user does: the launcher activity, clicks, and the screens it opens.
 */
abstract class AppScreens {
	MainActivity main;

	/** Robolectric's clock starts in 1970; a phone's shows the real date. */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Opens the activity that the last click started, as Android would. */
	ActivityFragment nextScreen() {
		return nextScreenController().get();
	}

	/** The same, for tests that take the screen through its lifecycle. */
	ActivityController<ActivityFragment> nextScreenController() {
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityFragment> controller = Robolectric.buildActivity(ActivityFragment.class, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	ExpandableListView list() {
		return (ExpandableListView) main.findViewById(R.id.listView1);
	}

	/** The list's rows as laid out: the "add session" header, group 0, its feeds, ... */
	View row(int position) {
		list().layout(0, 0, 320, 2000);
		return list().getChildAt(position);
	}

	/** Stores a feed that starts at the given time, with seconds per side or ml. */
	static Session store(long start, int side, int leftSeconds, int rightSeconds, double ml) {
		Session s = new Session(side);
		s.start = start;
		s.stop = start + (leftSeconds + rightSeconds) * 1000L + 1;
		if (side == Session.FLASK) {
			s.setFlaskMl(ml);
		} else {
			s.setFeedSeconds(Session.LEFT, leftSeconds);
			s.setFeedSeconds(Session.RIGHT, rightSeconds);
		}
		App.get().getDatabase().addSession(s);
		return s;
	}

	static ArrayList<Session> stored() {
		return App.get().getDatabase().getAllSessions();
	}
}

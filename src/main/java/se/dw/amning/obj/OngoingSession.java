/*
 * Records a live feed as a timeline of timestamped side, pause and stop events, then turns it into
 * a Session. Each event lasts until the next one. Time after a LEFT or RIGHT event counts toward
 * that side, while time after a pause or stop counts toward neither. getTimes measures an open
 * side up to the current time, so getSession can be called mid-feed.
 */
package se.dw.amning.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class OngoingSession implements Serializable {
	private static final long serialVersionUID = -1233001485959130235L;

	/**
	 * The timestamp is taken when the event is built, so events are in the order they are added.
	 */
	private class Event implements Serializable {
		private static final long serialVersionUID = 8754145215623663555L;
		int action = -1;
		long time = System.currentTimeMillis();

		public Event(int action) {
			this.action = action;
		}
	}

	/**
	 * Stays -1 until the first start call, which fixes it to that side.
	 */
	public int startside = -1;
	public long start = System.currentTimeMillis();
	/**
	 * Equals start until stop() runs.
	 */
	public long stop = start;

	public int lastSide = -1;

	public ArrayList<Event> time_events = new ArrayList<Event>();

	public OngoingSession() {
	}

	public void start(int side) {
		if (startside == -1) {
			startside = side;
		}
		lastSide = side;
		// Only LEFT and RIGHT add an event; any other side still updates startside and lastSide.
		if (side == Session.LEFT) {
			time_events.add(new Event(Session.LEFT));
		} else if (side == Session.RIGHT) {
			time_events.add(new Event(Session.RIGHT));
		}
	}

	public void stop() {
		stop = System.currentTimeMillis();
		time_events.add(new Event(Session.STOP));
		lastSide = Session.STOP;
	}

	public void pause() {
		time_events.add(new Event(Session.PAUSE));
		lastSide = Session.PAUSE;
	}

	public Long[] getTimes() {
		long left = 0;
		long right = 0;
		if (time_events.size() > 0) {
			Event lastEvent = time_events.get(0);
			// Example: LEFT at 0 s, PAUSE at 300 s, RIGHT at 400 s and STOP at 700 s give 300 000
			// ms left and 300 000 ms right.
			for (int i = 1; i < time_events.size(); ++i) {
				Event e = time_events.get(i);
				long diff = e.time - lastEvent.time;
				if (lastEvent.action == Session.LEFT) {
					left += diff;
				} else if (lastEvent.action == Session.RIGHT) {
					right += diff;
				} else if (lastEvent.action == Session.PAUSE) {
				}
				lastEvent = e;
			}
			// If the last event is a side, that side is still running and accrues time up to now.
			if (lastEvent.action == Session.LEFT) {
				left += System.currentTimeMillis() - lastEvent.time;
			} else if (lastEvent.action == Session.RIGHT) {
				right += System.currentTimeMillis() - lastEvent.time;
			}
		}

		return new Long[] { left, right };
	}

	public Session getSession() {
		// The Session constructor stamps its own start and the device id; start and stop are then
		// replaced with this feed's values.
		Session s = new Session(startside);
		s.start = start;
		s.stop = stop;

		Long[] times = getTimes();
		// Millisecond totals are truncated to whole seconds, so 1999 ms stores 1 s.
		s.setFeedSeconds(Session.LEFT, (int) (times[0] / 1000));
		s.setFeedSeconds(Session.RIGHT, (int) (times[1] / 1000));
		return s;
	}

}

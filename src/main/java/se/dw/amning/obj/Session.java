/*
 * A single feeding record for a side or a bottle, loadable from a database row or JSON and
 * exportable to JSON. Fixed fields hold id, times and side. Everything else, such as per-side
 * seconds, bottle millilitres, note and sync state, lives as string values in a JSON object
 * serialized into other. Each property accessor parses and rewrites that string, so all updates go
 * through setProperty.
 */
package se.dw.amning.obj;

import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.dw.amning.App;
import se.dw.amning.R;
import se.dw.amning.Utilities;

public class Session extends ListItem implements Serializable {
	/**
	 * Side codes. PAUSE and STOP mark OngoingSession events, and isABreast relies on LEFT and
	 * RIGHT being the two lowest codes.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int FLASK = 2;
	public static final int PAUSE = 3;
	public static final int STOP = 4;
	private static final long serialVersionUID = -6423698479195538495L;

	public int id = -1;
	public long start = 0;
	public long stop = 0;
	public int boob = 0;
	/**
	 * JSON text holding the extra properties.
	 */
	public String other = "";

	public Session(int boob) {
		this.boob = boob;
		// Stop is one millisecond past start, so a new session has a positive span until a caller
		// sets real times.
		start = System.currentTimeMillis();
		String android_id = Settings.Secure.getString(App.get().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Stores the device's Android id as a property in other.
		setProperty("unique_id", android_id);
		stop = start + 1;
	}

	/**
	 * The id comes from column 0, and the side from a string column parsed to int; a non-numeric
	 * side throws.
	 */
	public Session (Cursor c) {
		id = c.getInt(0);
		start = c.getLong(c.getColumnIndex("start"));
		stop = c.getLong(c.getColumnIndex("stop"));
		boob = Integer.parseInt(c.getString(c.getColumnIndex("side")));
		other = c.getString(c.getColumnIndex("other"));
	}
	
	public Session(JSONObject obj) {
		// A missing or mistyped key stops the reads at that point, leaving that field and all
		// later ones at their defaults.
		try {
			id = obj.getInt("id");
			start = obj.getLong("start");
			stop = obj.getLong("stop");
			boob = obj.getInt("side");
			other = obj.getString("other");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set an estimated feed time if this was a breastfeed
	 * 
	 * @return True if no estimate had to be set
	 */
	public boolean checkIfFeedIsSet() {
		if (isABreast()) {
			if (!isFeedSecondsSet()) {
				// A 310 s span stores 310 s on this session's side; a zero or negative span stores
				// 60 s.
				int diff = (int) ((stop - start) / 1000);
				if (diff > 0) {
					setFeedSeconds(boob, diff);
				} else {
					setFeedSeconds(boob, 60);
				}
				return false; // FALSE - meaning it wasn't set before
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public JSONObject getJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", this.id);
			obj.put("start", this.start);
			obj.put("stop", this.stop);
			obj.put("side", this.boob);
			obj.put("other", this.other);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		String txt = "";
		if (boob == LEFT) {
			// The header duration is the sum of the two per-side minute counts, each already
			// rounded, converted back to ms for formatting.
			long diff = (getFeedMinutes(Session.LEFT) + getFeedMinutes(Session.RIGHT))
					* 60L * 1000L;
			txt += Utilities.formatTime(start, "HH:mm") + " - "
					+ Utilities.formatTimeDiff(diff);
			txt += "<br>";
			// The other side is listed only when it exceeds 60 s; 45 s on the right shows just the
			// left label.
			if (getFeedSeconds(Session.RIGHT) > 60) {
				txt += App.get().getString(R.string.left) + " "
						+ getFeedMinutes(Session.LEFT) + " min";
				txt += ", " + App.get().getString(R.string.right_s) + " "
						+ getFeedMinutes(Session.RIGHT) + " min";
			} else {
				txt += App.get().getString(R.string.left);
			}
		} else if (boob == RIGHT) {
			long diff = (getFeedMinutes(Session.LEFT) + getFeedMinutes(Session.RIGHT))
					* 60L * 1000L;
			txt += Utilities.formatTime(start, "HH:mm") + " - "
					+ Utilities.formatTimeDiff(diff);
			txt += "<br>";
			if (getFeedSeconds(Session.LEFT) > 60) {
				txt += App.get().getString(R.string.right) + " "
						+ getFeedMinutes(Session.RIGHT) + " min";
				txt += ", " + App.get().getString(R.string.left_s) + " "
						+ getFeedMinutes(Session.LEFT) + " min";
			} else {
				txt += App.get().getString(R.string.right);
			}
		} else if (boob == FLASK) {
			txt += Utilities.formatTime(start, "HH:mm") + " - "
					+ getFlaskMl() + " ml";
			txt += "<br>";
			txt += App.get().getString(R.string.bottle);

		}
		// Any other side code yields an empty string.
		return txt;
	}

	public long getDayMs() {
		// Gives whole UTC days since the epoch, by dividing milliseconds down through seconds,
		// minutes, hours and days.
		return start / 1000 / 60 / 60 / 24;
	}

	public String getDate() {
		return Utilities.formatTime(start, "yyyy-MM-dd");
	}

	public String getDay() {
		return Utilities.formatTime(start, "EEEE dd MMMM yyyy");
	}

	public boolean isABreast() {
		// True for LEFT and RIGHT, and also for any negative code.
		return boob <= RIGHT;
	}

	@Override
	public String getText() {
		return toString();
	}

	@Override
	public int getIcon() {
		return boob == LEFT ? R.drawable.ic_right : boob == RIGHT ? R.drawable.ic_left : boob == FLASK ? R.drawable.ic_bottle : R.drawable.ic_launcher;
	}

	private void setProperty(String id, String val) {
		JSONObject j_prop;
		try {
			// An empty or unparsable other starts a fresh object, and its old text is dropped on
			// write.
			j_prop = new JSONObject(other);
		} catch (JSONException e1) {
			j_prop = new JSONObject();
		}
		try {
			// Values are stored as strings, so a null val becomes the text "null".
			j_prop.put(id, "" + val);
		} catch (JSONException e) {
			Log.e("Session error", "setProperty " + e.toString());
		}
		other = j_prop.toString();
	}

	private String getProperty(String id, String default_value) {
		String value = "";
		try {
			JSONObject j_prop = new JSONObject(other);
			// A missing key or bad JSON logs an error and returns the default.
			value = j_prop.getString(id);
		} catch (JSONException e) {
			Log.e("Session error", "getProperty " + e.toString());
			value = "" + default_value;
		}

		return value;
	}

	public void setFlaskMl(double ml) {
		setProperty("flask_ml", "" + ml);
	}

	public int getFlaskMl() {
		// Parsed as a double and then truncated, so a stored 120.7 reads as 120.
		return (int) Double.parseDouble(getProperty("flask_ml", "0"));
	}

	public boolean isFeedSecondsSet() {
		// The "!" default marks absence; a stored time on either side counts as set.
		return !getProperty("LeftTime", "!").equals("!") || !getProperty("RightTime", "!").equals("!");
	}
	
	public int getFeedSeconds(int boob) {
		if (boob == Session.LEFT) {
			// A stored -1 looks the same as no value and also takes the fallback: the whole span
			// if this session started on that side, else 0.
			int left_secs = Integer.parseInt(getProperty("LeftTime", "-1"));
			if (left_secs == -1) {
				// Old value
				if (boob == this.boob) {
					left_secs = (int) ((stop - start) / 1000);
				} else {
					left_secs = 0;
				}
			}
			return left_secs;
		} else if (boob == Session.RIGHT) {
			int secs = Integer.parseInt(getProperty("RightTime", "-1"));
			if (secs == -1) {
				// Old value
				if (boob == this.boob) {
					secs = (int) ((stop - start) / 1000);
				} else {
					secs = 0;
				}
			}
			return secs;
		}
		// Codes other than LEFT and RIGHT return -1.
		return -1;
	}

	public int getFeedMinutes(int boob) {
		int secs = getFeedSeconds(boob);
		// Rounds to the nearest minute, with 30 s rounding up: 89 s gives 1 and 90 s gives 2.
		int minutes = (secs / 60);
		if (secs % 60 > 29) {
			minutes++;
		}
		return minutes;
	}

	public boolean isSynced() {
		// Any stored sync id counts as synced; "-1" also serves as the not-synced marker.
		return !getProperty("synced", "-1").equals("-1");
	}

	public void setSynced(String id) {
		setProperty("synced", id);
	}
	
	public String getSyncedID() {
		return getProperty("synced", "-1");
	}

	public boolean needsResync() {
		// Only the exact string "true" counts.
		return getProperty("resynced", "false").equals("true");
	}

	public void setNeedResynced(boolean resync) {
		setProperty("resynced", "" + resync);
	}

	public void setFeedSeconds(int boob, int seconds) {
		// Side codes other than LEFT and RIGHT store nothing.
		if (boob == LEFT) {
			setProperty("LeftTime", "" + seconds);
		} else if (boob == Session.RIGHT) {
			setProperty("RightTime", "" + seconds);
		}
	}

	public String getNote() {
		return getProperty("note", "");
	}

	public void setNote(String note) {
		setProperty("note", note);
	}

	@Override
	public String getTextTwo() {
		return "";
	}

	public void setModified() {
		setProperty("last_modified", ""+System.currentTimeMillis());
	}

	public String getStartSide() {
		// Returns fixed English labels rather than localized strings; unknown codes give an empty
		// string.
		return boob == LEFT ? "Left" : boob == RIGHT ? "Right" : boob == FLASK ? "Bottle" : "";
	}
}

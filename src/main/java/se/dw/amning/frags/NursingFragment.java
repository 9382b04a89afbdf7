/*
 * Shows the nursing timer buttons above a list of past sessions grouped by day. Button taps go
 * through onClick to startSession or stopSession, which change the ongoing session held in App and
 * restyle the buttons. stopSession can save that session through DbHandler, and refreshList then
 * rebuilds the groups from the database. createGroupList also sets App.lastSessionStart, which
 * tick reads to show the time since the newest session. Between onResume and onPause,
 * mUpdateTimeTask calls tick about every 300 ms; onCreateView must run first, since every other
 * method uses the views bound there.
 */
package se.dw.amning.frags;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.dw.amning.ActivityFragment;
import se.dw.amning.App;
import se.dw.amning.Notification;
import se.dw.amning.R;
import se.dw.amning.Utilities;
import se.dw.amning.com.Communicator;
import se.dw.amning.db.DbHandler;
import se.dw.amning.obj.ExpandableListAdapter;
import se.dw.amning.obj.OngoingSession;
import se.dw.amning.obj.Session;

public class NursingFragment extends Fragment implements View.OnClickListener {
	private Button left;
	private Button right;
	private Button bottle;
	private Button done;
	private Button cancel;
	private TextView time_left;
	private TextView time_right;
	private TextView timeuntil;
	private TextView timeuntiltitle;
	private LinearLayout ll_hidden;
	private LinearLayout ll_timeuntil;

	ExpandableListAdapter expListAdapter;
	ExpandableListView expListView;
	
	/**
	 * Day strings in the order they are first seen; createGroupList replaces both this and
	 * sessionPerDate with new objects on each call.
	 */
	List<String> dates;
	Map<String, List<Session>> sessionPerDate; 
	/**
	 * Stays -1 until createGroupList runs; tick only shows the elapsed time when this is above 0,
	 * so -1 and 0 both leave it blank.
	 */
	int nbrSessions = -1;
	
	/**
	 * Posted runnables run on the thread that created this Handler, which is the thread that
	 * builds the fragment.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_nursing, null);
		
		left     = (Button) v.findViewById(R.id.bleft);
		right    = (Button) v.findViewById(R.id.bright);
		bottle   = (Button) v.findViewById(R.id.bbottle);
		done     = (Button) v.findViewById(R.id.done);
		cancel   = (Button) v.findViewById(R.id.cancel);
		time_right  = (TextView) v.findViewById(R.id.t_right);
		time_left   = (TextView) v.findViewById(R.id.t_left);
		timeuntil   = (TextView) v.findViewById(R.id.time2);
		timeuntiltitle   = (TextView) v.findViewById(R.id.time1);
		ll_hidden       = (LinearLayout) v.findViewById(R.id.ll_hidden);
		ll_timeuntil    = (LinearLayout) v.findViewById(R.id.ll_timeuntil);

		// The hidden panel is shown only while a session is ongoing; startSession shows it and
		// stopSession hides it again.
		ll_hidden.setVisibility(View.GONE);

		left.setOnClickListener(this);
		right.setOnClickListener(this);
		bottle.setOnClickListener(this);
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// createGroupList must run before the adapter is built, because it fills dates and
		// sessionPerDate; it also writes to timeuntiltitle, so the views above must already be
		// bound.
		ArrayList<Session> sessions = App.get().getDatabase().getAllSessions();

		createGroupList(sessions);
		
		expListView = (ExpandableListView) v.findViewById(R.id.listView1);
		// Header and footer are added before setAdapter, which older ListView versions require.
		addHeader();
		addFooter();
		expListAdapter = new ExpandableListAdapter(getActivity(), dates, sessionPerDate,
				new ExpandableListAdapter.OnExpClickListener() {

			@Override
			public void onLong(final Session session) {
				final CharSequence[] items = {getString(R.string.remove)};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.Session));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The dialog offers one item, so index 0 is the remove action.
						if (item==0) {
							// The local row is deleted and the list rebuilt first; the remote
							// removal is called only for sessions marked as synced.
							DbHandler db = new DbHandler(getActivity());
							db.removeSession(session);
							db.close();
							refreshList();
							if (session.isSynced()) {
								Communicator.removeSession(session);
							}
						}
					}
				});
				builder.show();
			}

			@Override
			public void onClick(Session session) {
				showMoreDialog(session);
			}
		});
		expListView.setAdapter(expListAdapter);
		// Opens the first group, which is the first day in the order the database returned the
		// sessions.
		if (expListAdapter.getGroupCount()>0) {
			expListView.expandGroup(0);
		}
		return v;
	}

	/**
	 * Saves a standalone bottle session with the entered amount; ml is only the prefilled value,
	 * for example 150 from onClick.
	 */
	private void showFlaskDialog(int ml) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.bottle) + " - ml");
		final EditText et = new EditText(getActivity());
		et.setText(""+ml);
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(et);  
		builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Session newSession = new Session(Session.FLASK);
				// Empty or non-numeric input returns here, so the dialog closes and nothing is
				// stored.
				try {
					newSession.setFlaskMl(Double.parseDouble(et.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				DbHandler db = new DbHandler(getActivity());
				db.addSession(newSession);
				db.close();
				refreshList();
			}
		});
		builder.show();
	}

	/**
	 * Used both for existing sessions and for the new one from the header; the list is rebuilt
	 * when the dialog is dismissed, so any edits show up.
	 */
	protected void showMoreDialog(Session session) {
		ActivityFragment.start(getActivity(), SessionDialogFragment.newInstance(session, new OnDismissListener() {
			@Override
			public void onDismissed() {
				refreshList();
			}
		}));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshList() {
		ArrayList<Session> sessions = App.get().getDatabase().getAllSessions();
		createGroupList(sessions);
		// The adapter must get the new references, because createGroupList allocated a fresh list
		// and map instead of changing the old ones.
		expListAdapter.setGroupList(dates);
		expListAdapter.setSessionList(sessionPerDate);
		expListAdapter.notifyDataSetChanged();
	} 

	/**
	 * Groups sessions by day string in the order they arrive, so group order follows the database
	 * order. It also resets App.lastSessionStart to the newest start. With an empty list it stays
	 * 0 and a welcome title replaces the countdown; otherwise the countdown's title is shown.
	 */
	private void createGroupList(ArrayList<Session> sessions) {
		nbrSessions = sessions.size();
		dates = new ArrayList<String>();
		sessionPerDate = new LinkedHashMap<String, List<Session>>();

		App.lastSessionStart = 0;
		for (Session s : sessions) {
			if (s.start>App.lastSessionStart) {
				App.lastSessionStart = s.start;
			}

			String date = s.getDay();
			if (!dates.contains(date)) {
				dates.add(date);
			}

			List<Session> dateList; 
			if (sessionPerDate.containsKey(date)) {
				dateList = sessionPerDate.get(date);
			} else {
				dateList = new ArrayList<Session>();
			}
			dateList.add(s);
			sessionPerDate.put(date, dateList);
		}

		if (nbrSessions==0) {
			timeuntiltitle.setText(Html.fromHtml("<b>"+getString(R.string.welcome_title)+"</b>"));
			timeuntil.setText("");
		} else {
			timeuntiltitle.setText(getString(R.string.time_until_last));
		}

	}
	private void addFooter() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.boob_item, null);
		
		// An invisible row adds empty space at the end of the list while showing nothing.
		v.setVisibility(View.INVISIBLE);
		expListView.addFooterView(v);
	}

	private void addHeader() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.boob_item, null);
		((ImageView)v.findViewById(R.id.image)).setImageResource(R.drawable.ic_plus);
		((TextView)v.findViewById(R.id.t_right)).setText(getString(R.string.add_session));
		((TextView)v.findViewById(R.id.t_left)).setText("");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the edit dialog for a new session whose side is left.
				showMoreDialog(new Session(Session.LEFT));
			}
		});
		expListView.addHeaderView(v);
	}

	@Override
	public void onClick(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.btnpress));
		if (v.equals(left)) {
			startSession(Session.LEFT);
		} else if (v.equals(right)) {
			startSession(Session.RIGHT);
		} else if (v.equals(bottle)) {
			// if we have an ongoing session, start/pause flask.
			if (App.getSession()!=null) {
				startSession(Session.PAUSE);
			} else {
				showFlaskDialog(150);
				// we have no ongoing session. All we do is ask for a flask size and
				// then save session
			}
		} else if (v.equals(done)) {
			stopSession(true);
		} else if (v.equals(cancel)) {
			stopSession(false);
		}
		// Runs after every action, so the bottle icon shows pause while a session exists and the
		// bottle otherwise.
		checkBottleIcon();

		App.setSession(App.getSession());
	}

	private void checkBottleIcon() {
		if (App.getSession()==null) {
			bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_bottle_dark), null, null);
		} else {
			bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_pause), null, null);
		}
	}

	/**
	 * Does nothing when no session is ongoing; with save false the session is dropped without
	 * being stopped or stored.
	 */
	private void stopSession(boolean save) {
		if (App.getSession()!=null) {
			ll_hidden.setVisibility(View.GONE);
			ll_timeuntil.setVisibility(View.VISIBLE);

			left.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_right_dark), null, null);
			right.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_left_dark), null, null);
			bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_bottle_dark), null, null);
			left.setTextColor(Color.DKGRAY);
			right.setTextColor(Color.DKGRAY);
			bottle.setTextColor(Color.DKGRAY);
			left.setBackgroundResource(R.drawable.border);
			bottle.setBackgroundResource(R.drawable.border);
			right.setBackgroundResource(R.drawable.border);
			time_left.setText("");
			time_right.setText("");

			// The session is read before App.clearSession so it can still be stopped and saved
			// after App lets go of it.
			OngoingSession session = App.getSession();
			App.clearSession();

			if (save) {
				session.stop();
				DbHandler db = new DbHandler(getActivity());
				db.addSession(session.getSession());
				db.close();
				Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
			}

			bottle.setText(getString(R.string.bottle));
			// Rebuilding after the save makes the new row appear and moves App.lastSessionStart to
			// its start.
			refreshList();

			Notification.cancelNotification();
		}
	}

	/**
	 * Sides: LEFT, RIGHT, or PAUSE as a pause request. With no session this starts one on that
	 * side; otherwise it switches side or pauses. The highlight then follows lastSide, where FLASK
	 * and PAUSE both light the bottle button.
	 */
	private void startSession(int side) {
		// if we have no session
		if (App.getSession()==null) {
			App.setSession(new OngoingSession());
			App.getSession().start(side);
			if (side==Session.LEFT) {
				// The starting side shows 00:00 here because tick never writes a 00:00 value.
				time_left.setText("00:00");
				time_right.setText("");
			}
			if (side==Session.RIGHT) {
				time_left.setText("");
				time_right.setText("00:00");
			}

		} else {
			if (side==Session.PAUSE) {
				App.getSession().pause();
			} else {
				App.getSession().start(side);
			}
		}

		ll_timeuntil.setVisibility(View.GONE);
		ll_hidden.setVisibility(View.VISIBLE);

		// All three buttons are first reset to the thin, gray style, and then only the one that
		// matches lastSide is highlighted.
		int boob = App.getSession().lastSide;
		left.setBackgroundResource(R.drawable.borderthin);
		bottle.setBackgroundResource(R.drawable.borderthin);
		right.setBackgroundResource(R.drawable.borderthin);
		left.setTextColor(Color.GRAY);
		right.setTextColor(Color.GRAY);
		bottle.setTextColor(Color.GRAY);
		left.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_right_gray), null, null);
		right.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_left_gray), null, null);
		bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_bottle_gray), null, null);

		if (boob==Session.LEFT) {
			left.setTextColor(Color.DKGRAY);
			left.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_right_dark), null, null);
			left.setBackgroundResource(R.drawable.border);
		} else if (boob==Session.FLASK) {
			bottle.setTextColor(Color.DKGRAY);
			bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_bottle_dark), null, null);
			bottle.setBackgroundResource(R.drawable.border);
		} else if (boob==Session.RIGHT) {
			right.setTextColor(Color.DKGRAY);
			right.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_left_dark), null, null);
			right.setBackgroundResource(R.drawable.border);
		} else if (boob==Session.PAUSE) {
			bottle.setTextColor(Color.DKGRAY);
			bottle.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_bottle_dark), null, null);
			bottle.setBackgroundResource(R.drawable.border);
		}
		// Runs on every call, including the replay from onResume.
		Notification.showNotification();
		timeuntil.setText("");
		// The bottle label reads pause while a session exists; stopSession puts the bottle label
		// back.
		bottle.setText(getString(R.string.pause));
	}

	@SuppressWarnings("unused")
	private void setGroupIndicatorToRight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		expListView.setIndicatorBounds(width - getPixelsFromDips(35), width - getPixelsFromDips(5)); 
	}
	
	/**
	 * Converts dp to pixels, rounding to the nearest int; 35 dp at density 2.0 gives 70.
	 */
	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}
	
	/**
	 * Refreshes the per-side timers of the ongoing session and the time since the newest recorded
	 * session start.
	 */
	private void tick() {
		if (App.getSession()!=null) {
			// times[0] is shown for the left side and times[1] for the right side.
			Long[] times = App.getSession().getTimes();
			String tleft  = Utilities.formatTimeDiffHMS(times[0]);
			String tright = Utilities.formatTimeDiffHMS(times[1]);

			// A 00:00 value is not written, so a side that has not been used keeps its blank or
			// earlier text.
			if (!tleft.equals("00:00")) {
				time_left.setText("" + tleft);
			}
			if (!tright.equals("00:00")) {
				time_right.setText("" + tright);
			}
		}
		// Update the time elapsed since the last session started
		if (nbrSessions>0) {
			// Subtracts the newest start set by createGroupList from the current wall-clock
			// milliseconds.
			long diff2 = System.currentTimeMillis()-App.lastSessionStart;
			String time = "" + Utilities.formatTimeDiffHMS(diff2);

			timeuntil.setText(time);
		}
	}
	
	/**
	 * Reposts itself after each tick, so the chain runs until removeCallbacks in onPause or
	 * onResume stops it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			tick();
			mHandler.postDelayed(this, 300);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Removing first ensures that repeated onResume calls never leave two tick chains running.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);

		// run through setter method again to set interface correctly
		if (App.getSession()!=null) {
			// Replays startSession with lastSide so the buttons match the session kept in App
			// after the view is recreated; this also calls start or pause on that session again.
			startSession(App.getSession().lastSide);
		}
		checkBottleIcon();
	}

	@Override
	public void onPause() {
		App.setSession(App.getSession());
		// Stops the ticking while the fragment is paused; onResume starts it again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onPause();
	}
}

package se.dw.amning;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import se.dw.amning.com.Communicator;
import se.dw.amning.frags.NursingFragment;
import se.dw.amning.frags.StatisticsFragment;
import se.dw.amning.obj.Session;

/**
 * The launcher: shows the feeding screen and syncs the log; the action bar opens the statistics.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new NursingFragment()).commit();
		}
		if (Utilities.isNetworkAvailable()) {
			sync();
		}
	}

	/**
	 * A device without a user id registers; one with a user id sends the feeds that the service
	 * lacks or that changed since, the time of contact and the first feed's date as birth date.
	 */
	private void sync() {
		if (App.getUserID() == null) {
			Communicator.registerUser(Utilities.getDeviceID());
			return;
		}
		ArrayList<Session> all = App.get().getDatabase().getAllSessions();
		ArrayList<Session> toSync = new ArrayList<Session>();
		ArrayList<Session> reSync = new ArrayList<Session>();
		for (Session s : all) {
			if (!s.isSynced()) {
				toSync.add(s);
			} else if (s.needsResync()) {
				reSync.add(s);
			}
		}
		Communicator.syncSessions(toSync, reSync);
		Communicator.setLastCom();
		if (!all.isEmpty()) {
			// The list is newest first.
			Communicator.setBabyBorn(all.get(all.size() - 1).start);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.stats) {
			ActivityFragment.start(this, new StatisticsFragment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

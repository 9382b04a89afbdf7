/*
 * Passes a fragment from a caller to a new activity through a static slot: start stores it and
 * launches this activity, and onCreate takes it out and adds it to the content frame. When the
 * system recreates the activity the slot is empty, so the fragment is looked up where the fragment
 * manager restored it. The save menu appears only for a SessionDialogFragment; the home arrow
 * finishes.
 */
package se.dw.amning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import se.dw.amning.frags.SessionDialogFragment;

/**
 * Shows one fragment full screen under an action bar; a SessionDialogFragment gets a save action.
 */
public class ActivityFragment extends FragmentActivity {
	private static Fragment next;
	private Fragment fragment;

	public static void start(Activity activity, Fragment fragment) {
		next = fragment;
		activity.startActivity(new Intent(activity, ActivityFragment.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		fragment = next;
		// Emptied at once so that a recreation takes the restore branch instead of adding the same
		// fragment a second time.
		next = null;
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		} else {
			// Recreated by the system: the fragment manager has brought the fragment back.
			fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (fragment instanceof SessionDialogFragment) {
			getMenuInflater().inflate(R.menu.session, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			((SessionDialogFragment) fragment).save();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

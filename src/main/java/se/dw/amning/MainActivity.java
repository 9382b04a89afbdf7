package se.dw.amning;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import se.dw.amning.frags.NursingFragment;
import se.dw.amning.frags.StatisticsFragment;

/**
 * The launcher: shows the feeding screen; the action bar opens the statistics.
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

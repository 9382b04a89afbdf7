/*
 * Runs MainActivity's sync against a local AmningService that records each call along with its
 * users, user info and sessions. The first start registers the device; later starts send new
 * feeds, resend edited ones and set the contact time and birth date, and a removal in the list
 * reaches the service. A feed the service refuses stays unsynced and goes out on the next start.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.dw.amning.obj.Session;
import webservice.AmningService;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppScreens {
	private AmningService service;

	@Before
	public void startService() throws Exception {
		service = new AmningService(0);
		// Points the app at the service and gives the device a fixed ANDROID_ID, under which the
		// service records the user.
		App.getPrefs().edit().putString("server_url", service.url()).commit();
		Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Communicator's calls are answered on other threads: idle the main looper until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private long calls(String function) {
		synchronized (service) {
			return service.calls.stream().filter(c -> c.startsWith(function + " ")).count();
		}
	}

	@Test
	public void startsRegisterThenSendNewAndEditedFeedsAndRemovalsGoThere() throws Exception {
		startMain();
		await(() -> App.getUserID() != null);
		assertEquals("" + service.users.get("device-1"), App.getUserID());

		Session first = store(HistoryTest.daysAgoAt(2, 7), Session.LEFT, 600, 0, 0);
		store(HistoryTest.daysAgoAt(1, 9), Session.FLASK, 0, 0, 120);
		startMain();
		// The second start sends both new feeds; setBabyBorn runs once, and every stored feed then
		// has a synced id the service holds.
		await(() -> calls("setBabyBorn") == 1 && stored().stream().allMatch(Session::isSynced));
		for (Session s : stored()) {
			assertTrue(service.sessions.containsKey(Integer.parseInt(s.getSyncedID())));
		}
		// The birth date sent is the oldest feed's start.
		assertEquals(Utilities.formatTime(first.start, "yyyy-MM-dd HH:mm:ss"),
				service.userInfo.get(Integer.parseInt(App.getUserID())).get("born"));
		assertEquals(1, calls("setLastCom"));

		// An edit marks a synced feed for resync; the next start updates it and no other.
		Session edited = stored().get(1);
		edited.setFeedSeconds(Session.RIGHT, 300);
		App.get().getDatabase().updateSession(edited, true);
		assertTrue(stored().get(1).needsResync());
		startMain();
		await(() -> calls("setBabyBorn") == 2 && !stored().get(1).needsResync());
		assertEquals("300", service.sessions.get(Integer.parseInt(edited.getSyncedID())).get("rights"));
		// Two inserts from the earlier start; the edit went out as an update, not as a third
		// insert.
		assertEquals(2, calls("insertSession"));
		assertEquals(1, calls("updateSession"));

		// Index 0 is the newest feed, which row 2 shows under its day's header.
		int removed = Integer.parseInt(stored().get(0).getSyncedID());
		row(2).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> !service.sessions.containsKey(removed));
		assertEquals(1, service.sessions.size());
		assertEquals(1, stored().size());
	}

	@Test
	public void feedRefusedByTheServiceStaysUnsyncedAndIsSentAgain() throws Exception {
		// User 99 is unknown to the service, so its feed is refused.
		App.setUserID("99");
		store(HistoryTest.daysAgoAt(1, 9), Session.RIGHT, 0, 300, 0);
		startMain();
		// Waits for the three calls this start makes, then a little longer so that the refusal's
		// answer is handled.
		await(() -> service.calls.size() == 3);
		Thread.sleep(100);
		idle();
		assertFalse(stored().get(0).isSynced());

		// Registers 99, so the same feed is accepted on the next start.
		service.users.put("device-1", 99);
		service.userInfo.put(99, new java.util.HashMap<>());
		startMain();
		await(() -> stored().get(0).isSynced());
	}
}

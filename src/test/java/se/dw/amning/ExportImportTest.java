/*
 * Checks that the database's JSON export reads back through import as equal feeds, and that import
 * stops at the first entry it cannot read and returns the feeds read before it.
 */
package se.dw.amning;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dw.amning.db.DbHandler;
import se.dw.amning.obj.Session;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest extends AppScreens {

	@Test
	public void exportedLogImportsAsEqualFeeds() throws Exception {
		store(HistoryTest.daysAgoAt(2, 8), Session.LEFT, 600, 300, 0);
		store(HistoryTest.daysAgoAt(1, 9), Session.FLASK, 0, 0, 120);
		DbHandler db = App.get().getDatabase();

		String json = db.exportSessions();
		assertEquals(2, new JSONArray(json).length());
		ArrayList<Session> imported = db.importSessions(json);
		assertEquals(2, imported.size());
		for (int i = 0; i < 2; i++) {
			// Compared through each feed's JSON text, position by position.
			assertEquals(stored().get(i).getJson().toString(), imported.get(i).getJson().toString());
		}
	}

	@Test
	public void brokenJsonGivesTheFeedsReadBeforeTheBreak() throws Exception {
		store(HistoryTest.daysAgoAt(1, 9), Session.FLASK, 0, 0, 120);
		DbHandler db = App.get().getDatabase();
		JSONArray log = new JSONArray(db.exportSessions());
		// Three entries: a valid feed, a plain string, then the same feed again; only the first is
		// expected back.
		String broken = "[" + log.get(0) + ",\"not a feed\"," + log.get(0) + "]";

		ArrayList<Session> imported = db.importSessions(broken);
		assertEquals(1, imported.size());
		assertEquals(120, imported.get(0).getFlaskMl());
		// The truncated text is no valid JSON at all, so nothing is read.
		assertEquals(0, db.importSessions("[{\"id\":").size());
	}
}

package se.dw.amning;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import se.dw.amning.db.DbHandler;
import se.dw.amning.obj.OngoingSession;

/**
 * The application: holds the database, the request queue, the preferences and the ongoing
 * session, which is written to a file so that it outlives the process.
 */
public class App extends Application {
	private static App instance;
	private static OngoingSession session;
	/**
	 * Start of the newest saved session, set by NursingFragment when it loads the list.
	 */
	public static long lastSessionStart = 0;

	private DbHandler database;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		session = null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(sessionFile()));
			session = (OngoingSession) in.readObject();
			in.close();
		} catch (Exception e) {
			// No session was ongoing.
		}
	}

	public static App get() {
		return instance;
	}

	public DbHandler getDatabase() {
		if (database == null) {
			database = new DbHandler(this);
		}
		return database;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	public static String getUserID() {
		return getPrefs().getString("userid", null);
	}

	public static void setUserID(String id) {
		getPrefs().edit().putString("userid", id).commit();
	}

	public static OngoingSession getSession() {
		return session;
	}

	/**
	 * Keeps the session and writes it to a file; null removes the file.
	 */
	public static void setSession(OngoingSession s) {
		session = s;
		if (s == null) {
			sessionFile().delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sessionFile()));
			out.writeObject(s);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearSession() {
		setSession(null);
	}

	private static File sessionFile() {
		return new File(instance.getFilesDir(), "session");
	}
}

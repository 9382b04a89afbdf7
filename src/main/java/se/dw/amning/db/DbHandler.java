/*
 * Stores feeding sessions in a SQLite table named "amning", from a database that SQLiteAssetHelper
 * provides from the app's assets, and offers insert, update, delete, range queries and JSON export
 * and import. On each open it reads the table's column names by position into the static col_
 * fields, which the delete and update statements use for their id condition. Inserts and the
 * update's SET clause use fixed names, and queries turn each row into a Session, newest first.
 * updateSession is also where a synced session's resync flag is set, from the value the caller
 * passes.
 */
package se.dw.amning.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import se.dw.amning.obj.Session;

public class DbHandler extends SQLiteAssetHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "amning";
    /**
     * Defaults used until onOpen replaces them with names read from the table; being static, they
     * are shared by every instance.
     */
    static String col_id = "id";
    static String col_start = "start";
    static String col_stop = "stop";
    static String col_side = "side";
    static String col_other = "other";

    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase sqliteDatabase) {
        super.onOpen(sqliteDatabase);

        // Pick up the actual column names of the table, in column order
        Cursor cursor = sqliteDatabase.rawQuery("PRAGMA table_info(" + DATABASE_NAME + ")", null);
        if (cursor.moveToFirst()) {
            do {
                String cn = cursor.getString(1);
                // Row position maps to column: 0 id, 1 start, 2 stop, 3 side, 4 other. Columns
                // past the fifth are ignored, and a shorter table leaves the remaining defaults
                // unchanged.
                switch (cursor.getPosition()) {
                    case 0:
                        col_id = cn;
                        break;
                    case 1:
                        col_start = cn;
                        break;
                    case 2:
                        col_stop = cn;
                        break;
                    case 3:
                        col_side = cn;
                        break;
                    case 4:
                        col_other = cn;
                        break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.d("DB_COLS", col_id + " " + col_start + " " + col_stop + " " + col_side + " " + col_other + " ");
    }

    public void addSession(Session session) {
        Log.i("SQLite", "addSession");
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + DATABASE_NAME + " (start,stop,side,other) VALUES (?,?,?,?);";
        // The id column is left out, so SQLite assigns it; the Session object's own id is not
        // updated here. Every value is bound as a string.
        db.execSQL(sql, new Object[]{"" + session.start, "" + session.stop, "" + session.boob, "" + session.other});
    }

    public void removeSession(Session session) {
        Log.i("SQLite", "removeSession");
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + DATABASE_NAME + " WHERE "+ col_id + "='" + session.id + "';";
        db.execSQL(sql);
    }

    /**
     * The flag is applied only to sessions already synced, and it is set on the object before the
     * row is written.
     */
    public void updateSession(Session session, boolean needresync) {
        if (session.isSynced()) {
            session.setNeedResynced(needresync);
        }
        Log.i("SQLite", "updateSession");
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "UPDATE "+ DATABASE_NAME +" SET start=?, stop=?, side=?, other=? WHERE "+ col_id + "=?;";
        // The id comes last so it binds to the WHERE placeholder after the four SET values.
        db.execSQL(sql, new Object[]{"" + session.start, "" + session.stop, "" + session.boob, "" + session.other, "" + session.id});
    }

    /**
     * Sessions whose getJson returns null are skipped. The result is JSON array text in
     * getAllSessions order, newest first, and an empty table gives "[]".
     */
    public String exportSessions() {
        JSONArray sessions = new JSONArray();
        ArrayList<Session> all = getAllSessions();
        for (Session i : all) {
            JSONObject s = i.getJson();
            if (s!=null) {
                sessions.put(s);
            }
        }
        return sessions.toString();
    }

    /**
     * Only parses; nothing is written to the database. On any error the sessions parsed so far are
     * returned, so a failure at the third element yields two, and text that is not a JSON array
     * yields an empty list.
     */
    public ArrayList<Session> importSessions(String sbuff) {
        ArrayList<Session> jssessions = new ArrayList<>();
        try {
            JSONArray forinsert = new JSONArray(sbuff);
            for (int g=0; g<forinsert.length(); g++) {
                Session session = new Session(forinsert.getJSONObject(g));
                jssessions.add(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jssessions;
    }

    public ArrayList<Session> getAllSessions() {
        Log.i("SQLite", "getAllSessions");
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Session> returnlist = new ArrayList<Session>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM amning ORDER BY start DESC;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Session session = new Session(cursor);
                        returnlist.add(session);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return returnlist;
    }

    /**
     * Returns the first matching row; when no row has this id, get(0) throws
     * IndexOutOfBoundsException.
     */
    public Session getSession(int id) {
        Log.i("SQLite", "getSessions");
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Session> returnlist = new ArrayList<Session>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM amning WHERE id='" + id +"';", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Session session = new Session(cursor);
                        returnlist.add(session);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return returnlist.get(0);
    }

    public ArrayList<Session> getSessions(long mintime, long maxtime) {
        Log.i("SQLite", "getSessions");
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Session> returnlist = new ArrayList<Session>();
        try {
            // Both bounds are exclusive, so a session starting exactly at mintime or maxtime is
            // left out.
            Cursor cursor = db.rawQuery("SELECT * FROM amning WHERE start>"+mintime+" AND start<"+maxtime+" ORDER BY start DESC;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Session session = new Session(cursor);
                        returnlist.add(session);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return returnlist;
    }
}

/*
 * Sends feeding-session and user data to a remote service as form POSTs through Volley's request
 * queue on the app object. Each request method builds an HttpRequest to the configured address,
 * adds a "function" parameter naming the server action plus its fields, and enqueues it, returning
 * before any reply arrives. Registration stores the returned id as the user id, which later calls
 * send as "userid". insertSession writes the server's session id back into the session and the
 * local database, and updateSession and removeSession address the server row by that synced id, so
 * a session must have been inserted first. syncSessions drives inserts for new sessions and
 * updates for changed ones.
 */
package se.dw.amning.com;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.wrapper.HttpRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.dw.amning.App;
import se.dw.amning.Utilities;
import se.dw.amning.obj.Session;

public class Communicator {
    /**
     * The service's address, the setting "server_url", by default the service on the web.
     */
    static String url() {
        // Read on every call, so a changed "server_url" setting applies to the next request; the
        // default is used only when the setting is absent.
        return App.getPrefs().getString("server_url", "https://feeding-log.example/api/amning.php");
    }

    /**
     * Does nothing when device_id is null. The reply must be a JSON object with an "id" string,
     * which becomes the app's user id; any other reply only prints a stack trace and leaves the
     * user id unchanged.
     */
    public static void registerUser(final String device_id) {
        if (device_id!=null) {
            HttpRequest request = new HttpRequest(url(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", "" + response);
                            try {
                                JSONObject o = new JSONObject(response);
                                App.setUserID(o.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Response", "" + error);
                }
            });
            request.addPostParam("function", "register");
            request.addPostParam("device_id", device_id);
            // getISO3Country gives the three-letter country code of the default locale, for
            // example "SWE" for a Swedish locale.
            request.addPostParam("locale", "" +Locale.getDefault().getISO3Country());
            // build() produces the Volley request; adding it to the queue sends it asynchronously,
            // so the method returns before the listeners run.
            App.get().getRequestQueue().add(request.build());
        }
    }

    /**
     * The session object is captured by the listener and changed later, when the reply arrives,
     * not during this call.
     */
    public static void insertSession(final Session session) {
        HttpRequest request = new HttpRequest(url(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response", "insertSession '" + response+"'");
                    try {
                        JSONObject o = new JSONObject(response);
                        // getString throws JSONException if "id" is missing, in which case the
                        // session is neither marked synced nor saved again.
                        String id = o.getString("id");
                        Log.e("SESSION", "Sid="+id);
                        session.setSynced(id);
                        // Passing false means DbHandler.updateSession clears the need-resync flag,
                        // since the session is now synced.
                        App.get().getDatabase().updateSession(session, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response", ""+error);
            }
        });
        request.addPostParam("function", "insertSession");
        request.addPostParam("userid", ""+ App.getUserID());
        // The server receives the start time as text in the "yyyy-MM-dd HH:mm:ss" pattern rather
        // than as a number.
        request.addPostParam("start", ""+ Utilities.formatTime(session.start, "yyyy-MM-dd HH:mm:ss"));
        request.addPostParam("startside", ""+ session.getStartSide());
        // Seconds fed on each side come from the session; the "" + prefix only turns the number
        // into a String.
        request.addPostParam("lefts", ""+ session.getFeedSeconds(Session.LEFT));
        request.addPostParam("rights", "" +session.getFeedSeconds(Session.RIGHT));
        request.addPostParam("bottleml", "" +session.getFlaskMl());
        App.get().getRequestQueue().add(request.build());
    }

    /**
     * Any reply, whatever its content, counts as success: the session is saved with needresync
     * false, which clears its flag. On a network error nothing is saved, so the flag stays set.
     */
    public static void updateSession(final Session session) {
        HttpRequest request = new HttpRequest(url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", "updateSession '" + response+"'");
                        App.get().getDatabase().updateSession(session, false);
                    }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Response", "" + error);
            }
        });
        request.addPostParam("function", "updateSession");
        // The server row is found by the id returned from an earlier insertSession, not by the
        // local database id.
        request.addPostParam("sessionid", ""+ session.getSyncedID());
        request.addPostParam("start", "" + Utilities.formatTime(session.start, "yyyy-MM-dd HH:mm:ss"));
        request.addPostParam("startside", "" +session.getStartSide());
        request.addPostParam("lefts", "" +session.getFeedSeconds(Session.LEFT));
        request.addPostParam("rights", "" +session.getFeedSeconds(Session.RIGHT));
        request.addPostParam("bottleml", "" +session.getFlaskMl());
        App.get().getRequestQueue().add(request.build());
        // Logged right after enqueueing, before the server has answered.
        Log.i("UpdateS", "Sid="+ session.getSyncedID());
    }

    /**
     * Each list is walked in order, inserts before updates, but no request waits for another, so
     * replies can arrive in any order; empty lists send nothing.
     */
    public static void syncSessions(ArrayList<Session> toSync, ArrayList<Session> reSync) {
        for (Session i : toSync) {
            Log.i("toSync", "" + i);
            insertSession(i);
        }
        for (Session i : reSync) {
            Log.i("reSync", "" + i);
            updateSession(i);
        }
    }

    /**
     * Only asks the server to delete its copy, keyed by the synced id; the local row is not
     * touched here, and the reply is just logged.
     */
    public static void removeSession(Session session) {
        HttpRequest request = new HttpRequest(url(),
              new Response.Listener<String>() {
                  @Override
                  public void onResponse(String response) {
                      Log.d("Response", "removeSession '"+response+"'");
                  }
              }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  Log.e("Response", ""+error);
              }
          });
        request.addPostParam("function", "removeSession");
        request.addPostParam("sessionid", ""+ session.getSyncedID());
        App.get().getRequestQueue().add(request.build());
    }

    /**
     * Sends the "setLastCom" action with the user id; both reply and error are discarded, so a
     * failure goes unnoticed.
     */
    public static void setLastCom() {
        HttpRequest request = new HttpRequest(url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.addPostParam("function", "setLastCom");
        request.addPostParam("userid", "" + App.getUserID());
        App.get().getRequestQueue().add(request.build());
    }

    /**
     * minDate is formatted with the same pattern as session start times and sent with the user id;
     * the outcome is ignored.
     */
    public static void setBabyBorn(long minDate) {
        HttpRequest request = new HttpRequest(url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.addPostParam("function", "setBabyBorn");
        request.addPostParam("userid", "" + App.getUserID());
        request.addPostParam("date", "" + Utilities.formatTime(minDate, "yyyy-MM-dd HH:mm:ss"));
        App.get().getRequestQueue().add(request.build());
    }
}

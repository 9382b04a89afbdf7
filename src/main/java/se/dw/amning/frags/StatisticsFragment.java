/*
 * Loads every session from time 0 to now on a background task, sums left and right feeding time
 * and bottle millilitres, and counts sessions and distinct dates. The results appear as two HTML
 * text blocks and a two-slice pie chart. onCreateView starts GetStatistics: onPreExecute clears
 * the texts and shows a progress dialog, doInBackground fills the task's values, data and data2
 * fields, and onPostExecute reads them on the UI thread. Text is Swedish when the default locale's
 * ISO 639-2 language code is "swe", and English otherwise.
 */
package se.dw.amning.frags;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import se.dw.amning.App;
import se.dw.amning.R;
import se.dw.amning.Utilities;
import se.dw.amning.db.DbHandler;
import se.dw.amning.obj.Session;

public class StatisticsFragment extends Fragment {
  
  PieGraph graph ;
  TextView tv1, tv2 ;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    View v = inflater.inflate(R.layout.fragment_stat,null);
    graph = (PieGraph)v.findViewById(R.id.graph);
    tv1 = (TextView)v.findViewById(R.id.tv1);
    tv2 = (TextView)v.findViewById(R.id.tv2);

    // The task is started before the side labels are set; its results arrive later on the UI
    // thread.
    new GetStatistics().execute();
    
    
    if (  Locale.getDefault().getISO3Language().toLowerCase( Locale.getDefault()).equals("swe")) {
      ((TextView)v.findViewById(R.id.tvright)).setText("Höger");
      ((TextView)v.findViewById(R.id.tvleft)).setText("Vänster");
    } else {
      ((TextView)v.findViewById(R.id.tvright)).setText("Right");
      ((TextView)v.findViewById(R.id.tvleft)).setText("Left");
    }
    
    return v;
    
  }
  
  private class GetStatistics extends AsyncTask<String, String, String> {

    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      tv1.setText("");
      tv2.setText("");
      
      pd = new ProgressDialog(getActivity());
      pd.setMessage("Loading..");
      pd.show();
    }
    
    @Override
    protected void onPostExecute(String result) {
      // A screen that was left has no window to show the results or dismiss the dialog from.
      if (!isAdded())
        return;
      tv1.setText(Html.fromHtml(data));
      tv2.setText(Html.fromHtml(data2));
      
      // The first slice gets the right-side total and the second the left-side total.
      PieSlice slice = new PieSlice();
      slice.setColor(Color.parseColor("#99CC00"));
      slice.setValue(values[1]);
      graph.addSlice(slice);
      
      slice = new PieSlice();
      slice.setColor(Color.parseColor("#AA66CC"));
      slice.setValue(values[0]);
      graph.addSlice(slice);
      
      
      // The progress dialog is dismissed only after both texts and slices are set.
      pd.dismiss();
    }
    
    /**
     * Written by doInBackground and read by onPostExecute, which runs after it.
     */
    float[] values;
    String data,data2;
    
    @Override
    protected String doInBackground(String... params) {
      
      // The application context stays valid if the screen is left while this runs.
      DbHandler db = new DbHandler(App.get());
      ArrayList<Session> list = db.getSessions(0, System.currentTimeMillis());
      db.close();
      
      long amningstid_total =0;
      // Both side totals start at 1 ms instead of 0, so each pie slice value is at least 1 even
      // with no sessions, and the printed side times include that millisecond.
      long amningstid_left =1;
      long amningstid_right =1;
      long amningsmangd_flask =0;
      
      int sessions = 0;
      HashMap<String, Integer> times_per_day = new HashMap<String, Integer>();
      for (Session s : list) {
        String date = s.getDate();
        
        long amtime_left = s.getFeedSeconds(Session.LEFT)*1000;
        long amtime_right = s.getFeedSeconds(Session.RIGHT)*1000;
        amningstid_left += amtime_left;
        amningstid_right += amtime_right;
        amningstid_total += amtime_left + amtime_right;
        
        // only bottle sessions count towards the bottle amount
        if (s.boob==Session.FLASK) {
          amningsmangd_flask += s.getFlaskMl();
        }
        
        if (times_per_day.containsKey(date))
          times_per_day.put(date, times_per_day.get(date)+1);
        else
          times_per_day.put(date, 1);
        
        sessions++;
      }
      
      int days =0;
      int total =0;
      // Each distinct date string counts as one day, and total adds up the per-date counts, so it
      // ends equal to the number of sessions.
      Iterator<Map.Entry<String, Integer>> it = times_per_day.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Integer> pairs = it.next();
          days++;
          total+=pairs.getValue();
        it.remove(); // avoids a ConcurrentModificationException
      }
      
      if (days==0)
        days=1;
      // Integer division drops the remainder; e.g. 7 sessions on 3 dates give 2 per day. Setting
      // both divisors to 1 when there are no sessions avoids dividing by zero and gives 0.
      int sessionsperday = total/days;
      if (sessions==0)
        sessions=1;
      // Average length is the summed feeding milliseconds of all sessions divided by the session
      // count, bottle sessions included.
      long timepersession = amningstid_total/sessions;

      Log.i("AMN", ""+ Locale.getDefault().getISO3Language());
      values = new float[] {amningstid_left,amningstid_right};
      if ( Locale.getDefault().getISO3Language().toLowerCase( Locale.getDefault()).equals("swe")) {
        data = "Total amningstid: "+Utilities.formatTimeDiffHMS(amningstid_total) +"<br>";
        data += "Amningstid V&auml;nster: "+Utilities.formatTimeDiffHMS(amningstid_left) +"<br>";
        data += "Amningstid H&ouml;ger: "+Utilities.formatTimeDiffHMS(amningstid_right) +"<br>";
        data += "Amningsm&auml;ngd flaska: "+amningsmangd_flask +" ml<br>";
        
        data2 = "Antal amningssessioner: "+sessions + "<br>";
        data2 += "Amningssessioner per dag: "+sessionsperday + "<br>";
        data2 += "Genomsnittlig amningstid: "+Utilities.formatTimeDiffHMS(timepersession);
      } else {
        data = "Total nursingtime: "+Utilities.formatTimeDiffHMS(amningstid_total) +"<br>";
        data += "Nursingtime left: "+Utilities.formatTimeDiffHMS(amningstid_left) +"<br>";
        data += "Nursingtime right: "+Utilities.formatTimeDiffHMS(amningstid_right) +"<br>";
        data += "Total Bottle-amount: "+amningsmangd_flask +" ml<br>";
        
        data2 = "Total nursingsessions: "+sessions + "<br>";
        data2 += "Nursingsessions per day: "+sessionsperday + "<br>";
        data2 += "Average nursing lenght: "+Utilities.formatTimeDiffHMS(timepersession);
      }
      return data;
    }
    
  }

}

/*
 * Static helpers for an Android app: a network check, view teardown, date and time formatting and
 * parsing, number and distance text, a field dump of any object, and device account and ID lookup.
 * Each method stands alone and shares no state, except that the network and device-ID helpers get
 * their context from App.get(). Date helpers work from the current clock and the default locale.
 */
package se.dw.amning;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utilities 
{
	/**
	 * Returns true if a network connection is available
	 */	
	public static boolean isNetworkAvailable() 
	{
		// getActiveNetworkInfo may return null when no network is active, so the null check below
		// must come before isConnected.
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only an active network that is connected counts.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	
	/**
	 * Recursively walks a view tree, detaching background drawable callbacks and emptying every
	 * ViewGroup, then asks the JVM to collect garbage.
	 */
	public static void unbindDrawables(View view) 
	{
		
	    if(view.getBackground() != null) 
	    {
	        view.getBackground().setCallback(null);
	    }
	    
	    if (view instanceof WebView)
	    {
	    	// Nulling the reference makes the ViewGroup test below false, so a WebView's children
	    	// are neither walked nor removed.
	    	view = null;
	    }
	    
	    if(view instanceof ViewGroup) 
	    {
	        // Children are visited before removeAllViews so each child is unbound while still
	        // reachable through getChildAt.
	        for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	    System.gc();
	}
	
	public static String formatTime(Long ms)
	{
        String formatstr = "yyyy-MM-dd k:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(formatstr, Locale.getDefault());	        
        // The pattern letter k counts hours 1–24, so midnight prints as 24; for example, 00:05
        // becomes "24:05" and is rewritten to "00:05".
        return formatter.format(ms).replace("24:", "00:");       
	}
	
	public static Date parseDate(final String datestring, final String formatstring)
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(formatstring, Locale.getDefault());
        // If parsing throws, the stack trace is printed and the current date is returned instead,
        // so callers can't tell a failure from a real value.
        Date convertedDate = new Date();
        try 
        {
            convertedDate = dateFormat.parse(datestring);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return convertedDate;
    }
	
	public static String formatTime(Long ms, String formatstr)
	{
        SimpleDateFormat formatter = new SimpleDateFormat(formatstr, Locale.getDefault());	        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return formatter.format(calendar.getTime());
        
	}
	
	/**
	 * Returns a String representation of the double value with 2 decimals.
	 * 0 -> "0"
	 * 0.5 -> "0.5"
	 * same as formatDouble(double d, 2)
	 * @param d
	 */
	public static String formatDouble(double d)
	{
		// DecimalFormat rounds half-even by default and drops trailing zeros, so 1.5 gives "1.5"
		// and 3.0 gives "3".
		DecimalFormat df = new DecimalFormat("#.##");
	    return df.format(d);
	}
	
	/**
	 * Returns a String representation of the double value with dec decimals.
	 * 0 -> "0" with 3 decimals
	 * 0.5 -> "0.5" with 3 decimals
	 * @param d
	 */
	public static String formatDouble(double d, int dec)
	{
		// The pattern is built as "#" plus "." and dec hash marks; for example, dec=3 gives
		// "#.###". When dec is zero or negative the pattern stays "#", so 2.5 rounds half-even to
		// "2".
		String form = "#";
		if (dec > 0)
			form+= ".";
		for (int i = 0; i < dec; i++)
			form+= "#";
		DecimalFormat df = new DecimalFormat(form);
	    return df.format(d);
	}
	
	/**
	 * Prettyprint a distance in meters. Max 5000 m, beyond that the returned string is "more than 5 km away"
	 * @param m
	 */
	public static String formatDistance(double m)
	{
		String str = "";
		if (m<= 255)
		{
			// Up to 255 m the value is truncated to whole meters and floored to a multiple of 50,
			// with a minimum of 50; for example, 120 gives 120/50=2, then 100, so "Inom 100m". 30
			// gives 0, raised to 1, so "Inom 50m".
			int meter = (int) m;
			meter/=50;
			if (meter == 0)
				meter = 1;
			meter *=50;
			str = "Inom " + meter + "m";							
		}		
		else
		if (m <= 500)
		{
			str = "Inom 500m";				
		}
		else
		if (m <= 1000)
		{
			str = "Inom 1km";
		}
		else
		if (m <= 2000)
		{
			str = "Inom 2km";
		}
		else
		if (m <= 3000)
		{
			str = "Inom 3km";
		}
		else
		if (m <= 4000)
		{
			str = "Inom 4km";
		}
		else
		if (m <= 5000)
		{
			str = "Inom 5km";
		}
		else
			str = "Mer \u00e4n 5km";
		
		return str;
	}
		
	/**
	 * Unlike the other helpers this is an instance method, and obj must be non-null because
	 * getClass is called on it.
	 */
	public String printObject(Object obj)
	{
	    StringBuilder result = new StringBuilder();
    	String newLine = System.getProperty("line.separator");

	    result.append( obj.getClass().getName() );
	    result.append( " Object {" );
	    result.append(newLine);

	    //determine fields declared in this class only (no fields of superclass)
	    Field[] fields = obj.getClass().getDeclaredFields();

	    //print field names paired with their values
	    for ( Field field : fields  ) {
	      result.append("  ");
	      // A field whose value can't be read still gets its name and a line break; the exception
	      // is only printed to standard output.
	      try {
	        result.append( field.getName() );
	        result.append(": ");
	        //requires access to private field:
	        field.setAccessible(true);
	        result.append( field.get(obj) );
	      } catch ( IllegalAccessException ex ) {
	        System.out.println(ex);
	      }
	      result.append(newLine);
	    }
	    result.append("}");
	    return result.toString();
	}
	
	/**
	 * Returns the current time in minutes, b.ex. 2:30
	 */
	public static String getTime() 
	{
		final Date date = new Date();
		// Uses hour pattern k, so just after midnight this shows "24:mm", unlike formatTime, which
		// rewrites 24.
		String start =  DateFormat.format("k:mm", date).toString();
		return start;
	}
	
	public static String getTime(int addOrRemoveMinutes) 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add (Calendar.MINUTE, addOrRemoveMinutes);
		Date newDate = calendar.getTime();
		String start =  DateFormat.format("k:mm", newDate).toString();
		return start;
	}
	
	public static String getDateAndTime(int addDays, int addMinutes) 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Minutes are added before days, so a minute offset that crosses midnight shifts the day
		// before addDays is applied.
		calendar.add (Calendar.MINUTE, addMinutes);
		calendar.add (Calendar.DAY_OF_YEAR, addDays);
		Date newDate = calendar.getTime();		
		String start =  DateFormat.format("yyyy-MM-dd k:mm", newDate).toString();
		return start;
	}

	
	public static long getDateMillis(int addOrRemoveDays) 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Positive values move forward; a negative number gives a past day.
		calendar.add (Calendar.DAY_OF_YEAR, addOrRemoveDays);
		Date newDate = calendar.getTime();		
		return newDate.getTime();
	}
	
	public static String getDate(int addOrRemoveDays) 
	{			
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add (Calendar.DAY_OF_YEAR, addOrRemoveDays);
		Date newDate = calendar.getTime();		
		String start =  DateFormat.format("yyyy-MM-dd", newDate).toString();
		return start;
	}
	
	public static String getDateNotOnWeekend(int addOrRemoveDays) 
	{			
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// The offset is applied first, and only the resulting day is checked for a weekend.
		calendar.add (Calendar.DAY_OF_YEAR, addOrRemoveDays);
		// A weekend day is pushed forward to the following Monday.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) //saturday -> monday
			calendar.add (Calendar.DAY_OF_YEAR, 2);
		else
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) //sunday -> monday
			calendar.add (Calendar.DAY_OF_YEAR, 1);
			
		Date newDate = calendar.getTime();		
		String start =  DateFormat.format("yyyy-MM-dd", newDate).toString();
		return start;
	}
	
	
	
	public static int getWeekNumber()
	{
		// Week numbering follows the default locale's rules for first day of week and minimal days
		// in the first week.
		final Calendar c = new GregorianCalendar();
		return c.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * Takes a diff time in millis and returns a human readable string in minutes
	 * @param ms
	 */
	public static String formatTimeDiff(long ms)
	{
		String time = "";
		
		//seconds
		long total_seconds = ms / 1000;
		// For example, 95,000 ms gives 95 s, which is 1 minute with 35 seconds left; 35 > 30
		// rounds up to "2 min ". Exactly 30 seconds left does not round up.
		int seconds =(int) (total_seconds % 60);
		int minutes = (int) (total_seconds / 60);
		if (seconds > 30) //round up
		{
			minutes++;
		}
		
		// Anything under about half a minute, including zero or a negative input, is shown as one
		// minute. The result always ends with a trailing space.
		if (minutes == 0) 
			minutes = 1; //show 1 minute
		
		time += minutes + " min ";
		
		return time;
	}



	/**
	 * Returns a time diff as HH:MM:SS, hours left out when zero
	 * @param ms
	 */
	public static String formatTimeDiffHMS(long ms)
	{
		String time = "";

		if (ms < 0)
		{
			return "NEG";
		}

		//seconds
		long total_seconds = ms / 1000;
		// For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05".
		// 65,000 ms has no hours and gives "01:05".
		int seconds =(int) (total_seconds % 60);
		int minutes = (int) ((total_seconds / 60) % 60);
		int hours = (int) ((total_seconds / 60) / 60);

		if (hours > 0)
		{
			// Each part below 10 is padded with one leading zero; hours of 10 or more print as-is,
			// with no upper cap.
			if (hours > 9) time += hours + ":"; else time += "0" + hours + ":";
		}
			if (minutes > 9) time += minutes + ":"; else time += "0" + minutes + ":";
		if (seconds > 9) time += seconds; else time += "0" + seconds;

		return "" + time;
	}
	
	public static String getDeviceAccount(Context c) 
	{
	  try 
	  {
		    // Returns the name of the first account whose type is "com.google", compared ignoring
		    // case. The result is null if there is no such account or if any exception is thrown,
		    // such as a missing permission.
		    AccountManager am = AccountManager.get(c); 
		    Account[] accounts = am.getAccounts();		    
		    for (Account account : accounts) 
		    {
		        if (account.type.equalsIgnoreCase("com.google"))
		            return account.name;
		    }		    		   			    	
	  } 
	  catch (Exception e) 
	  {
	    e.printStackTrace();
	  } 	  
	  return null;
	}

	public static String getDeviceID() 	
	{
		// Reads the secure ANDROID_ID setting through the application's content resolver.
		String  deviceId = Settings.Secure.getString(App.get().getContentResolver(),
	            Settings.Secure.ANDROID_ID); 
		return deviceId;
		
	}
	
	
}

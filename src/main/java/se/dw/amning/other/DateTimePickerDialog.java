/*
 * Wraps a date picker and a 24-hour time picker in an alert dialog: setDateTime fills both from a
 * Calendar, and getDate reads them back as one Date to the whole minute.
 */
package se.dw.amning.other;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import se.dw.amning.R;

/**
 * A dialog with a date picker and a time picker for one point in time.
 */
public class DateTimePickerDialog extends AlertDialog {
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Context context) {
		super(context);
		View v = getLayoutInflater().inflate(R.layout.reminder_picker, null);
		datePicker = (DatePicker) v.findViewById(R.id.dpReminder);
		timePicker = (TimePicker) v.findViewById(R.id.tpReminder);
		timePicker.setIs24HourView(true);
		setView(v);
	}

	public void setDateTime(Calendar c) {
		// Calendar months count from 0, as DatePicker expects, so no offset is needed.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
	}

	public Date getDate() {
		Calendar c = Calendar.getInstance();
		// Clearing first zeroes the seconds and milliseconds, which set leaves untouched, so
		// picking 7:40 yields exactly 7:40:00.000.
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute());
		return c.getTime();
	}
}

/*
 * Schedules a wake-up alarm that starts NotifyService with a JSON payload at a given time, either
 * once or every week. The caller builds the task and calls run() directly, as ScheduleService
 * does. jsonObject must be non-null, because run() serializes it for both the extra and the
 * request code.
 */
package com.zenrerex.nuovosmarthome.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONObject;

public class AlarmTask implements Runnable{
	// The date selected for the alarm
	private final Calendar date;
	private JSONObject jsonObject;
	// The android system alarm manager
	private final AlarmManager am;
	// Your context to retrieve the alarm manager from
	private final Context context;

	private boolean repeat;

	public AlarmTask(Context context, Calendar date, boolean repeat, JSONObject jsonObject) {
		this.context = context;
		this.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.repeat = repeat;
		this.jsonObject = jsonObject;
	}

	@Override
	public void run() {
// Request to start are service when the alarm date is upon us
		Log.d("=",date+","+repeat+","+jsonObject);
		Intent intent = new Intent(context, NotifyService.class);
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		intent.putExtra("json_payload", jsonObject.toString());
// PendingIntent : Used to store an Intent and its target type which in our case is a service
		PendingIntent pendingIntent = PendingIntent.getService(context, jsonObject.toString().hashCode(), intent, 0);
		if (repeat){
			Log.d("=",date+","+repeat+","+jsonObject);
			Toast.makeText(context, "schedule set for repeat"+date.getTime(), Toast.LENGTH_SHORT).show();
			// The interval is INTERVAL_DAY*7, or 604,800,000 ms, so a repeating alarm fires first
			// at date and then again on the same weekday and time each week.
			am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(),AlarmManager.INTERVAL_DAY*7 , pendingIntent);

		} else {
			Log.d("=",date+","+repeat+","+jsonObject);
			Toast.makeText(context, "schedule"+date.getTime(), Toast.LENGTH_SHORT).show();
			// A single alarm that wakes the device. A date already in the past fires straight
			// away.
			am.set(AlarmManager.RTC_WAKEUP,date.getTimeInMillis(),pendingIntent);
		}
	}
}

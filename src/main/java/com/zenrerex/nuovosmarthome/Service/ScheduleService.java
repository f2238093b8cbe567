/*
 * A bound service whose binder hands back the instance, so a caller in this package can call
 * setAlarm. Start commands are only logged.
 */
package com.zenrerex.nuovosmarthome.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

public class ScheduleService extends Service {

	private final IBinder mBinder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("", "Received start id " + startId + ": " + intent);

		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}


	public void setAlarm(Calendar c, boolean repeat, JSONObject object){
		// Runs the task on the caller's thread with this service as the Context, so the alarm is
		// registered before setAlarm returns.
		new AlarmTask(ScheduleService.this, c, repeat, object).run();
	}
}

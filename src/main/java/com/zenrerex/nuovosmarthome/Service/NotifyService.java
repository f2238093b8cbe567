/*
 * Started by the alarms that AlarmTask schedules. When the INTENT_NOTIFY extra is true, it parses
 * the "json_payload" extra for logging, shows a toast with the current time in milliseconds, and
 * stops itself. START_REDELIVER_INTENT asks the system to restart the service with the same intent
 * if it is killed before it stops.
 */
package com.zenrerex.nuovosmarthome.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {

	/**
	 * This key must match the one AlarmTask puts on its intent, because intents without it skip
	 * the toast and leave the service running.
	 */
	public static final String INTENT_NOTIFY = "com.example.tut.service.INTENT_NOTIFY";
	private NotificationManager mNM;
	private final IBinder mBinder = new ServiceBinder();
	private static final int NOTIFICATION = 123;

	public class ServiceBinder extends Binder {
		/**
		 * Package-private, so only classes in this package that bind to the service can reach the
		 * instance.
		 */
		NotifyService getService() {
			return NotifyService.this;

		}

	}

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("", "Received start id " + startId + ": " + intent);

		if (intent.getBooleanExtra(INTENT_NOTIFY, false)){
            String jsonPayload = intent.getStringExtra("json_payload");
            try {
                // The parsed object is only logged, so a malformed payload still leads on to the
                // toast.
                JSONObject jsonObject = new JSONObject(jsonPayload);
                Log.d("", "Received Json" + jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showNotification();
		}

		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Shows a toast with the current time and stops the service
	 */
	@SuppressWarnings("deprecation")
    private void showNotification() {

		long when = System.currentTimeMillis();
Toast.makeText(getApplicationContext(),"Your notification time is upon us : "+when,Toast.LENGTH_SHORT).show();

        // Stops the service after every notified start, so each alarm brings the service up once
        // and takes it down again.
        stopSelf();
	}
}

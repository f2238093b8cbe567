/*
 * Handles a scheduled broadcast that carries a JSON payload in the "json_payload" extra. It first
 * hands the same intent to NotifyService, keeping the device awake during that hand-off. It then
 * parses the payload again and acts on its "type". For "appliance" it posts the whole payload to
 * the update_device endpoint. For "scene" it turns scene_status into a boolean and calls the
 * activate_scene endpoint. Both requests are sent only when CommonMethod reports the device
 * online, carry the value stored under "iotAuthorization", and otherwise show a "No Internet"
 * toast.
 */
package com.zenrerex.nuovosmarthome.Service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of every onReceive, before parsejson runs, because both request methods
	 * read the authorization value through it.
	 */
	private SharedStorage st;
	String jsonPayload;
	@Override
	public void onReceive(Context context, Intent intent) {
		st = SharedStorage.getInstance();
		this.jsonPayload = intent.getStringExtra("json_payload");
		Log.d("=imin", "" + jsonPayload);
		// Stays null if the payload cannot be parsed. It is only logged, so a parse failure here
		// does not stop the service hand-off.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonPayload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Attach the component that will handle the notification
		ComponentName comp = new ComponentName(context.getPackageName(),
				NotifyService.class.getName());
		// Start the service, keeping the device awake while it is launching
		WakefulBroadcastReceiver.startWakefulService(context,
				(intent.setComponent(comp)));
		// The service start and the result code come before the network work, so a payload that
		// fails to parse still starts NotifyService.
		setResultCode(Activity.RESULT_OK);
		Log.d("done=", "" + jsonObject);

		Log.d("=", "" + jsonObject);
		try {
			// A payload without a "type" field, or one that cannot be parsed, throws here and is
			// only printed. Any type other than "appliance" or "scene" does nothing.
			parsejson(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parsejson(Context context) throws JSONException {
		JSONObject jObj = new JSONObject(jsonPayload);
		String type = jObj.getString("type");
		if (type.equals("appliance")) {
			toggleUpdate(jObj, context);
		}
		else if (type.equals("scene")){
			boolean status;
			// For example, scene_status 9 gives status true, and 0 or any other number gives
			// false.
			int sc = jObj.getInt("scene_status");
			if (sc==9)
				status =true;
			else
				status= false;
			String scene_sk = jObj.getString("scene_sk");
			toggleScene(jObj,scene_sk,status,context);
		}
	}
	/**
	 * Sends the received payload unchanged as the request body. The server's "success" field is
	 * read, but nothing in this class acts on it.
	 */
	private void toggleUpdate(JSONObject jsonObj, final Context context) {
		if (CommonMethod.isOnline(context)) {
			Log.d("=", "" + jsonObj);
			String url = "https://iot-backend.example/api/"
					+ "iot/update_device/";
			PostRequest aTask = new PostRequest(context, null);
			aTask.setListener(new PostRequest.MyAsyncTaskListener() {
				@Override
				public void onPreExecuteConcluded() {
				}
				@Override
				public void onPostExecuteConcluded(String result) {
					try {
						JSONObject res = new JSONObject(result);
						res.getBoolean("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The fourth argument is whatever SharedStorage holds under "iotAuthorization" at the
			// moment of sending.
			aTask.execute(url, jsonObj.toString(), "", st.getStorage("iotAuthorization"));
		} else {
			Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
		}
	}
	private void toggleScene( JSONObject jsonObject, String sceneSk,final boolean status,Context context) {
		if (CommonMethod.isOnline(context)) {
			Log.d("=", "" + jsonObject);
			// The boolean is concatenated as text. For example, sceneSk "abc" with status true
			// produces a path ending in "activate_scene/abc/true/".
			String url = "https://iot-backend.example/api/" + "iot/activate_scene/" + sceneSk + "/" + status + "/";
			PostRequest aTask = new PostRequest(context, null);
			aTask.setListener(new PostRequest.MyAsyncTaskListener() {
				@Override
				public void onPreExecuteConcluded() {
				}
				@Override
				public void onPostExecuteConcluded(String result) {
					try {
						JSONObject res = new JSONObject(result);
						res.getBoolean("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
		} else {
			Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Exercises the app's background paths under Robolectric against the backend that AppTest
 * provides. These paths are the renewal of an expired Authorization header, local broadcasts for
 * push messages and push registration, AlarmReceiver replaying a JSON payload as an appliance
 * switch or a scene activation, and ScheduleService's one-shot and weekly alarms. Each test logs
 * in or opens a screen, drives the app by a broadcast or a direct service call, and calls settle()
 * before asserting. It then checks the requests the backend recorded and the backend state they
 * changed.
 */
package com.zenrerex.nuovosmarthome;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrerex.nuovosmarthome.Activity.CameraGridActivity;
import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.Service.AlarmReceiver;
import com.zenrerex.nuovosmarthome.Service.NotifyService;
import com.zenrerex.nuovosmarthome.Service.ScheduleService;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTest {

    @Test
    public void anExpiredTokenIsRenewedAndTheScreenReopened() {
        logIn();
        // Stores an Authorization value the backend never issued, so the first camera fetch is
        // refused and the renewal path has to run.
        st.postStorage("iotAuthorization", "Token expired");
        CameraGridActivity cameras = open(CameraGridActivity.class);

        // The first fetch must carry the bad value exactly as stored, which shows the header is
        // read from storage.
        assertEquals("Token expired", request("/api/camera/get_camera/").getHeader("Authorization"));
        RecordedRequest renew = request("/api/mirror/get_auth_token/");
        // Renewal is keyed by the user's email in the query string; the token stored afterwards,
        // minus its "Token " prefix, must be one the backend holds.
        assertTrue(renew.getPath().endsWith("?email=" + Backend.USER_EMAIL));
        assertTrue(backend.tokens.containsKey(token().substring("Token ".length())));
        // After renewal the refused screen finishes and a fresh CameraGridActivity starts; its
        // fetch uses the new token and fills the grid with the backend's one camera.
        assertTrue(cameras.isFinishing());
        CameraGridActivity reopened = openNext(CameraGridActivity.class);
        assertEquals(token(), request("/api/camera/get_camera/").getHeader("Authorization"));
        assertEquals(1, ((GridView) reopened.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void aPushMessageIsShownOnTheOpenScreen() {
        open(LoginActivity.class);
        // The app listens for the local action pushNotification and shows the message extra as a
        // toast prefixed with "Push notification: ".
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification").putExtra("message", "Door opened"));
        settle();
        assertEquals("Push notification: Door opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeSendsTheStoredRegIdAndSubscribesWhenRegistrationCompletes() throws Exception {
        logIn();
        // commit() writes the regId before HomeActivity opens, and Home sends it inside
        // name_imei_map on startup.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("regId", "reg-123").commit();
        open(HomeActivity.class);
        JSONObject sent = body(request("/api/iot/update_user/"));
        assertEquals("reg-123", sent.getJSONObject("name_imei_map").getString("reg_id"));
        assertEquals("reg-123", backend.user(Backend.USER_EMAIL).regId);

        // Counting first lets the last check prove that registrationComplete causes exactly one
        // more request besides the subscription to the global topic.
        int before = backend.requests().size();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("registrationComplete"));
        settle();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("global"));
        assertEquals(before + 1, backend.requests().size());
    }

    /**
     * Delivers a payload the way a fired alarm does: an explicit broadcast to AlarmReceiver with
     * the JSON as the string extra json_payload, followed by settle() so the receiver's follow-up
     * work completes.
     */
    private void alarm(JSONObject payload) {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("json_payload", payload.toString()));
        settle();
    }

    @Test
    public void theAlarmReceiverStartsTheServiceAndSwitchesTheAppliance() throws Exception {
        logIn();
        // current_value 0 is the value the light must end with, read back from the backend by the
        // last assertion.
        alarm(new JSONObject().put("type", "appliance").put("sk", Backend.LIGHT_SK).put("current_value", 0));
        // The receiver hands its work to NotifyService, so that must be the next started service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, NotifyService.class), service.getComponent());
        RecordedRequest sent = request("/api/iot/update_device/");
        assertEquals("POST", sent.getMethod());
        assertEquals(token(), sent.getHeader("Authorization"));
        assertEquals(0, Backend.find(backend.appliances, Backend.LIGHT_SK).currentValue);
    }

    @Test
    public void theAlarmReceiverActivatesAScene() throws Exception {
        logIn();
        // scene_status 9 must reach the backend: activate_scene is called with true in its path
        // and the scene then holds 9.
        alarm(new JSONObject().put("type", "scene").put("scene_sk", Backend.SCENE_SK).put("scene_status", 9));
        request("/api/iot/activate_scene/" + Backend.SCENE_SK + "/true/");
        assertEquals(9, Backend.find(backend.scenes, Backend.SCENE_SK).currentValue);
    }

    @Test
    public void theScheduleServiceSetsAnAlarmOnceOrWeeklyThatNotifies() throws Exception {
        // The service is only created, never started; setAlarm is called on the instance directly.
        ScheduleService service = Robolectric.buildService(ScheduleService.class).create().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar at = Calendar.getInstance();
        // One hour ahead keeps the trigger time in the future.
        at.add(Calendar.HOUR, 1);
        JSONObject payload = new JSONObject().put("type", "appliance").put("sk", Backend.LIGHT_SK);

        service.setAlarm(at, false, payload);
        // getNextScheduledAlarm removes the alarm it returns, while peekNextScheduledAlarm below
        // leaves the weekly one scheduled.
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, once.type);
        assertEquals(at.getTimeInMillis(), once.triggerAtTime);
        assertEquals(0, once.interval);

        service.setAlarm(at, true, payload);
        ShadowAlarmManager.ScheduledAlarm weekly = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, weekly.type);
        // Seven times INTERVAL_DAY, 604,800,000 ms, marks the weekly alarm; the one-shot alarm
        // above has interval 0.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.interval);

        // The PendingIntent's saved Intent carries the payload unchanged, and that same Intent is
        // later fed to NotifyService.
        Intent fired = shadowOf((PendingIntent) weekly.operation).getSavedIntent();
        assertEquals(payload.toString(), fired.getStringExtra("json_payload"));
        JSONObject scene = new JSONObject().put("type", "scene").put("scene_sk", Backend.SCENE_SK);
        service.setAlarm(Calendar.getInstance(), false, scene);
        // Two alarms remain, the weekly one left by peek plus the scene alarm, so scheduling the
        // scene did not replace the appliance alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(scene.toString(), shadowOf((PendingIntent) alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("json_payload"));
        // startCommand(0, 1) passes flags 0 and start id 1; the service answers with a toast that
        // begins "Your notification time is upon us".
        Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your notification time is upon us"));
    }
}

/*
 * Covers scenes: the list in SceneMainActivity, a tap that shows a scene's appliances, and a swipe
 * that edits or schedules a scene. It also covers creating a scene and how the scene screens
 * behave when devices fail to load or the network is off. Creating starts at the FAB's name
 * dialog, which stores mood_name and isForCreateScene and starts AddProperty. The room screen then
 * starts SceneActivity with the room's sk, and its submit posts create_scene with the ticked
 * appliances. SceneEditActivity loads get_all_devices_scene and PUTs only the appliances still
 * ticked, and both screens keep their rows in their adapter's static listData, which the offline
 * test reads directly.
 */
package com.zenrerex.nuovosmarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenrerex.nuovosmarthome.Activity.AddProperty;
import com.zenrerex.nuovosmarthome.Activity.AddRoomActivity;
import com.zenrerex.nuovosmarthome.Activity.AlarmActivity;
import com.zenrerex.nuovosmarthome.Activity.IndividualSceneItems;
import com.zenrerex.nuovosmarthome.Activity.SceneActivity;
import com.zenrerex.nuovosmarthome.Activity.SceneEditActivity;
import com.zenrerex.nuovosmarthome.Activity.SceneMainActivity;
import com.zenrerex.nuovosmarthome.Adapter.SceneAdapter;
import com.zenrerex.nuovosmarthome.Adapter.SceneEditAdapter;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SceneTest extends AppTest {

    /**
     * Logs in and opens the scene list.
     */
    private SceneMainActivity scenes() {
        logIn();
        return open(SceneMainActivity.class);
    }

    /** Swipes the row that shows this text to the left and taps its menu item at this index. */
    static void swipeAndTap(SwipeMenuListView list, String text, int index) {
        View row = row(list, text);
        // The swipe runs at the row's vertical centre, from 10 px inside the right edge to 10 px
        // from the left, over 100 ms, which opens that row's swipe menu.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // The main looper is idled so the menu opens; the row is then looked up again and child 1
        // + index is tapped, so index 0 is the child after the row's first.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) row(list, text)).getChildAt(1 + index).performClick();
    }

    @Test
    public void scenesAreListedAndATapShowsTheScenesAppliances() {
        SceneMainActivity main = scenes();
        ListView list = main.findViewById(R.id.listView);
        View row = row(list, Backend.SCENE_NAME);
        // The static map filled by the list screen holds both of the scene's appliances under its
        // sk.
        assertEquals(2, SceneMainActivity.hashMapSceneApplianceList.get(Backend.SCENE_SK).length());

        // A row tap starts IndividualSceneItems with the scene's sk, and that screen then lists
        // the light and the lamp.
        list.performItemClick(row, 0, 0);
        Intent items = nextStarted(IndividualSceneItems.class);
        assertEquals(Backend.SCENE_SK, items.getStringExtra("sk"));
        IndividualSceneItems screen = open(IndividualSceneItems.class, items);
        ListView appliances = screen.findViewById(R.id.listView);
        assertNotNull(find(appliances, Backend.LIGHT_NAME));
        assertNotNull(find(appliances, Backend.LAMP_NAME));
    }

    @Test
    public void aSwipedSceneIsEditedOrScheduled() throws Exception {
        SceneMainActivity main = scenes();
        SwipeMenuListView list = main.findViewById(R.id.listView);
        // Menu item 0 edits the scene; item 1, used further down, schedules it.
        swipeAndTap(list, Backend.SCENE_NAME, 0);
        Intent editIntent = nextStarted(SceneEditActivity.class);
        assertEquals(Backend.SCENE_NAME, editIntent.getStringExtra("name"));
        SceneEditActivity edit = open(SceneEditActivity.class, editIntent);
        assertTrue(request("/api/iot/get_all_devices_scene/" + Backend.SCENE_SK + "/").getMethod().equals("GET"));
        ListView devices = edit.findViewById(R.id.listView);
        ((CheckBox) row(devices, Backend.LAMP_NAME).findViewById(R.id.cb)).setChecked(false);
        // With the lamp unticked, the update carries one appliance, the light, and the backend's
        // scene shrinks to one value.
        click(edit.findViewById(R.id.btn_submit));

        RecordedRequest put = request("/api/iot/update_scene/" + Backend.SCENE_SK + "/");
        assertEquals("PUT", put.getMethod());
        JSONArray sent = body(put).getJSONArray("appliances");
        assertEquals(1, sent.length());
        assertEquals(Backend.LIGHT_SK, sent.getJSONObject(0).getString("sk"));
        assertEquals(1, Backend.find(backend.scenes, Backend.SCENE_SK).values.size());
        nextStarted(SceneMainActivity.class);

        swipeAndTap(list, Backend.SCENE_NAME, 1);
        // Scheduling starts AlarmActivity with type scene plus the scene's sk and name, the same
        // type and sk keys that AlarmReceiver payloads use.
        Intent alarm = nextStarted(AlarmActivity.class);
        assertEquals("scene", alarm.getStringExtra("type"));
        assertEquals(Backend.SCENE_SK, alarm.getStringExtra("scene_sk"));
        assertEquals(Backend.SCENE_NAME, alarm.getStringExtra("scene_name"));
    }

    @Test
    public void aNewSceneIsMadeFromTheTickedAppliancesOfAPickedRoom() throws Exception {
        SceneMainActivity main = scenes();
        click(main.findViewById(R.id.fab));
        Dialog name = dialog();
        type(name.findViewById(R.id.username), "Morning");
        click(name.findViewById(R.id.btn_submit));
        // With isForCreateScene stored as true, the room screen's submit starts SceneActivity with
        // the room's sk.
        assertEquals("Morning", st.getStorage("mood_name"));
        assertEquals("true", st.getStorage("isForCreateScene"));
        nextStarted(AddProperty.class);

        AddRoomActivity room = open(AddRoomActivity.class, new Intent(app, AddRoomActivity.class).putExtra("sk", Backend.PROPERTY_SK));
        click(room.findViewById(R.id.btn_submit));
        Intent sceneIntent = nextStarted(SceneActivity.class);
        assertEquals(Backend.ROOM_SK, sceneIntent.getStringExtra("room_sk"));
        SceneActivity scene = open(SceneActivity.class, sceneIntent);
        assertTrue(request("/api/iot/get_device/").getPath().endsWith("room_sk=" + Backend.ROOM_SK));
        ((CheckBox) row((ListView) scene.findViewById(R.id.listView), Backend.LIGHT_NAME).findViewById(R.id.cb)).setChecked(true);
        click(scene.findViewById(R.id.btn_submit));

        // The body holds the stored name, the room's sk and just the one ticked appliance, sent
        // with current_value 9.
        JSONObject sent = body(request("/api/iot/create_scene/"));
        assertEquals("Morning", sent.getString("name"));
        assertEquals(Backend.ROOM_SK, sent.getString("room_sk"));
        assertEquals(1, sent.getJSONArray("appliances").length());
        assertEquals(9, sent.getJSONArray("appliances").getJSONObject(0).getInt("current_value"));
        nextStarted(SceneMainActivity.class);
        // The new scene is appended to the end of the backend's list.
        assertEquals("Morning", backend.scenes.get(backend.scenes.size() - 1).name);
    }

    /**
     * Opens either scene screen with room_sk, sk and name all set, so the same helper serves
     * SceneActivity and SceneEditActivity.
     */
    private <T extends android.app.Activity> T sceneScreen(Class<T> screen) {
        logIn();
        return open(screen, new Intent(app, screen).putExtra("room_sk", Backend.ROOM_SK)
                .putExtra("sk", Backend.SCENE_SK).putExtra("name", Backend.SCENE_NAME));
    }

    @Test
    public void aSceneScreenWhoseDevicesDidNotLoadSaysSoAndSendsNothing() {
        // brokenOp makes the backend fail that one operation; a screen whose device list failed
        // must send nothing on submit.
        backend.brokenOp = "get_device";
        click(sceneScreen(SceneActivity.class).findViewById(R.id.btn_submit));
        backend.brokenOp = "get_all_devices_scene";
        // Resetting toasts first ensures that the Please Try Again read next comes from the edit
        // screen's failed load.
        ShadowToast.reset();
        SceneEditActivity edit = sceneScreen(SceneEditActivity.class);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.btn_submit));
        // Both operation names are checked, since either screen could have sent its own call.
        assertFalse(requested("update_scene") || requested("create_scene"));
    }

    @Test
    public void offlineSwitchesAndDimsStillChangeTheSceneBeingMadeOrEdited() {
        // Both screens are opened while online so their lists load, and the network goes off only
        // before the rows are changed.
        ListView made = sceneScreen(SceneActivity.class).findViewById(R.id.listView);
        ListView edited = open(SceneEditActivity.class, new Intent(app, SceneEditActivity.class).putExtra("sk", Backend.SCENE_SK)).findViewById(R.id.listView);
        goOffline();
        ((ToggleButton) row(made, Backend.LIGHT_NAME).findViewById(R.id.toggle)).setChecked(false);
        ((SeekBar) row(made, Backend.LAMP_NAME).findViewById(R.id.rangeSeekbar3)).setProgress(7);
        // The rows of the scene being made change with no request: the light toggled off reads 0
        // and the lamp takes the seek value 7.
        assertEquals(0, SceneAdapter.listData.get(0).getCurrentValue());
        assertEquals(7, SceneAdapter.listData.get(1).getCurrentValue());

        ShadowToast.reset();
        ((ToggleButton) row(edited, Backend.LIGHT_NAME).findViewById(R.id.toggle)).setChecked(true);
        ((SeekBar) row(edited, Backend.LAMP_NAME).findViewById(R.id.rangeSeekbar3)).setProgress(7);
        // The edit screen's list is separate: the light toggled on reads 9 and the lamp 7, and
        // only one toast is shown since the reset.
        assertEquals(9, SceneEditAdapter.listData.get(0).getCurrentValue());
        assertEquals(7, SceneEditAdapter.listData.get(1).getCurrentValue());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

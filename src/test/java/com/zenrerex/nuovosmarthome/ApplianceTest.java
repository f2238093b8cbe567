/*
 * Drives the home screen's appliance list. It checks switching and dimming, the undo when the
 * backend refuses a change, the offline check, the popup's edit, delete and schedule actions,
 * saving a room as a scene, and replacing an appliance image with an icon. Each test reads the
 * request the app sent (path, headers, JSON) and then the backend's appliance or scene lists, so
 * both ends of every action are checked.
 */
package com.zenrerex.nuovosmarthome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.Activity.AlarmActivity;
import com.zenrerex.nuovosmarthome.Activity.EditImageActivity;
import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.IconActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplianceTest extends AppTest {
    private HomeActivity home;

    /**
     * Logs in, opens the home screen and keeps it in home for later lookups, then returns the list
     * row showing that name, whether a room header or an appliance row.
     */
    private View applianceRow(String name) {
        logIn();
        home = open(HomeActivity.class);
        return row((ExpandableListView) home.findViewById(R.id.listView), name);
    }

    private Backend.Appliance appliance(String sk) {
        return Backend.find(backend.appliances, sk);
    }

    @Test
    public void switchingAndDimmingSendTheNewValue() throws Exception {
        // The light starts on; the first click sends 0, and after the second click the backend
        // holds 9.
        ToggleButton toggle = applianceRow(Backend.LIGHT_NAME).findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        click(toggle);
        RecordedRequest sent = request("/api/iot/update_device/" + Backend.LIGHT_SK + "/");
        assertEquals(token(), sent.getHeader("Authorization"));
        assertEquals(0, body(sent).getInt("current_value"));
        assertEquals(0, appliance(Backend.LIGHT_SK).currentValue);
        click(toggle);
        assertEquals(9, appliance(Backend.LIGHT_SK).currentValue);

        SeekBar dimmer = row((ExpandableListView) home.findViewById(R.id.listView), Backend.LAMP_NAME).findViewById(R.id.rangeSeekbar3);
        assertEquals(5, dimmer.getProgress());
        // setProgress alone sends nothing, because the request goes out from onStopTrackingTouch,
        // so the test calls that listener by hand and then settles.
        dimmer.setProgress(7);
        shadowOf(dimmer).getOnSeekBarChangeListener().onStopTrackingTouch(dimmer);
        settle();
        JSONObject dimmed = body(request("/api/iot/update_device/" + Backend.LAMP_SK + "/"));
        assertEquals("DMR", dimmed.getString("device_type"));
        assertEquals(7, dimmed.getInt("current_value"));
        assertEquals(7, appliance(Backend.LAMP_SK).currentValue);
    }

    /**
     * The 800dp-tall screen gives the list room to create both dimmer rows, which row() needs
     * because it only searches created children.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void aRefusedSwitchOrDimPutsTheControlBackAndTheNextTapIsSent() {
        Backend.Appliance light = appliance(Backend.LIGHT_SK), lamp = appliance(Backend.LAMP_SK);
        // A second dimmer with level 3 joins the lamp's room, so each dimmer row must show its own
        // level.
        backend.addAppliance(Backend.find(backend.rooms, lamp.roomSk), Backend.HUB_ID, Backend.DEVICE_ID, "DMR", "Desk Lamp", null).currentValue = 3;
        ToggleButton toggle = applianceRow(Backend.LIGHT_NAME).findViewById(R.id.toggle);
        // With the light gone from the backend the update is refused and the toggle must go back
        // to checked; once the light is restored, the next tap must still be sent.
        backend.appliances.remove(light);
        click(toggle);
        assertEquals("Appliance not found", ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isChecked());
        backend.appliances.add(light);
        click(toggle);
        assertEquals(0, light.currentValue);

        ExpandableListView list = home.findViewById(R.id.listView);
        assertEquals(3, ((SeekBar) row(list, "Desk Lamp").findViewById(R.id.rangeSeekbar3)).getProgress());
        SeekBar dimmer = row(list, Backend.LAMP_NAME).findViewById(R.id.rangeSeekbar3);
        backend.appliances.remove(lamp);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(dimmer).getOnSeekBarChangeListener();
        // The whole start, move and stop sequence is replayed, and after the refusal the bar must
        // return to 5, its level before the drag.
        drag.onStartTrackingTouch(dimmer);
        dimmer.setProgress(9);
        drag.onStopTrackingTouch(dimmer);
        settle();
        assertEquals("Appliance not found", ShadowToast.getTextOfLatestToast());
        assertEquals(5, dimmer.getProgress());
    }

    @Test
    public void offlineSwitchSendsNothing() {
        ToggleButton toggle = applianceRow(Backend.LIGHT_NAME).findViewById(R.id.toggle);
        int before = backend.requests().size();
        // Going offline only after the screen has loaded means any request counted after this
        // point could only come from the click.
        goOffline();
        click(toggle);
        assertEquals("Please Check Your Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.requests().size());
    }

    @Test
    public void theAppliancePopupEditsTheAppliance() throws Exception {
        click(applianceRow(Backend.LAMP_NAME).findViewById(R.id.relative_layout_popup));
        click(dialog().findViewById(R.id.btn_Edit));
        // The edit dialog shows after a short delay, so the looper is advanced 200 ms before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog edit = dialog();
        assertEquals(Backend.LAMP_NAME, text(edit.findViewById(R.id.name)));
        Spinner types = edit.findViewById(R.id.spinnerCustom);
        // A DMR appliance must appear as "Dimmer" in the type spinner.
        assertEquals("Dimmer", types.getSelectedItem());
        type(edit.findViewById(R.id.name), "Reading Lamp");
        click(edit.findViewById(R.id.btn_submit));

        JSONObject sent = body(request("/api/iot/update_device/" + Backend.LAMP_SK + "/"));
        assertEquals("Reading Lamp", sent.getString("name"));
        assertEquals("DMR", sent.getString("device_type"));
        assertEquals("Reading Lamp", appliance(Backend.LAMP_SK).name);
        // After saving, the home screen finishes and starts a fresh HomeActivity.
        assertTrue(home.isFinishing());
        nextStarted(HomeActivity.class);
    }

    @Test
    public void theAppliancePopupDeletesTheAppliance() {
        click(applianceRow(Backend.LAMP_NAME).findViewById(R.id.relative_layout_popup));
        click(dialog().findViewById(R.id.btn_delete));
        // In this confirmation the negative button is the one that confirms the delete.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        RecordedRequest sent = request("/api/iot/remove_device/" + Backend.LAMP_SK + "/");
        assertEquals("DELETE", sent.getMethod());
        assertNull(appliance(Backend.LAMP_SK));
        nextStarted(HomeActivity.class);
    }

    @Test
    public void aBrokenReplyToAnEditOrDeleteClosesTheProgressAndSaysSo() {
        View lamp = applianceRow(Backend.LAMP_NAME);
        click(lamp.findViewById(R.id.relative_layout_popup));
        click(dialog().findViewById(R.id.btn_Edit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The break is set only after the edit dialog is open, so only the submit's update_device
        // call fails; in both cases the progress dialog must close and the toast must appear.
        backend.brokenOp = "update_device";
        click(dialog().findViewById(R.id.btn_submit));
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());

        click(lamp.findViewById(R.id.relative_layout_popup));
        click(dialog().findViewById(R.id.btn_delete));
        backend.brokenOp = "remove_device";
        // Resetting the toasts stops the second assertion from passing on the first toast.
        ShadowToast.reset();
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void theAppliancePopupSchedulesTheAppliance() {
        click(applianceRow(Backend.LAMP_NAME).findViewById(R.id.relative_layout_popup));
        click(dialog().findViewById(R.id.btn_schedule));
        Intent alarm = nextStarted(AlarmActivity.class);
        assertEquals("appliance", alarm.getStringExtra("type"));
        assertEquals(Backend.LAMP_SK, alarm.getStringExtra("appliance_sk"));
        assertEquals("DMR", alarm.getStringExtra("device_type"));
        // The intent carries the appliance's sk, type and level; 5 is the lamp's level, the same
        // one its dimmer shows in the first test.
        assertEquals(5, alarm.getIntExtra("current_value", 0));
    }

    @Test
    public void theRoomHeaderSavesTheRoomAsAScene() throws Exception {
        // Clicking the room header asks whether to save the room as a scene; the negative button
        // goes on to the name dialog.
        click(applianceRow(Backend.ROOM_NAME).findViewById(R.id.lblListHeader));
        AlertDialog ask = (AlertDialog) dialog();
        click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        Dialog name = dialog();
        type(name.findViewById(R.id.username), "Evening");
        click(name.findViewById(R.id.btn_submit));

        JSONObject sent = body(request("/api/iot/create_home_scene/"));
        assertEquals(Backend.ROOM_SK, sent.getString("room_sk"));
        assertEquals("Evening", sent.getString("name"));
        assertEquals("successfully Created", ShadowToast.getTextOfLatestToast());
        // The new scene is expected last in backend.scenes.
        assertEquals("Evening", backend.scenes.get(backend.scenes.size() - 1).name);
    }

    @Test
    public void theApplianceImageIsReplacedByAnIcon() throws Exception {
        click(applianceRow(Backend.LIGHT_NAME).findViewById(R.id.list_image));
        click(dialog().findViewById(R.id.fullimage));
        Intent editIntent = nextStarted(EditImageActivity.class);
        assertEquals(Backend.LIGHT_SK, editIntent.getStringExtra("sk"));
        // The image reaches the edit screen through the static byteArray field, not through the
        // intent.
        assertNotNull(EditImageActivity.byteArray);
        EditImageActivity edit = open(EditImageActivity.class, editIntent);

        click(edit.findViewById(R.id.btn_icons));
        IconActivity icons = openNext(IconActivity.class);
        GridView grid = icons.findViewById(R.id.gridview);
        assertEquals(backend.icons.size(), grid.getAdapter().getCount());
        // Clicking the second icon puts its URL in the result intent and finishes IconActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(icons.isFinishing());
        Intent picked = shadowOf(icons).getResultIntent();
        assertEquals(backend.icons.get(1), picked.getStringExtra("image"));

        // Robolectric does not pass results between activities, so IconActivity's result is handed
        // to the edit screen by hand, together with the intent the edit screen started.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, picked);
        click(edit.findViewById(R.id.btn_submit));
        assertEquals(backend.icons.get(1), body(request("/api/iot/update_device/" + Backend.LIGHT_SK + "/")).getString("image_url"));
        assertEquals(backend.icons.get(1), appliance(Backend.LIGHT_SK).imageUrl);
        nextStarted(HomeActivity.class);
    }
}

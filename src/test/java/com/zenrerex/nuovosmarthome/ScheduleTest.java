/*
 * Drives the schedule screens against the in-memory Backend. Each test seeds Backend.Schedule
 * records through schedule(), logs in and opens GetScheduleActivity, EditScheduleActivity or
 * AlarmActivity, and acts on their views. It then checks both the request the app sent (path,
 * method and JSON body) and the backend state that request changed. Every seeded schedule runs
 * 7:30 to 8:0 with current_value 9, so the time and value assertions trace back to schedule().
 * Tests that need a failing call set backend.brokenOp before the click and clear it afterwards,
 * because every request to that op gets a 502 while it is set.
 */
package com.zenrerex.nuovosmarthome;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.Activity.AlarmActivity;
import com.zenrerex.nuovosmarthome.Activity.EditScheduleActivity;
import com.zenrerex.nuovosmarthome.Activity.GetScheduleActivity;
import com.zenrerex.nuovosmarthome.Adapter.GetScheduleAppliancesAdapter;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScheduleTest extends AppTest {

    /**
     * Adds the schedule straight to backend.schedules instead of calling set_schedule. No request
     * is logged, and the sk is the one given rather than one from the backend's "sch" counter.
     * repeat follows whether any days were passed: schedule(..., "Monday") repeats, while
     * schedule(...) with no days does not and keeps an empty repeatDays.
     */
    private Backend.Schedule schedule(String sk, String entityType, String entitySk, String... days) {
        Backend.Schedule schedule = new Backend.Schedule();
        schedule.sk = sk;
        schedule.entityType = entityType;
        schedule.entitySk = entitySk;
        schedule.startTime = "7:30";
        // The minutes are not zero-padded, the same form the app itself sends (the "8:5" end time
        // checked in aNewApplianceScheduleIsSetWithTimesAndRepeatDays).
        schedule.endTime = "8:0";
        schedule.currentValue = 9;
        schedule.repeat = days.length > 0;
        schedule.repeatDays.addAll(Arrays.asList(days));
        backend.schedules.add(schedule);
        return schedule;
    }

    /**
     * Logging in comes first because get_schedule is not in the backend's PUBLIC set, so a call
     * without a token gets a 403.
     */
    private GetScheduleActivity schedules(boolean isScene) {
        logIn();
        return open(GetScheduleActivity.class, new Intent(app, GetScheduleActivity.class).putExtra("isScene", isScene));
    }

    /**
     * Finds the row carrying this name inside the expandable list, whose groups are the rooms that
     * get_schedule's scheduleGroups returns.
     */
    private View scheduleRow(GetScheduleActivity screen, String name) {
        return row((ExpandableListView) screen.findViewById(R.id.list_view), name);
    }

    @Test
    public void applianceSchedulesShowTimeNameAndRepeatDaysAndSwitchOnAndOff() {
        // Seeded for Monday and Wednesday, so the row should show the start time and the days
        // shortened to "Mon Wed".
        Backend.Schedule schedule = schedule("sch-a", "appliance", Backend.LIGHT_SK, "Monday", "Wednesday");
        GetScheduleActivity screen = schedules(false);
        View row = scheduleRow(screen, Backend.LIGHT_NAME);
        assertNotNull(find(row, "7:30"));
        assertNotNull(find(row, "Mon Wed"));
        // The room name must appear as a group header, because the backend groups schedules by the
        // room of their target.
        assertNotNull(find(screen.findViewById(R.id.list_view), Backend.ROOM_NAME));

        ToggleButton active = row.findViewById(R.id.toggle);
        assertTrue(active.isChecked());
        click(active);
        // activate_schedule takes the new state from the last path segment ("false" here), and
        // flag() accepts only "true" or "false". The assertFalse on the seeded object below
        // confirms the backend applied it.
        RecordedRequest off = request("/api/iot/activate_schedule/sch-a/false/");
        assertEquals("PUT", off.getMethod());
        assertEquals(token(), off.getHeader("Authorization"));
        assertFalse(schedule.active);
        ExpandableListView list = screen.findViewById(R.id.list_view);
        // Collapsing and re-expanding the group makes the list lay out its row again, so the
        // toggle is looked up afresh before its state is checked.
        list.collapseGroup(0);
        list.expandGroup(0);
        settle();
        active = scheduleRow(screen, Backend.LIGHT_NAME).findViewById(R.id.toggle);
        assertFalse(active.isChecked());
        click(active);
        request("/api/iot/activate_schedule/sch-a/true/");
        assertTrue(schedule.active);
        assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRepeatDayLabelSaysEveryDayForAllSevenAndNothingWithoutRepeat() {
        // All seven days give the "Every day" label. sch-b, seeded with no days, has repeat false,
        // and its day field must stay empty.
        schedule("sch-a", "appliance", Backend.LIGHT_SK, "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        schedule("sch-b", "appliance", Backend.LAMP_SK);
        GetScheduleActivity screen = schedules(false);
        assertNotNull(find(scheduleRow(screen, Backend.LIGHT_NAME), "Every day"));
        assertEquals("", text(scheduleRow(screen, Backend.LAMP_NAME).findViewById(R.id.day)));
    }

    @Test
    public void aScheduleIsEditedOnTheScheduleScreen() throws Exception {
        Backend.Schedule schedule = schedule("sch-a", "appliance", Backend.LIGHT_SK, "Monday", "Wednesday");
        GetScheduleActivity screen = schedules(false);
        // Tapping the row opens a dialog whose Edit button starts EditScheduleActivity with the
        // schedule's sk as the "sk" extra.
        click(scheduleRow(screen, Backend.LIGHT_NAME).findViewById(R.id.parent_relative_layout));
        click(dialog().findViewById(R.id.btn_Edit));
        Intent editIntent = nextStarted(EditScheduleActivity.class);
        assertEquals("sch-a", editIntent.getStringExtra("sk"));

        // Opened with the intent the list screen built, so the edit screen loads sch-a from the
        // backend.
        EditScheduleActivity edit = open(EditScheduleActivity.class, editIntent);
        assertEquals("7:30", text(edit.findViewById(R.id.start_time)));
        assertEquals(Backend.LIGHT_NAME, text(edit.findViewById(R.id.name)));
        assertTrue(((CheckBox) edit.findViewById(R.id.chk_repeat)).isChecked());
        ListView days = edit.findViewById(R.id.list);
        // Day positions count from Sunday at 0, so positions 1 and 3 are the seeded Monday and
        // Wednesday.
        assertTrue(days.isItemChecked(1));
        assertTrue(days.isItemChecked(3));
        // Clicking position 1 unticks Monday and leaves only Wednesday, which the assertion on
        // repeatDays checks after the save.
        days.performItemClick(null, 1, 1);
        // Switching the toggle off makes the app send current_value 0 in place of the seeded 9.
        click(edit.findViewById(R.id.toggle));
        click(edit.findViewById(R.id.btn_ok));

        RecordedRequest put = request("/api/iot/update_schedule/sch-a/");
        assertEquals("PUT", put.getMethod());
        JSONObject sent = body(put);
        assertEquals(Backend.LIGHT_SK, sent.getString("entity_sk"));
        assertEquals(0, sent.getInt("current_value"));
        // The backend's update() accepts repeat_days as a JSON array or as one comma-joined string
        // and trims each day, so this holds for either form the app sends.
        assertEquals(Arrays.asList("Wednesday"), schedule.repeatDays);
        // After saving, the app returns to the appliance tab. The default of true makes a missing
        // isScene extra fail the check.
        assertFalse(nextStarted(GetScheduleActivity.class).getBooleanExtra("isScene", true));
    }

    @Test
    public void aScheduleIsDeleted() {
        schedule("sch-a", "appliance", Backend.LIGHT_SK);
        GetScheduleActivity screen = schedules(false);
        // The first delete gets a 502 with a body that is not JSON, so the schedule survives the
        // first pass of the loop.
        backend.brokenOp = "delete_schedule";
        for (int i = 0; i < 2; i++) { // a failed delete, then one that works
            click(scheduleRow(screen, Backend.LIGHT_NAME).findViewById(R.id.parent_relative_layout));
            click(dialog().findViewById(R.id.btn_delete));
            // In this confirmation dialog the negative button is the one that goes ahead with the
            // delete.
            click(((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
            // Whether the call fails or succeeds, the latest dialog must be closed afterwards.
            assertFalse(dialog().isShowing());
            // Clearing brokenOp after the first pass lets the second delete through.
            backend.brokenOp = null;
        }
        assertEquals("DELETE", request("/api/iot/delete_schedule/sch-a/").getMethod());
        // The schedule is gone from the backend, and the screen refreshes by finishing and
        // starting a fresh GetScheduleActivity.
        assertNull(Backend.find(backend.schedules, "sch-a"));
        assertTrue(screen.isFinishing());
        nextStarted(GetScheduleActivity.class);
    }

    @Test
    public void theScheduleListSwitchesOnAScheduleRepeatingOnSeveralDays() throws Exception {
        schedule("sch-a", "appliance", Backend.LIGHT_SK, "Monday", "Wednesday");
        // Built by hand rather than from a reply, with the days as one ", "-joined string, the
        // form json(Schedule) sends.
        ArrayList<ConfigureDeviceModel> list = new ArrayList<>(Arrays.asList(new ConfigureDeviceModel(Backend.LIGHT_SK,
                Backend.LIGHT_NAME, "7:30", "BTN", 9, "sch-a", false, "7:30", "8:0", true, "Monday, Wednesday", "appliance")));
        // Drives the adapter on its own with a throwaway parent, so its toggle is tested apart
        // from the screen's list.
        View row = new GetScheduleAppliancesAdapter(schedules(false), app, list).getView(0, null, new FrameLayout(app));
        click(row.findViewById(R.id.toggle));
        // This toggle sends update_schedule with an "active" flag in the body, not
        // activate_schedule with the state in the path as the screen's rows do.
        assertTrue(body(request("/api/iot/update_schedule/sch-a/")).getBoolean("active"));
    }

    @Test
    public void theSceneTabListsSceneSchedules() {
        // scheduleGroups files a scene schedule under its scene's room, so the row shows up once
        // the scene tab is selected.
        Backend.Schedule schedule = schedule("sch-s", "scene", Backend.SCENE_SK);
        GetScheduleActivity screen = schedules(false);
        click(screen.findViewById(R.id.btn_scene));
        View row = scheduleRow(screen, Backend.SCENE_NAME);
        assertNotNull(find(row, "7:30"));
        click(row.findViewById(R.id.toggle));
        request("/api/iot/activate_schedule/sch-s/false/");
        assertFalse(schedule.active);
    }

    @Test
    public void withNoScheduleTheEmptyViewShows() {
        // With no schedules seeded, get_schedule returns empty groups, so the empty view replaces
        // the list.
        GetScheduleActivity screen = schedules(false);
        assertEquals("No scheduled found for Appliances", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
    }

    /**
     * Opens the field's TimePickerDialog by clicking it, sets the time and presses OK, so the app
     * receives the time through its own listener.
     */
    private void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewApplianceScheduleIsSetWithTimesAndRepeatDays() throws Exception {
        logIn();
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("type", "appliance")
                .putExtra("appliance_name", Backend.LIGHT_NAME).putExtra("appliance_sk", Backend.LIGHT_SK)
                .putExtra("device_type", "BTN").putExtra("current_value", 9);
        AlarmActivity alarm = open(AlarmActivity.class, intent);
        // The on/off toggle starts checked for an appliance.
        assertTrue(((ToggleButton) alarm.findViewById(R.id.toggle)).isChecked());
        // With set_schedule broken, the backend answers 502 before handle() runs. The first save
        // must close its dialog, show the retry toast and store nothing.
        backend.brokenOp = "set_schedule";
        click(alarm.findViewById(R.id.btn_ok));
        assertFalse(dialog().isShowing());
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        backend.brokenOp = null;
        pickTime(alarm.findViewById(R.id.start_time), 7, 30);
        // 8:05 is expected back as "8:5", without the leading zero on the minutes.
        pickTime(alarm.findViewById(R.id.end_time), 8, 5);
        // Ticking repeat reveals the day list. Positions 1 and 3 are Monday and Wednesday.
        click(alarm.findViewById(R.id.chk_repeat));
        ListView days = alarm.findViewById(R.id.list);
        assertEquals(View.VISIBLE, days.getVisibility());
        days.performItemClick(null, 1, 1);
        days.performItemClick(null, 3, 3);
        click(alarm.findViewById(R.id.btn_ok));

        JSONObject sent = body(request("/api/iot/set_schedule/"));
        assertEquals("appliance", sent.getString("entity_type"));
        assertEquals(Backend.LIGHT_SK, sent.getString("entity_sk"));
        assertEquals("7:30", sent.getString("start_time"));
        assertEquals("8:5", sent.getString("end_time"));
        assertEquals(9, sent.getInt("current_value"));
        // The app sends repeat_days as a JSON array, unlike the single joined string the backend
        // replies with.
        assertEquals("[\"Monday\",\"Wednesday\"]", sent.getJSONArray("repeat_days").toString());
        // Only one schedule exists, because the broken attempt never reached handle().
        assertEquals(1, backend.schedules.size());
        assertFalse(nextStarted(GetScheduleActivity.class).getBooleanExtra("isScene", true));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void aSceneScheduleSendsTheToggleAsNineOrZero() throws Exception {
        logIn();
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("type", "scene")
                .putExtra("scene_name", Backend.SCENE_NAME).putExtra("scene_sk", Backend.SCENE_SK);
        AlarmActivity alarm = open(AlarmActivity.class, intent);
        // The seek bar is hidden for scenes.
        assertEquals(View.GONE, alarm.findViewById(R.id.rangeSeekbar3).getVisibility());
        // Ticking and then unticking repeat leaves no repeat choice, so the body must not carry a
        // "repeat" key.
        click(alarm.findViewById(R.id.chk_repeat));
        click(alarm.findViewById(R.id.btn_ok)); // refused: no start time
        click(alarm.findViewById(R.id.chk_repeat));
        // The scene toggle is never touched, and the value sent for it must be 0.
        pickTime(alarm.findViewById(R.id.start_time), 21, 0);
        click(alarm.findViewById(R.id.btn_ok));
        JSONObject sent = body(request("/api/iot/set_schedule/"));
        assertEquals("scene", sent.getString("entity_type"));
        assertEquals(0, sent.getInt("current_value"));
        assertFalse(sent.has("repeat"));
        // A scene schedule returns to the scene tab, so the default here is false.
        assertTrue(nextStarted(GetScheduleActivity.class).getBooleanExtra("isScene", false));
    }
}

/*
 * Checks HomeActivity after login: the property spinner with its Property placeholder, the
 * expandable device list grouped by room, the drawer header, drawer navigation and the reload menu
 * item. Choosing a property fetches get_device again with that property's sk. A long press on a
 * chosen property loads it with get_property and opens an edit dialog, whose submit PUTs the new
 * name and type and renames the spinner entry. A long press on the placeholder only shows a
 * message, and with no properties Home hides the spinner and offers Add Device.
 */
package com.zenrerex.nuovosmarthome;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.zenrerex.nuovosmarthome.Activity.BlindsActivity;
import com.zenrerex.nuovosmarthome.Activity.CameraGridActivity;
import com.zenrerex.nuovosmarthome.Activity.ContactActivity;
import com.zenrerex.nuovosmarthome.Activity.GetScheduleActivity;
import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.ScanDeviceActivity;
import com.zenrerex.nuovosmarthome.Activity.SceneMainActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Logs in first so HomeActivity's requests carry a token.
     */
    private HomeActivity home() {
        logIn();
        return open(HomeActivity.class);
    }

    @Test
    public void homeListsEveryDeviceByRoomAndFiltersByProperty() {
        HomeActivity home = home();
        Spinner spinner = home.findViewById(R.id.spinnerCustom);
        // Two entries: the fixed placeholder at 0 and the backend's one property at 1.
        assertEquals(2, spinner.getCount());
        assertEquals("Property", spinner.getItemAtPosition(0));
        assertEquals(Backend.PROPERTY_NAME, spinner.getItemAtPosition(1));
        ExpandableListView list = home.findViewById(R.id.listView);
        assertNotNull(find(list, Backend.ROOM_NAME));
        assertNotNull(find(list, Backend.LIGHT_NAME));
        assertNotNull(find(list, Backend.LAMP_NAME));
        assertEquals(token(), request("/api/iot/get_device/").getHeader("Authorization"));

        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(Backend.USER_NAME, text(header.findViewById(R.id.header_name)));
        assertEquals(Backend.USER_EMAIL, text(header.findViewById(R.id.header_email)));

        spinner.setSelection(1);
        settle();
        // Selecting position 1 appends &property_sk with that property's sk to the device query.
        assertTrue(request("/api/iot/get_device/").getPath().endsWith("&property_sk=" + Backend.PROPERTY_SK));
        assertNotNull(find(list, Backend.ROOM_NAME));
    }

    @Test
    public void withNoPropertyHomeOffersToAddADevice() {
        // Clearing properties before login makes Home take its empty branch.
        backend.properties.clear();
        HomeActivity home = home();
        View empty = home.findViewById(R.id.empty);
        assertEquals("Add Device", text(empty));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.spinner_layout).getVisibility());
        click(empty);
        nextStarted(ScanDeviceActivity.class);
        click(home.findViewById(R.id.fab));
        nextStarted(ScanDeviceActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheOptionsItemReloadsHome() {
        HomeActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // items and screens are parallel arrays, so each drawer id must start the screen at the
        // same index.
        int[] items = {R.id.nav_security, R.id.nav_blinds, R.id.nav_scene, R.id.nav_schedule, R.id.nav_setting, R.id.nav_contact};
        Class<?>[] screens = {CameraGridActivity.class, BlindsActivity.class, SceneMainActivity.class, GetScheduleActivity.class,
                Setting.class, ContactActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = nextStarted(screens[i]);
            // The default of true means a missing isScene extra fails this check as well.
            if (screens[i] == GetScheduleActivity.class) {
                assertFalse(started.getBooleanExtra("isScene", true));
            }
        }

        // action_settings does not open settings; it finishes Home and starts a new HomeActivity.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertTrue(home.isFinishing());
        nextStarted(HomeActivity.class);
    }

    @Test
    public void longPressOnAPropertyEditsIt() throws Exception {
        HomeActivity home = home();
        Spinner spinner = home.findViewById(R.id.spinnerCustom);
        spinner.setSelection(1);
        settle();
        // The long press acts on the property selected above and fetches it with get_property
        // using that sk.
        spinner.performLongClick();
        settle();
        assertTrue(request("/api/iot/get_property/").getPath().contains("property_sk=" + Backend.PROPERTY_SK));

        Dialog edit = dialog();
        assertEquals(Backend.PROPERTY_NAME, text(edit.findViewById(R.id.property_name)));
        Spinner types = edit.findViewById(R.id.spinner_property_type);
        // The dialog preselects the backend's type, House, and the loop then picks Office by its
        // label rather than by a fixed index.
        assertEquals("House", types.getSelectedItem());
        for (int i = 0; i < types.getCount(); i++) {
            if ("Office".equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        type(edit.findViewById(R.id.property_name), "Lake House");
        click(edit.findViewById(R.id.btn_submit));

        RecordedRequest put = request("/api/iot/edit_property/" + Backend.PROPERTY_SK + "/");
        assertEquals("PUT", put.getMethod());
        JSONObject sent = body(put);
        assertEquals("Lake House", sent.getString("name"));
        // The chosen label Office is sent upper-cased as OFFICE.
        assertEquals("OFFICE", sent.getString("property_type"));
        // After the PUT the spinner entry itself shows the new name.
        assertEquals("Lake House", spinner.getItemAtPosition(1));
    }

    @Test
    public void longPressOnThePlaceholderAsksForAProperty() {
        HomeActivity home = home();
        // Comparing the request count before and after proves the placeholder's long press makes
        // no call.
        int before = backend.requests().size();
        home.findViewById(R.id.spinnerCustom).performLongClick();
        settle();
        assertEquals("Please choose Property first", niftyMessage());
        assertEquals(before, backend.requests().size());
    }
}

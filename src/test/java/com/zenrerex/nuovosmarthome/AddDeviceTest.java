/*
 * Follows a device through scanning, choosing or creating a property, and choosing or creating a
 * room, then checks the set_device request and the backend's appliance list. Screens are chained
 * with openNext, which fails unless the previous screen started exactly that class. The other
 * tests cover two failures: a property form left without a type list, and a device the backend
 * refuses.
 */
package com.zenrerex.nuovosmarthome;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.zenrerex.nuovosmarthome.Activity.AddProperty;
import com.zenrerex.nuovosmarthome.Activity.AddRoomActivity;
import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.ScanDeviceActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddDeviceTest extends AppTest {

    /**
     * Opens the room screen directly for one property sk, skipping the scan and property screens,
     * so storage must already hold what those screens would have written.
     */
    private AddRoomActivity roomsOf(String propertySk) {
        return open(AddRoomActivity.class, new Intent(app, AddRoomActivity.class).putExtra("sk", propertySk));
    }

    @Test
    public void aDeviceIsAddedToAPickedPropertyAndRoom() throws Exception {
        logIn();
        HomeActivity home = open(HomeActivity.class);
        click(home.findViewById(R.id.fab));
        ScanDeviceActivity scan = openNext(ScanDeviceActivity.class);
        type(scan.findViewById(R.id.code), "DEV-300");
        click(scan.findViewById(R.id.btn_submit));
        // The scan screen leaves the device id, its kind and the scene flag in storage for the
        // screens that follow.
        assertEquals("DEV-300", st.getStorage("device_id"));
        assertEquals("device", st.getStorage("local_device_type"));
        assertEquals("false", st.getStorage("isForCreateScene"));

        AddProperty property = openNext(AddProperty.class);
        Spinner properties = property.findViewById(R.id.spinner_property);
        // The property the backend starts with must sit at position 1, not 0.
        assertEquals(Backend.PROPERTY_NAME, properties.getItemAtPosition(1));
        properties.setSelection(1);
        click(property.findViewById(R.id.btn_submit));
        assertEquals(Backend.PROPERTY_NAME, st.getStorage("temp_property"));

        AddRoomActivity room = openNext(AddRoomActivity.class);
        // The room list is fetched for the chosen property, with its sk passed in the query
        // string.
        assertTrue(request("/api/iot/get_room/").getPath().endsWith("prop_sk=" + Backend.PROPERTY_SK));
        assertEquals(Backend.ROOM_NAME, ((Spinner) room.findViewById(R.id.spinner_room)).getSelectedItem());
        click(room.findViewById(R.id.btn_submit));

        // set_device combines the scanned id, the hub stored by logIn and the selected room, so it
        // shows that what each earlier screen chose was carried through.
        JSONObject sent = body(request("/api/iot/set_device/"));
        assertEquals("DEV-300", sent.getString("device_id"));
        assertEquals(Backend.HUB_ID, sent.getString("hub_id"));
        assertEquals(Backend.ROOM_SK, sent.getString("room_sk"));
        assertEquals("Device successfully Added", ShadowToast.getTextOfLatestToast());
        nextStarted(HomeActivity.class);
        // The backend's own list must now hold an appliance for the new device.
        assertTrue(countAppliancesOf("DEV-300") > 0);
    }

    @Test
    public void aNewPropertyAndRoomAreAddedOnTheWay() throws Exception {
        logIn();
        AddProperty property = open(AddProperty.class);
        click(property.findViewById(R.id.add_more));
        Dialog form = dialog();
        ((Spinner) form.findViewById(R.id.spinner_property_type)).setSelection(2);
        type(form.findViewById(R.id.property_name), "Town Flat");
        type(form.findViewById(R.id.address), "1 High Street");
        type(form.findViewById(R.id.state), "Kent");
        type(form.findViewById(R.id.country), "UK");
        type(form.findViewById(R.id.postal_code), "CT1 1AA");
        click(form.findViewById(R.id.btn_submit));
        JSONObject sent = body(request("/api/iot/set_property/"));
        assertEquals("Town Flat", sent.getString("name"));
        assertEquals("APARTMENT", sent.getString("property_type"));
        // The new property's sk comes back only as the intent extra; finding it in
        // backend.properties with the typed name shows that the server stored it.
        Intent rooms = nextStarted(AddRoomActivity.class);
        String propertySk = rooms.getStringExtra("sk");
        assertEquals("Town Flat", Backend.find(backend.properties, propertySk).name);

        AddRoomActivity room = open(AddRoomActivity.class, rooms);
        // A property with no rooms shows the empty view and hides submit until a room exists.
        assertEquals(View.VISIBLE, room.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.btn_submit).getVisibility());
        click(room.findViewById(R.id.add_more));
        Dialog roomForm = dialog();
        type(roomForm.findViewById(R.id.room_name), "Kitchen");
        click(roomForm.findViewById(R.id.btn_submit));
        // The room is created under the new property, selected at once, and submit comes back into
        // view.
        assertEquals(propertySk, body(request("/api/iot/set_room/")).getString("property_sk"));
        assertEquals("Kitchen", ((Spinner) room.findViewById(R.id.spinner_room)).getSelectedItem());
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void okWithoutAPropertyOrItsTypeAsksForOne() {
        logIn();
        // Breaking get_property_types leaves no type to pick, so the same message appears both
        // with nothing chosen and with every text field filled, and the form stays open.
        backend.brokenOp = "get_property_types";
        AddProperty property = open(AddProperty.class);
        click(property.findViewById(R.id.btn_submit));
        assertEquals("Please select Property First", niftyMessage());
        niftyOk();
        click(property.findViewById(R.id.add_more));
        Dialog form = dialog();
        for (int field : new int[]{R.id.property_name, R.id.address, R.id.state, R.id.country, R.id.postal_code}) {
            type(form.findViewById(field), "Town Flat");
        }
        click(form.findViewById(R.id.btn_submit));
        assertEquals("Please select Property First", niftyMessage());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aRefusedDeviceShowsTheErrorAndGoesBackToScanning() {
        logIn();
        // Storage is filled by hand, as the scan screen would fill it, with a device id the
        // backend already has, so set_device is refused.
        st.postStorage("device_id", Backend.DEVICE_ID);
        st.postStorage("local_device_type", "device");
        AddRoomActivity room = roomsOf(Backend.PROPERTY_SK);
        click(room.findViewById(R.id.btn_submit));
        assertTrue(niftyMessage().length() > 0);
        // After the refusal the device must still have exactly two appliances in the backend, so
        // the failed request added none.
        assertEquals(2, countAppliancesOf(Backend.DEVICE_ID));
        niftyOk();
        // Dismissing the message goes back to the scan screen and closes the room screen.
        nextStarted(ScanDeviceActivity.class);
        assertTrue(room.isFinishing());
    }

    /**
     * Counts across every appliance the backend holds, whatever its room or hub.
     */
    private int countAppliancesOf(String deviceId) {
        int count = 0;
        for (Backend.Appliance appliance : backend.appliances) {
            count += deviceId.equals(appliance.deviceId) ? 1 : 0;
        }
        return count;
    }
}

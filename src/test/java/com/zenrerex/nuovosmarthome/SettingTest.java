/*
 * Covers the settings screens against the in-memory Backend: the Setting screen's links and
 * logout, password reset, renaming and deleting rooms from the swipe menu, editing the property on
 * a long press, and the contact form. Each test logs in, opens one screen and acts on its views.
 * It then checks the request sent (path, method, body and Authorization header) together with the
 * backend or SharedStorage state that request should leave. Validation tests end by checking that
 * backend.requests() is empty, which shows the app refused before calling out.
 */
package com.zenrerex.nuovosmarthome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenrerex.nuovosmarthome.Activity.ContactActivity;
import com.zenrerex.nuovosmarthome.Activity.EditActivity;
import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.Activity.ResetPasswordActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest {

    private Setting setting() {
        logIn();
        return open(Setting.class);
    }

    @Test
    public void settingsOpenRoomsAndResetAndLogOutAfterConfirming() throws Exception {
        Setting setting = setting();
        click(setting.findViewById(R.id.btn_property));
        nextStarted(EditActivity.class);
        click(setting.findViewById(R.id.img_reset));
        nextStarted(ResetPasswordActivity.class);

        // The header is kept before logout, because update_user with logout true removes the token
        // from backend.tokens.
        String session = token();
        click(setting.findViewById(R.id.btn_logout));
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        RecordedRequest logout = request("/api/iot/update_user/");
        assertTrue(body(logout).getBoolean("logout"));
        assertEquals(session, logout.getHeader("Authorization"));
        // The stored header is "Token <token>". Stripping the six-character prefix gives the bare
        // key that backend.tokens is indexed by.
        assertFalse(backend.tokens.containsKey(session.substring("Token ".length())));
        // "-1" is the logged-out status, and StartTest checks that this value sends the splash to
        // the login screen.
        assertEquals("-1", st.getStorage("iot_login_status"));
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        nextStarted(LoginActivity.class);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void resetPasswordChangesItThenLogsOut() throws Exception {
        logIn();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset.findViewById(R.id.old_password), Backend.USER_PASSWORD);
        type(reset.findViewById(R.id.new_password), "secret99");
        type(reset.findViewById(R.id.confirm_password), "secret99");
        click(reset.findViewById(R.id.button_submit));

        JSONObject sent = body(request("/api/iot/reset_password/"));
        // The email must be the logged-in user's, or reset_password's sameUser check refuses the
        // body.
        assertEquals(Backend.USER_EMAIL, sent.getString("email"));
        assertEquals("secret99", backend.user(Backend.USER_EMAIL).password);
        // After a successful reset, the app logs out on its own with a second call, update_user
        // with logout true.
        assertTrue(body(request("/api/iot/update_user/")).getBoolean("logout"));
        assertEquals("-1", st.getStorage("iot_login_status"));
        nextStarted(LoginActivity.class);
    }

    @Test
    public void resetPasswordChecksItsFieldsAndShowsARefusal() {
        logIn();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        // Submitting with every field empty stops at the blank-field toast.
        click(reset.findViewById(R.id.button_submit));
        assertEquals("This Field can not be blank", ShadowToast.getTextOfLatestToast());
        type(reset.findViewById(R.id.old_password), Backend.USER_PASSWORD);
        type(reset.findViewById(R.id.new_password), "secret99");
        type(reset.findViewById(R.id.confirm_password), "secret98");
        click(reset.findViewById(R.id.button_submit));
        assertEquals("Passwords do not match", niftyMessage());
        // A mismatched confirmation is caught in the app, so nothing reaches the backend.
        assertTrue(backend.requests().isEmpty());

        // A wrong old password passes the app's checks, and the backend refuses it with "Old
        // password is incorrect". Only a non-empty message is asserted, and the stored password
        // must stay as seeded.
        type(reset.findViewById(R.id.old_password), "wrong");
        type(reset.findViewById(R.id.confirm_password), "secret99");
        click(reset.findViewById(R.id.button_submit));
        assertTrue(niftyMessage().length() > 0);
        assertEquals(Backend.USER_PASSWORD, backend.user(Backend.USER_EMAIL).password);
        assertNull(nextScreen());
    }

    private EditActivity rooms() {
        logIn();
        return open(EditActivity.class);
    }

    @Test
    public void roomsAreRenamedAndDeletedFromTheirSwipeMenu() throws Exception {
        EditActivity edit = rooms();
        // The spinner shows the seeded property's name.
        assertEquals(Backend.PROPERTY_NAME, ((Spinner) edit.findViewById(R.id.spinnerCustom)).getSelectedItem());
        SwipeMenuListView list = edit.findViewById(R.id.listView);
        // Swipe-menu item 0 renames the room and item 1 deletes it.
        SceneTest.swipeAndTap(list, Backend.ROOM_NAME, 0);
        settle();
        Dialog rename = dialog();
        assertEquals(Backend.ROOM_NAME, text(rename.findViewById(R.id.room_name)));
        type(rename.findViewById(R.id.room_name), "Lounge");
        click(rename.findViewById(R.id.btn_submit));
        // edit_room takes the room's sk as a path segment and the new name in the body.
        RecordedRequest put = request("/api/iot/edit_room/" + Backend.ROOM_SK + "/");
        assertEquals("PUT", put.getMethod());
        assertEquals("Lounge", body(put).getString("name"));
        assertNotNull(find(list, "Lounge"));

        SceneTest.swipeAndTap(list, "Lounge", 1);
        // The count of dialogs shown so far is noted, so the dialog opened by the confirmation
        // (the next index) can be checked as closed afterwards.
        int shown = ShadowDialog.getShownDialogs().size();
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(ShadowDialog.getShownDialogs().get(shown).isShowing());
        assertEquals("DELETE", request("/api/iot/delete_room/" + Backend.ROOM_SK + "/").getMethod());
        // delete_room also removes the room's appliances and scenes, and the list must end empty.
        assertNull(Backend.find(backend.rooms, Backend.ROOM_SK));
        assertEquals(0, ((ListView) list).getAdapter().getCount());
    }

    @Test
    public void aBrokenRoomDeleteClosesTheProgressAndSaysSo() {
        EditActivity edit = rooms();
        SwipeMenuListView list = edit.findViewById(R.id.listView);
        // A 502 with a body that is not JSON must still close the progress dialog and show the
        // retry toast.
        backend.brokenOp = "delete_room";
        SceneTest.swipeAndTap(list, Backend.ROOM_NAME, 1);
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void longPressOnThePropertyEditsIt() throws Exception {
        EditActivity edit = rooms();
        edit.findViewById(R.id.spinnerCustom).performLongClick();
        settle();
        // The property is fetched by sk. get_property falls back to the "sk" query parameter when
        // "property_sk" is absent.
        assertTrue(request("/api/iot/get_property/?name=").getPath().endsWith("&sk=" + Backend.PROPERTY_SK));
        Dialog form = dialog();
        // The type is shown by its label ("House"), looked up from the HOUSE key through
        // get_property_types.
        assertEquals("House", ((Spinner) form.findViewById(R.id.spinner_property_type)).getSelectedItem());
        type(form.findViewById(R.id.postal_code), "TR2 2BB");
        click(form.findViewById(R.id.btn_submit));
        assertEquals("PUT", request("/api/iot/edit_property/" + Backend.PROPERTY_SK + "/").getMethod());
        // edit_property's fill() changes only the fields the body carries, so the new postal code
        // is stored and the other fields keep their values.
        assertEquals("TR2 2BB", Backend.find(backend.properties, Backend.PROPERTY_SK).postalcode);
        assertEquals(Backend.PROPERTY_NAME, st.getStorage("temp_property"));
    }

    @Test
    public void contactUsSendsTheQueryAndClearsTheForm() throws Exception {
        logIn();
        ContactActivity contact = open(ContactActivity.class);
        type(contact.findViewById(R.id.mobile_number), "+441234567890");
        type(contact.findViewById(R.id.query), "The lamp flickers");
        click(contact.findViewById(R.id.btn_submit));

        JSONObject sent = body(request("/api/iot/contact_us/"));
        assertEquals("The lamp flickers", sent.getString("message"));
        assertEquals("+441234567890", sent.getString("phone"));
        // The email and name come from the logged-in user, since the form has no fields for them.
        assertEquals(Backend.USER_EMAIL, sent.getString("email"));
        assertEquals(Backend.USER_NAME, sent.getString("name"));
        assertEquals(1, backend.contactMessages.size());
        assertEquals("", text(contact.findViewById(R.id.query)));
        assertEquals("", text(contact.findViewById(R.id.mobile_number)));
    }

    @Test
    public void contactUsChecksThePhoneAndTheQuery() {
        logIn();
        ContactActivity contact = open(ContactActivity.class);
        // Five digits fail the phone check. Below, six digits pass it and the empty query is what
        // stops the submit.
        type(contact.findViewById(R.id.mobile_number), "12345");
        type(contact.findViewById(R.id.query), "Hello");
        click(contact.findViewById(R.id.btn_submit));
        assertEquals("This Field is not correct", ((EditText) contact.findViewById(R.id.mobile_number)).getError().toString());

        type(contact.findViewById(R.id.mobile_number), "123456");
        type(contact.findViewById(R.id.query), "");
        click(contact.findViewById(R.id.btn_submit));
        assertEquals("This Field can not be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
    }
}

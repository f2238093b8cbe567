/*
 * Drives LoginActivity and ForgotPasswordActivity against the backend. logInAs fills in the email
 * and password and taps login; the tests then check the login POST, the session values stored, and
 * whether HomeActivity starts. Variants cover a user with an empty name, who must first give one
 * in a dialog that sends update_user. They also cover a user with no hub, a wrong password, blank
 * and invalid emails, no network, and the IMEI read after the phone permission is granted. Forgot
 * password posts the email and returns to login after its confirmation.
 */
package com.zenrerex.nuovosmarthome;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.zenrerex.nuovosmarthome.Activity.ForgotPasswordActivity;
import com.zenrerex.nuovosmarthome.Activity.HomeActivity;
import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Returns the screen so a test can type into it again or check that it finished.
     */
    private LoginActivity logInAs(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login.findViewById(R.id.username), email);
        type(login.findViewById(R.id.password), password);
        click(login.findViewById(R.id.login_button));
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        // The typed address differs in case from the one asserted below, yet the posted email must
        // equal Backend.USER_EMAIL.
        LoginActivity login = logInAs("Demo@HomeHub.example", Backend.USER_PASSWORD);

        RecordedRequest request = request("/api/iot/user_login/");
        assertEquals("POST", request.getMethod());
        JSONObject sent = body(request);
        assertEquals(Backend.USER_EMAIL, sent.getString("email"));
        assertEquals(Backend.USER_PASSWORD, sent.getString("password"));
        // The stored token has the form "Token <key>", and stripping the prefix must give a key
        // the backend issued.
        assertTrue(backend.tokens.containsKey(token().substring("Token ".length())));
        assertEquals(Backend.USER_EMAIL, st.getStorage("iotemail"));
        assertEquals(Backend.HUB_ID, st.getStorage("hub_id"));
        assertEquals(Backend.USER_NAME, st.getStorage("name"));
        // The login flag is stored as the string true; the failure tests expect an empty string
        // instead.
        assertEquals("true", st.getStorage("iot_login_status"));
        nextStarted(HomeActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyNameIsAskedForBeforeHome() throws Exception {
        // An empty server-side name holds the user on the login screen, and no screen starts until
        // the name dialog is submitted.
        backend.user(Backend.USER_EMAIL).name = "";
        LoginActivity login = logInAs(Backend.USER_EMAIL, Backend.USER_PASSWORD);
        assertNull(nextScreen());

        Dialog nameDialog = dialog();
        type(nameDialog.findViewById(R.id.username), "Ann");
        click(nameDialog.findViewById(R.id.btn_submit));

        RecordedRequest request = request("/api/iot/update_user/");
        assertEquals(token(), request.getHeader("Authorization"));
        assertEquals("Ann", body(request).getJSONObject("name_imei_map").getString("name"));
        assertEquals("Ann", backend.user(Backend.USER_EMAIL).name);
        assertEquals("Ann", st.getStorage("name"));
        nextStarted(HomeActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aHubLessLoginFailsAndKeepsTheUserLoggedOut() {
        // With no hubs the login fails with Please Try Again and sets no login flag, even though
        // the password is right.
        backend.user(Backend.USER_EMAIL).hubs.clear();
        logInAs(Backend.USER_EMAIL, Backend.USER_PASSWORD);
        assertEquals("Please Try Again", niftyMessage());
        assertEquals("", st.getStorage("iot_login_status"));
        assertNull(nextScreen());
    }

    @Test
    public void theImeiIsReadOnceThePhonePermissionIsGranted() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("IMEI-1");
        LoginActivity login = open(LoginActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant result is delivered by hand after the permission is granted; no password is
        // typed, yet the login body must carry the IMEI.
        login.onRequestPermissionsResult(999, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        type(login.findViewById(R.id.username), Backend.USER_EMAIL);
        click(login.findViewById(R.id.login_button));
        assertEquals("IMEI-1", body(request("/api/iot/user_login/")).getString("imei"));
    }

    @Test
    public void aRefusedLoginShowsTheServersError() {
        logInAs(Backend.USER_EMAIL, "wrong");
        // Exactly one request is made, the refused login is not retried, and no Authorization
        // value is stored.
        assertEquals(1, backend.requests().size());
        assertTrue(niftyMessage().length() > 0);
        assertTrue(dialog().isShowing());
        assertEquals("", st.getStorage("iotAuthorization"));
        assertNull(nextScreen());
    }

    @Test
    public void theEmailIsCheckedBeforeAnythingIsSent() {
        // A blank email and an invalid one are both rejected with toasts before anything is sent,
        // so the backend sees no request.
        LoginActivity login = logInAs("", "x");
        assertEquals("This Field can not be blank", ShadowToast.getTextOfLatestToast());

        type(login.findViewById(R.id.username), "not-an-email");
        click(login.findViewById(R.id.login_button));
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void offlineLoginShowsNoInternetAndSendsNothing() {
        // With the network off the check runs before any request; the expected message ends with a
        // space.
        goOffline();
        logInAs(Backend.USER_EMAIL, Backend.USER_PASSWORD);
        assertEquals("Please Check Your Internet Connection ", niftyMessage());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndGoesBackToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.txt_forgot_password));
        ForgotPasswordActivity forgot = openNext(ForgotPasswordActivity.class);

        type(forgot.findViewById(R.id.username), Backend.USER_EMAIL);
        click(forgot.findViewById(R.id.btn_submit));
        assertEquals(Backend.USER_EMAIL, body(request("/api/iot/forgot_password/")).getString("email"));
        assertTrue(niftyMessage().contains(Backend.USER_EMAIL));
        // The backend replaces the stored password on forgot_password, so the old one no longer
        // matches.
        assertFalse(backend.user(Backend.USER_EMAIL).password.equals(Backend.USER_PASSWORD));

        // Confirming the message dialog returns to LoginActivity and finishes the forgot screen.
        niftyOk();
        nextStarted(LoginActivity.class);
        assertTrue(forgot.isFinishing());
    }
}

/*
 * Follows a new user from the login screen through hub entry to sign-up, and checks that blank
 * fields stop both forms before any request. The hub id typed on ScanHubActivity is kept in
 * SharedStorage and sent with the sign-up. The backend then creates the account with a random
 * password, and the app shows that password in its message.
 */
package com.zenrerex.nuovosmarthome;

import com.zenrerex.nuovosmarthome.Activity.LoginActivity;
import com.zenrerex.nuovosmarthome.Activity.ScanHubActivity;
import com.zenrerex.nuovosmarthome.Activity.SignUpActivity;
import com.zenrerex.nuovosmarthome.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTest {

    @Test
    public void newUserEntersTheHubThenSignsUp() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.new_user));
        ScanHubActivity scan = openNext(ScanHubActivity.class);
        type(scan.findViewById(R.id.code), Backend.HUB_ID);
        click(scan.findViewById(R.id.btn_submit));
        assertEquals(Backend.HUB_ID, st.getStorage("hub_id"));
        SignUpActivity signUp = openNext(SignUpActivity.class);

        type(signUp.findViewById(R.id.useremail), "New@Example.com");
        type(signUp.findViewById(R.id.username), "Bea");
        click(signUp.findViewById(R.id.btn_submit));
        JSONObject sent = body(request("/api/iot/new_user/"));
        // The email is typed in mixed case and must be sent in lower case.
        assertEquals("new@example.com", sent.getString("email"));
        assertEquals("Bea", sent.getString("name"));
        assertEquals(Backend.HUB_ID, sent.getString("hub_id"));
        // new_user puts the generated password in its message. The test reads that password from
        // the new backend user and expects to find it in the dialog.
        assertTrue(niftyMessage().contains(backend.user("new@example.com").password));

        niftyOk();
        nextStarted(LoginActivity.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void hubAndSignUpFieldsAreCheckedBeforeAnythingIsSent() {
        ScanHubActivity scan = open(ScanHubActivity.class);
        // A blank hub id stops at the toast, and no next screen is started.
        click(scan.findViewById(R.id.btn_submit));
        assertEquals("This Field can not be blank", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());

        SignUpActivity signUp = open(SignUpActivity.class);
        // The name is left blank, so the sign-up must be refused without a request.
        type(signUp.findViewById(R.id.useremail), "bea@example.com");
        click(signUp.findViewById(R.id.btn_submit));
        assertEquals("This Field can not be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
    }
}

/*
 * Sends a password-reset request for an email address. onCreate calls init, which first finds the
 * views and then attaches the submit handler. The handler checks connectivity, then that the field
 * is filled and is a valid email, and only then builds the JSON body. apiForgotPassword posts it
 * and shows the server's message or error in a dialog anchored on the tapped button.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a new password to the entered email. Success shows the server's message
 * and goes back to LoginActivity.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    private EditText edtUserEmail;
    private ImageView btnSubmit;
    private ProgressDialog progressDialog;
    NiftyDialogBuilder mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    /**
     * getView has to run first, because setView uses the btnSubmit that getView finds.
     */
    private void init() {
        getView();
        setView();
    }

    private void getView() {
        edtUserEmail = (EditText) findViewById(R.id.username);
        btnSubmit = (ImageView) findViewById(R.id.btn_submit);
        mDialog = NiftyDialogBuilder.getInstance(this);
    }

    private void setView() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so validation messages appear only when online;
                // the && below stops at the first failed check, so the email format is tested only
                // on a filled field.
                if (!CommonMethod.isOnline(getApplicationContext())) {
                    CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
                } else if (CommonMethod.editTextValidation(edtUserEmail, getApplicationContext())
                        && CommonMethod.emailTextValidation(edtUserEmail, getApplicationContext())) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email", edtUserEmail.getText().toString().toLowerCase());
                        apiForgotPassword(jsonObject, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * v is final so the callbacks can anchor their dialogs on it.
     */
    private void apiForgotPassword(JSONObject jsonObject, final View v) {
        String url = "https://www.iothub-service.example/api/iot/forgot_password/";
        PostRequest aTask = new PostRequest(getApplicationContext(), this);
        aTask.setListener(new PostRequest.MyAsyncTaskListener() {
            @Override
            public void onPreExecuteConcluded() {
                progressDialog = Utility.createProgressDialog(ForgotPasswordActivity.this);
                progressDialog.show();
            }

            @Override
            public void onPostExecuteConcluded(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getBoolean("success")) {
                        // OK on this dialog opens LoginActivity and closes this screen.
                        SignUpActivity.animatedDialog1(v, mDialog, response.getString("message"), "Success", ForgotPasswordActivity.this);
                    } else {
                        // On failure the user stays on this screen and sees the server's "error"
                        // text.
                        CommonMethod.animatedDialog1(v, mDialog, response.getString("error"), "Failed", getApplicationContext());
                    }
                } catch (Exception e) {
                    // A non-JSON result or a missing key is only logged, and no dialog appears.
                    e.printStackTrace();
                }
            }
        });
        // The last argument is an empty string where the other screens pass the stored
        // "iotAuthorization" value.
        aTask.execute(url, jsonObject.toString(), "", "");
    }
}

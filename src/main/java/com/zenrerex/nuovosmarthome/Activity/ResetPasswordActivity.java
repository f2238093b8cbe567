/*
 * Lets a signed-in user change their password and then signs them out. A submit tap checks that
 * all three fields are filled and that the new and confirm values match. It then posts the stored
 * email and IMEI with the passwords under the stored authorization token. On success apiLogout
 * posts a logout flag, sets the stored login status to "-1" and returns to LoginActivity. Failures
 * show the server's error or a retry dialog and keep the user on this screen.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText edtOldPassword,edtNewPassword,edtConfirmPassword;
    private ImageView btnOk;
    private ProgressDialog progressDialog;
    private SharedStorage st;
    NiftyDialogBuilder mDialog;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);


        init();
    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {
       edtOldPassword = (EditText) findViewById(R.id.old_password);
        edtNewPassword = (EditText) findViewById(R.id.new_password);
        edtConfirmPassword = (EditText) findViewById(R.id.confirm_password);
        st = SharedStorage.getInstance();
        mDialog = NiftyDialogBuilder.getInstance(this);
        btnOk= (ImageView) findViewById(R.id.button_submit);
    }

    private void setView() {

       // A JSONException while building the request body is only logged, leaving the screen
       // unchanged.
       btnOk.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   functionResetPassword(v);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       });

        // Registered in onResume and removed in onPause, so push toasts show only while this
        // screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();

        // register push notification receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void functionResetPassword(View v) throws JSONException {

            // The && short-circuits, so validation stops at the first empty field and nothing is
            // sent.
            if (CommonMethod.editTextValidation(edtOldPassword,getApplicationContext()) && CommonMethod.editTextValidation(edtNewPassword,getApplicationContext()) && CommonMethod.editTextValidation(edtConfirmPassword,getApplicationContext())) {

                String varOldPassword = edtOldPassword.getText().toString();
                String varNewPassword = edtNewPassword.getText().toString();
                String varConfirmPassword = edtConfirmPassword.getText().toString();

                // Exact, case-sensitive comparison: "abc" against "Abc" counts as a mismatch and
                // only the mismatch dialog is shown.
                if ((varNewPassword.equals(varConfirmPassword))) {

                    // Connectivity is checked here with a dialog and again in apiResetPassword,
                    // whose offline branch shows a toast instead.
                    if (CommonMethod.isOnline(getApplicationContext())) {

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email", st.getStorage("iotemail"));
                        jsonObject.put("old_password", varOldPassword);
                        jsonObject.put("password", varNewPassword);
                        // Both values are sent even though they are already known to match.
                        jsonObject.put("confirm_password", varConfirmPassword);
                        jsonObject.put("imei", st.getStorage("imei"));

                        apiResetPassword(v, jsonObject);
                    } else {
                        CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
                    }
                }else{
                    CommonMethod.animatedDialog1(v, mDialog, "Passwords do not match", "Password Mismatch", getApplicationContext());
                }
            }
    }

    private void apiResetPassword(final View v, final JSONObject jsonObject) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.iothub-service.example/api/iot/reset_password/";
            PostRequest aTask = new PostRequest(getApplicationContext(),ResetPasswordActivity.this);

            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {


                    progressDialog = Utility.createProgressDialog(ResetPasswordActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getBoolean("success")){

                            // getString throws on a missing "message", which sends control to the
                            // catch before apiLogout runs.
                            String message =jsonObject.getString("message");

                            // Signing out after a successful change makes the user log in again
                            // with the new password; a JSONException from building the logout body
                            // is caught by the catch below.
                            apiLogout(v, getApplicationContext(),ResetPasswordActivity.this);

                        }
                        else {

                            String message =jsonObject.getString("error");
                            CommonMethod.animatedDialog1(v,mDialog,message,"Failed",getApplicationContext());

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.animatedDialog1(v,mDialog,"Please Try Again","Failed",getApplicationContext());
                    }


                }
            });

            // The stored "Token ..." value from LoginActivity authorizes the reset request.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts logout:true with the stored email and IMEI under the stored token. Only a success
     * response clears the login status and replaces the given activity with LoginActivity. A false
     * success only dismisses the progress dialog and stays on the screen.
     */
    public void apiLogout(final View view, final Context context, final Activity activity) throws JSONException {
        if (CommonMethod.isOnline(context)) {

            JSONObject jsonObject =new JSONObject();
            jsonObject.put("logout",true);
            jsonObject.put("email", st.getStorage("iotemail"));
            jsonObject.put("imei", st.getStorage("imei"));

            // Built here, before the request, so onPreExecuteConcluded only has to show it.
            progressDialog = Utility.createProgressDialog(this);

            String url = "https://www.iothub-service.example/api/iot/update_user/";
            PostRequest aTask = new PostRequest(getApplicationContext(),ResetPasswordActivity.this);

            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {

                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();

                    try {

                            JSONObject jsonObject1 = new JSONObject(result);

                            if (jsonObject1.getBoolean("success")){

                                Toast.makeText(context, "Logout Successfully", Toast.LENGTH_SHORT).show();
                                // "-1" marks the signed-out state; LoginActivity writes "true" on
                                // sign-in.
                                st.postStorage("iot_login_status", "-1");

                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                // Finishing the passed activity (this screen in the reset flow)
                                // keeps Back from returning to the password form.
                                activity.finish();

                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.animatedDialog1(view, mDialog, "Please Try Again", "Failed", context);
                    }


                }
            });

            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            // The offline branch builds its dialog from the passed activity rather than using the
            // mDialog field.
            NiftyDialogBuilder mDialog1 = NiftyDialogBuilder.getInstance(activity);
            CommonMethod.animatedDialog1(view, mDialog1, "Please Check Your Internet Connection ", "No Internet", context);
        }
    }

    /**
     * Empty body blocks the Back key on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}

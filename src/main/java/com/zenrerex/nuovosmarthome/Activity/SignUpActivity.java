/*
 * Collects an email and a name, validates them, and posts them as JSON together with the stored
 * "hub_id" to a sign-up endpoint. Input goes from the submit button through an online check, then
 * field validation in functionSignUp, then the request in apiSignUp. The request listener shows a
 * progress dialog before the call and parses the JSON reply after it. A success reply shows a
 * dialog whose OK button opens the login screen and closes this one, while any failure shows a
 * dialog from the shared helper. While the screen is resumed, a local broadcast receiver shows a
 * toast for each "pushNotification" message.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    private LinearLayout linearLayout;
    private ImageView btnSubmit;
    private EditText edtUserEmail, edtUserName;
    private ProgressDialog progressDialog;
    /**
     * One builder is passed to every dialog this screen shows, both the success dialog and the
     * failure dialogs.
     */
    NiftyDialogBuilder mDialog;
    private AnimationDrawable animationDrawable;
    private SharedStorage st;
    /**
     * Created in setView, registered in onResume and unregistered in onPause, so it only receives
     * while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Styles the given builder with a red background, a single OK button, a 700 ms duration and a
     * falling effect, then shows it. OK starts LoginActivity and finishes the given activity, so a
     * successful sign-up leads straight to login.
     */
    public static void animatedDialog1(View view, final NiftyDialogBuilder materialDesignAnimatedDialog, String errorMsg, String title, final Activity context) {
        materialDesignAnimatedDialog
                .withTitle(title)
                .withMessage(errorMsg)
                .withDialogColor("#f14646")
                .withButton1Text("OK")
                .withDuration(700)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.finish();
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .withEffect(Effectstype.Fall)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        init();
    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {
        linearLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
        // The cast requires the layout's background to be an AnimationDrawable; any other
        // background throws ClassCastException here, during onCreate.
        animationDrawable = (AnimationDrawable) linearLayout.getBackground();

        btnSubmit = (ImageView) findViewById(R.id.btn_submit);
        edtUserEmail = (EditText) findViewById(R.id.useremail);
        edtUserName = (EditText) findViewById(R.id.username);
        mDialog = NiftyDialogBuilder.getInstance(this);
        st = SharedStorage.getInstance();

        // setting enter fade animation duration to 5 seconds
        animationDrawable.setEnterFadeDuration(5000);

        // setting exit fade animation duration to 2 seconds
        animationDrawable.setExitFadeDuration(2000);
    }

    private void setView() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the user sees the "No Internet" dialog. A JSONException from
                // building the body is only logged, so nothing appears on screen.
                if (CommonMethod.isOnline(getApplicationContext())) {
                    try {
                        functionSignUp(v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
                }
            }
        });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter registered in onResume admits only this action, so this check
                // passes for every delivery through that registration.
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    final String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause keeps the receiver from outliving the visible screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Pressing back does nothing, so back navigation cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void functionSignUp(View v) throws JSONException {
        // The && chain short-circuits in order: email not empty, then email format, then name not
        // empty. An empty email stops at the first check, so the later validators never run and no
        // request is sent.
        if (CommonMethod.editTextValidation(edtUserEmail, getApplicationContext()) && CommonMethod.emailTextValidation(edtUserEmail, getApplicationContext()) && CommonMethod.editTextValidation(edtUserName, getApplicationContext())) {
            String varEmail = this.edtUserEmail.getText().toString().toLowerCase();;
            String varUserName = this.edtUserName.getText().toString();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("email", varEmail);
            jsonObject.put("name", varUserName);
            jsonObject.put("hub_id",st.getStorage("hub_id"));

            apiSignUp(jsonObject, v);
        }
    }

    private void apiSignUp(final JSONObject jsonObject, final View v) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            final String url = "https://www.iot-backend.example/api/iot/new_user/";
            // The task receives both the application context and this activity.
            PostRequest aTask = new PostRequest(getApplicationContext(), this);

            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // A new progress dialog is created for each request and stored in the field,
                    // so onPostExecuteConcluded can dismiss it.
                    progressDialog = Utility.createProgressDialog(SignUpActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // "success" must be present and boolean. If it is missing, or the reply is
                        // not JSON, the exception is logged and a general failure dialog appears.
                        if (jsonObject1.getBoolean("success")) {
                            String message = jsonObject1.getString("message");
                            // Success uses this class's own animatedDialog1, whose OK button moves
                            // to LoginActivity. Failure uses the CommonMethod version instead.
                            animatedDialog1(v, mDialog, message, "Success",SignUpActivity.this);
                        } else {
                            // When "success" is false, a missing "error" key throws, and the catch
                            // below shows "Please Try Again" instead.
                            String error = jsonObject1.getString("error");
                            CommonMethod.animatedDialog1(v, mDialog, error, "Sign-up Failed",getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.animatedDialog1(v, mDialog, "Please Try Again", "Sign-up Failed",getApplicationContext());
                    }
                }
            });
            // The JSON body goes to the task as a string after the URL.
            aTask.execute(url, jsonObject.toString(), "", "");
        } else {
            // Reached only if the connection drops between the button's own check and this one.
            // This path shows a short toast, not a dialog.
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}

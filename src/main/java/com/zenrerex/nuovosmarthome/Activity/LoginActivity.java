/*
 * Runs the sign-in screen and the sign-in flow. On start it stores the device IMEI in
 * SharedStorage, either directly or once READ_PHONE_STATE is granted. On a login tap it validates
 * the email field and posts email, password and the stored IMEI to the login endpoint. On success
 * it saves the token, email, first hub id and a login flag, then opens HomeActivity. When the
 * server returns an empty name, a non-cancelable dialog collects one and a second request posts it
 * under the saved token before HomeActivity opens.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private AnimationDrawable animationDrawable;
    private LinearLayout linearLayout,mainViewLayout;
    private TextView txtForgotPassword;
    private EditText edtUserName,edtUserPassword;
    private ProgressDialog progressDialog;
    private SharedStorage st;
    /**
     * Request code that onRequestPermissionsResult compares against to recognise the
     * READ_PHONE_STATE request made in setView.
     */
    private final static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    private TelephonyManager mTelephonyManager;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ImageView btnLogin,btnNewUser;
    /**
     * Public and static, so the hub ids of the last successful login stay reachable as
     * LoginActivity.hubList; getView resets it to empty on every create and the login response
     * replaces it.
     */
    public static ArrayList<String> hubList;
    /**
     * One dialog builder shared by every error and offline message on this screen.
     */
    NiftyDialogBuilder mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

    }

    // Initialization of Compoents

    private void init() {

        getView();
        setView();

    }



    // Get the View
    private void getView() {
        st = SharedStorage.getInstance();

        linearLayout =(LinearLayout) findViewById(R.id.parent_linear_layout);
        mainViewLayout =(LinearLayout) findViewById(R.id.main_view);

        // The parent layout's background must be an AnimationDrawable, or this cast throws
        // ClassCastException before any listener is set.
        animationDrawable = (AnimationDrawable) linearLayout.getBackground();

        txtForgotPassword = (TextView) findViewById(R.id.txt_forgot_password);

        edtUserName = (EditText) findViewById(R.id.username);
        edtUserPassword = (EditText) findViewById(R.id.password);

        hubList =  new ArrayList<String>();
        mDialog = NiftyDialogBuilder.getInstance(this);
        btnNewUser = (ImageView) findViewById(R.id.new_user);
        btnLogin = (ImageView) findViewById(R.id.login_button);

        // Durations are in milliseconds: each frame fades in over 5 s and fades out over 2 s.
        animationDrawable.setEnterFadeDuration(5000);
        animationDrawable.setExitFadeDuration(2000);
    }


    // Set the View
    private void setView() {

        // From API 23, READ_PHONE_STATE is a runtime permission, and getDeviceId throws
        // SecurityException without it. When the permission is only requested here, the IMEI is
        // read in onRequestPermissionsResult once it is granted.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){  //call this method if phone is greater than or equal to 6.0 as it requires permission to access phone information
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }else{
                getDeviceImei();
            }
        }else{
            getDeviceImei();
        }

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(intent);

            }
        });

        btnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ScanHubActivity.class);
                startActivity(intent);

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked here and again in apiLogin; offline here shows a dialog,
                // while apiLogin's own offline branch shows a toast instead.
                if(CommonMethod.isOnline(getApplicationContext())) {
                    try {
                        functionLogin(v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
                }

            }
        });


        // Only created here; onResume registers it and onPause unregisters it, so push toasts
        // appear only while this screen is in the foreground.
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

    /**
     * Empty body swallows the Back key, so the user cannot leave the login screen with it.
     */
    @Override
    public void onBackPressed() {

    }

    // For Sign In Function

    private void functionLogin(View v) throws JSONException {


        // Both the non-empty check and the email format check must return true, otherwise nothing
        // is sent.
        if (CommonMethod.editTextValidation(edtUserName,getApplicationContext())){

            final String varUserName = edtUserName.getText().toString().toLowerCase();

            if (CommonMethod.emailTextValidation(edtUserName,getApplicationContext())){


               String varUserPassword = edtUserPassword.getText().toString();
                JSONObject requestParams = new JSONObject();
                requestParams.put("email",varUserName);
                requestParams.put("password",varUserPassword);
                // Uses the IMEI that getDeviceImei saved, either during setView or after the
                // permission grant.
                requestParams.put("imei", st.getStorage("imei"));
                apiLogin(requestParams,v);

            }
        }
    }

    private void apiLogin(final JSONObject jsonObject, final View v) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.iothub-service.example/api/iot/user_login/";

            PostRequest aTask = new PostRequest(getApplicationContext(),LoginActivity.this);

            // The first callback shows a progress dialog and the second, which receives the
            // response text, dismisses it before parsing.
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {


                    progressDialog = Utility.createProgressDialog(LoginActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    progressDialog.dismiss();

                    try {

                            // A parse failure or any missing key (success, token, name, hub_id)
                            // jumps to the catch, which shows the generic retry dialog.
                            JSONObject jsonObject1 = new JSONObject(result);

                            if (jsonObject1.getBoolean("success")){

                                String iotToken = jsonObject1.getString("token");
                                String name = jsonObject1.getString("name");

                                // Stored with a "Token " prefix, e.g. abc123 becomes "Token
                                // abc123"; apiAddName and ResetPasswordActivity pass this value
                                // unchanged as the last execute argument.
                                st.postStorage("iotAuthorization","Token "+iotToken);
                                st.postStorage("iotemail", jsonObject.getString("email"));

                                //Getting hubids
                                hubList = new ArrayList<String>();

                                // If the "hub_id" array is empty, get(0) below throws
                                // IndexOutOfBoundsException before the login status is stored, and
                                // the catch shows the failure.
                                JSONArray jsonArray = jsonObject1.getJSONArray("hub_id");

                                for(int i = 0; i<jsonArray.length(); i++){
                                    hubList.add(jsonArray.get(i).toString());
                                }

                                // Only the first hub id is persisted; the full list remains in the
                                // static hubList.
                                st.postStorage("hub_id",hubList.get(0));
                                // Stored as the string "true"; the logout in ResetPasswordActivity
                                // overwrites it with "-1".
                                st.postStorage("iot_login_status","true");

                                // An empty name from the server routes to addName instead of
                                // HomeActivity, leaving this screen open until the name update
                                // succeeds.
                                if (name.equals("")){
                                    addName();
                                }else{
                                    st.postStorage("name",name);
                                    Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so Back from
                                    // HomeActivity does not return here.
                                    finish();
                                }

                            }

                            else {

                                // A response without an "error" key throws here and falls through
                                // to the generic retry message.
                                String error =jsonObject1.getString("error");
                                CommonMethod.animatedDialog1(v,mDialog,error,"Login Failed",getApplicationContext());

                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.animatedDialog1(v,mDialog,"Please Try Again","Login Failed",getApplicationContext());
                    }

                }
            });

            // Arguments are URL, JSON body and two empty strings; login leaves empty the last
            // slot, where apiAddName passes the stored token.
            aTask.execute(url, jsonObject.toString(),"","");
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    // Getting phone imei
    private void getDeviceImei() {

        mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Throws SecurityException without READ_PHONE_STATE, so it is only reached after the
        // permission check or grant; it can return null on devices without telephony, and that is
        // passed to postStorage unchanged.
        String deviceid = mTelephonyManager.getDeviceId();
        st.postStorage("imei",deviceid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the user denies, or grantResults is empty because the request was interrupted,
        // nothing is stored and later requests send whatever the storage holds for "imei".
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getDeviceImei();
        }
    }

    @Override
    public void onResume() {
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
        // Mirrors the registration in onResume; since the receiver is registered again on every
        // resume, each pause must remove it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }



    // After login add name to imei

    private void addName () {

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters and attachToRoot is false; the
        // AlertDialog below becomes the view's owner.
        final View layout = li.inflate(R.layout.add_username_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        final EditText UserName = (EditText) layout.findViewById(R.id.username);

        ImageView alertSubmit = (ImageView) layout.findViewById(R.id.btn_submit);


        alertSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name sends nothing and the dialog stays up, since it cannot be
                // cancelled.
                if (CommonMethod.editTextValidation(UserName, getApplicationContext())) {

                    String varUserName = UserName.getText().toString();

                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();

                    try {
                        jsonObject.put("name",varUserName);
                        // reg_id is sent empty, and the IMEI appears both inside the map and at
                        // the top level, e.g. {email, name_imei_map:{name, reg_id:"", imei},
                        // imei}.
                        jsonObject.put("reg_id","");
                        jsonObject.put("imei", st.getStorage("imei"));

                        jsonObject1.put("email",st.getStorage("iotemail"));
                        jsonObject1.put("name_imei_map",jsonObject);
                        jsonObject1.put("imei", st.getStorage("imei"));

                        // The name is passed separately so it is stored locally only after the
                        // server confirms the update.
                        apiAddName(jsonObject1,v,varUserName);
                    }

                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        AlertDialog dialog1 = builder.create();
        dialog1.show();
        // Non-cancelable, so Back and outside taps leave it open; it goes away with the activity
        // when apiAddName finishes it.
        dialog1.setCancelable(false);

    }

    /**
     * Posts the name mapping under the stored "Token ..." value. On success it saves the name and
     * opens HomeActivity. Otherwise it shows the server's error or a retry message and leaves the
     * name dialog up for another attempt.
     */
    private void apiAddName(final JSONObject jsonObject, final View v, final String name) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.iothub-service.example/api/iot/update_user/";
            PostRequest aTask = new PostRequest(getApplicationContext(),LoginActivity.this);

            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {


                    progressDialog = Utility.createProgressDialog(LoginActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    progressDialog.dismiss();

                    try {

                            JSONObject jsonObject1 = new JSONObject(result);

                        if (jsonObject1.getBoolean("success")) {

                                st.postStorage("name", name);
                                Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                CommonMethod.animatedDialog1(v, mDialog, jsonObject1.getString("error"), "Failed", getApplicationContext());
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.animatedDialog1(v, mDialog, "Please Try Again", "Failed", getApplicationContext());
                    }

                }
            });

            // Unlike the login call, the last argument carries the authorization value stored
            // after sign-in.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }





}

/*
 * Lets the user pick devices in one room and create a scene from them. On creation it fetches the
 * room's devices from the IoT service. It flattens them into ConfigureDeviceModel entries that all
 * start unselected and shows them in a multi-choice list through SceneAdapter. The submit button
 * reads the adapter's entries and packs every selected one, with the stored scene name, the stored
 * IMEI and the room key from the launching intent, into a JSON body that is posted. Any parsed
 * reply hands control to SceneMainActivity. While the screen is in the foreground, local
 * broadcasts with the action pushNotification are shown as toasts.
 */
package com.zenrerex.nuovosmarthome.Activity;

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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Adapter.SceneAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state flows in one direction: getView fills the views, st and roomSk, the device fetch
 * fills sceneAdapter, and the submit handler reads both.
 */
public class SceneActivity extends AppCompatActivity {

    private EditText edtName;
    private ImageView btnSubmit;
    private SharedStorage st;
    /**
     * Holds whichever progress dialog was created last; each request's completion callback
     * dismisses the dialog through this field.
     */
    private ProgressDialog progressDialog;
    ArrayList<ConfigureDeviceModel> configureDeviceModelArrayList;
    private SwipeMenuListView listView;
    /**
     * Stays null until a device fetch succeeds, and the submit handler treats null as nothing
     * loaded.
     */
    private SceneAdapter sceneAdapter;
    /**
     * Room key from the launching intent, used both in the device query and in the create body.
     */
    private String roomSk;
    NiftyDialogBuilder mDialog;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Overriding without calling super makes the system back key do nothing on this screen; the
     * reply handler below leaves it by starting SceneMainActivity and finishing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        init();
    }

    /**
     * getView must run first, because setView uses st, roomSk, listView and btnSubmit, which only
     * getView assigns; swapping the calls would throw a NullPointerException at the first use of
     * st.
     */
    private void init() {
        getView();
        setView();
    }


    /**
     * Starts the device fetch, then wires the submit button and builds the push receiver; the
     * click guard relies on sceneAdapter staying null until the fetch listener assigns it.
     */
    private void setView() {
        apiGetDevice(st.getStorage("device_id"));
        listView.setChoiceMode(SwipeMenuListView.CHOICE_MODE_MULTIPLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device list loaded there is nothing to send.
                if (sceneAdapter == null) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                getData();
                JSONObject mainjsonObject = new JSONObject();
                ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                // Only selected entries are sent, in list order: with three entries where the
                // first and third are selected, appliances gets two objects, for entries 0 and 2.
                for (int i = 0; i < sceneAdapter.listData.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    if (sceneAdapter.listData.get(i).isSelected()) {

                        // If any put throws, the add at the end of this block is skipped, so that
                        // entry is left out of the payload rather than sent half filled.
                        try {
                            jsonObject.put("hub_id", sceneAdapter.listData.get(i).getHubId());
                            jsonObject.put("appliance_id", sceneAdapter.listData.get(i).getApplianceCode());
                            jsonObject.put("device_id", sceneAdapter.listData.get(i).getDeviceId());
                            jsonObject.put("device_type", sceneAdapter.listData.get(i).getDeviceType());
                            jsonObject.put("current_value", sceneAdapter.listData.get(i).getCurrentValue());
                            jsonObject.put("sk", sceneAdapter.listData.get(i).getApplianceSk());
                            jsonObject.put("name", sceneAdapter.listData.get(i).getApplianceName());
                            jsonObjectArrayList.add(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // JSONArray(Collection) turns each JSONObject into one element; with nothing
                    // selected the array is empty and the request is still sent.
                    JSONArray jsonArray = new JSONArray(jsonObjectArrayList);
                    // The scene name comes from shared storage under mood_name, not from edtName;
                    // a null roomSk leaves room_sk out, since JSONObject.put with a null value
                    // removes the key.
                    mainjsonObject.put("name", st.getStorage("mood_name"));
                    mainjsonObject.put("imei", st.getStorage("imei"));
                    mainjsonObject.put("room_sk", roomSk);
                    mainjsonObject.put("appliances", jsonArray);

                    apiIotCreateScene(mainjsonObject, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Created here but registered only between onResume and onPause, so pushed messages show
        // as toasts only while this screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                }
            }
        };
    }

    @Override
    protected void onResume() {

        super.onResume();
        // This registration pairs with the unregister in onPause, so each resume adds the receiver
        // once and each pause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
// clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void getData() {
        st.getStorage("mood_name");
    }

    private void getView() {
        edtName = (EditText) findViewById(R.id.name);
        btnSubmit = (ImageView) findViewById(R.id.btn_submit);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        roomSk = getIntent().getStringExtra("room_sk");
        st = SharedStorage.getInstance();
        mDialog = NiftyDialogBuilder.getInstance(SceneActivity.this);
    }

    /**
     * Posts the new scene. On any parsed reply, success or error, the user is sent to
     * SceneMainActivity and this screen finishes. A reply that fails to parse is told to the user,
     * and the screen stays.
     */
    private void apiIotCreateScene(JSONObject jsonObject, final View v) {
        // When offline nothing is posted, and an animated dialog tied to the tapped view tells the
        // user instead.
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.vendor.example/api/iot/create_scene/";
            PostRequest aTask = new PostRequest(getApplicationContext(), SceneActivity.this);

            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // The dialog is kept in a field so that the completion callback, a separate
                    // method, can dismiss it.
                    progressDialog = Utility.createProgressDialog(SceneActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();


                    try {
                        // A reply that is not JSON, or that lacks success, throws here and falls
                        // to the catch below, where the screen stays put.
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {

                            Toast.makeText(getApplicationContext(), "successfully Created", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(SceneActivity.this, SceneMainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // If the error key is missing, getString throws, so the catch shows
                            // Please Try Again and the screen stays instead of navigating.
                            String error = jsonObject.getString("error");

                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(SceneActivity.this, SceneMainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The body travels as its string form, with the stored iotAuthorization value as the
            // last argument.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }


    private void apiGetDevice(String device_id) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            // The query asks for the device types DMR and BTN in the room given by roomSk.
            String url = "https://www.vendor.example/api/iot/get_device/?device_type=DMR,BTN&room_sk=" + roomSk;
            GetRequest aTask = new GetRequest(getApplicationContext(), SceneActivity.this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(SceneActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {

                            // data is an array of groups, each holding a devices array, and the
                            // two loops flatten them into one list: two groups with two and three
                            // devices give five entries, in group order.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            configureDeviceModelArrayList = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONArray jsonArray1 = jsonArray.getJSONObject(j).getJSONArray("devices");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    String name = jsonArray1.getJSONObject(i).getString("name");
                                    String appliance_id = jsonArray1.getJSONObject(i).getString("appliance_id");
                                    String device_type = jsonArray1.getJSONObject(i).getString("device_type");
                                    String applianceSk = jsonArray1.getJSONObject(i).getString("sk");
                                    String rooms_sk = jsonArray1.getJSONObject(i).getJSONObject("room").getString("sk");
                                    // Every device must carry room.sk and room.proprty.sk; a
                                    // missing key throws, and no list is shown, because the
                                    // adapter is only built after both loops finish.
                                    String property_sk = jsonArray1.getJSONObject(i).getJSONObject("room").getJSONObject("proprty").getString("sk");
                                    String hub_id = jsonArray1.getJSONObject(i).getString("hub_id");
                                    String deviceId = jsonArray1.getJSONObject(i).getString("device_id");
                                    // getInt accepts a number or a numeric string; any other value
                                    // throws, just as a missing key does.
                                    int current_value = jsonArray1.getJSONObject(i).getInt("current_value");
                                    // Every entry gets the fixed image name Fan.png and starts
                                    // unselected, so the user picks the scene members from
                                    // scratch.
                                    configureDeviceModelArrayList.add(
                                            new ConfigureDeviceModel("Fan.png", name, appliance_id, deviceId, hub_id, device_type, property_sk, rooms_sk, current_value, false, applianceSk));

                                }
                            }
                            // Assigning the adapter is what enables submission; a reply with
                            // success false shows nothing and leaves sceneAdapter as it was, null
                            // on first load.
                            sceneAdapter = new SceneAdapter(SceneActivity.this, getApplicationContext(), configureDeviceModelArrayList);
                            listView.setAdapter(sceneAdapter);
                        }
                    } catch (Exception E) {
                        // Parse failures leave the list without an adapter and ask the user to
                        // retry.
                        E.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}

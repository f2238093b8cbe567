/*
 * Lets the user change which devices belong to an existing scene. It reads the scene key and name
 * from the launching intent and fetches the devices that lie outside and inside that scene. Both
 * sets are shown in one multi-choice list through SceneEditAdapter, with the scene's current
 * devices preselected. On submit, every selected entry is packed with the scene name and stored
 * IMEI into a JSON body and sent by PUT to an update address built from the scene key and IMEI.
 * Only a successful reply moves on to SceneMainActivity; an error reply keeps the user here.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Adapter.SceneEditAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneEditActivity extends AppCompatActivity {
    private ImageView btnSubmit;
    private SharedStorage st;
    private ProgressDialog progressDialog;
    private ArrayList<ConfigureDeviceModel> configureDeviceModelArrayList;
    private SwipeMenuListView listView;
    /**
     * Null until the scene fetch succeeds; the submit guard treats null as nothing loaded and
     * shows a connection message.
     */
    private SceneEditAdapter sceneEditAdapter;
    /**
     * Taken from the launch extra name and sent unchanged as the scene name, since this screen has
     * no name field.
     */
    private String sceneName;
    /**
     * Scene key from the launch extra sk; it keys both the device fetch and the update address.
     */
    private String sceneSk;
    NiftyDialogBuilder mDialog;

    /**
     * Without a call to super the back key does nothing here; the success path below leaves by
     * starting SceneMainActivity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);
        Init();
    }

    /**
     * getView assigns listView, btnSubmit and st before setView uses them, so the order of these
     * two calls matters.
     */
    private void Init() {
        getView();
        setView();
    }

    private void getView() {
        btnSubmit = (ImageView) findViewById(R.id.btn_submit);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        st = SharedStorage.getInstance();
        mDialog = NiftyDialogBuilder.getInstance(SceneEditActivity.this);
    }

    private void setView() {
        listView.setChoiceMode(SwipeMenuListView.CHOICE_MODE_MULTIPLE);
        // sceneSk is stored before the fetch starts, and the fetch reads the same extra directly.
        sceneSk = getIntent().getStringExtra("sk");
        apiGetDeviceScenes(getIntent().getStringExtra("sk"));
        // Assigned after the fetch is started but before any click can happen, and the click
        // handler is its only reader.
        sceneName = getIntent().getStringExtra("name");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device list loaded there is nothing to send.
                if (sceneEditAdapter == null) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject mainjsonObject = new JSONObject();
                ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                // Same packing as on creation: only selected entries, in list order, and an entry
                // whose put throws is left out.
                for (int i = 0; i < sceneEditAdapter.listData.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    if (sceneEditAdapter.listData.get(i).isSelected()) {

                        try {
                            jsonObject.put("hub_id", sceneEditAdapter.listData.get(i).getHubId());
                            jsonObject.put("appliance_id", sceneEditAdapter.listData.get(i).getApplianceCode());
                            jsonObject.put("device_id", sceneEditAdapter.listData.get(i).getDeviceId());
                            jsonObject.put("device_type", sceneEditAdapter.listData.get(i).getDeviceType());
                            jsonObject.put("current_value", sceneEditAdapter.listData.get(i).getCurrentValue());
                            jsonObject.put("sk", sceneEditAdapter.listData.get(i).getApplianceSk());
                            jsonObject.put("name", sceneEditAdapter.listData.get(i).getApplianceName());
                            jsonObjectArrayList.add(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Unlike the create body there is no room_sk; the update address carries the scene
                // key instead.
                try {
                    JSONArray jsonArray = new JSONArray(jsonObjectArrayList);
                    mainjsonObject.put("name", sceneName);
                    mainjsonObject.put("imei", st.getStorage("imei"));
                    mainjsonObject.put("appliances", jsonArray);

                    apiIotUpdateScene(mainjsonObject, v, sceneSk);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Sends the update by PUT. The scene key and the stored IMEI form the path, and the IMEI is
     * also repeated in the body.
     */
    private void apiIotUpdateScene(JSONObject jsonObject, final View v, String sk) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.vendor.example/api/iot/update_scene/" + sk + "/" + st.getStorage("imei") + "/";
            PutRequest aTask = new PutRequest(getApplicationContext(), SceneEditActivity.this);

            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(SceneEditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    // Dismisses the dialog shown in onPreExecuteConcluded before the reply is
                    // parsed, so it closes on every outcome.
                    progressDialog.dismiss();


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {

                            Toast.makeText(getApplicationContext(), "successfully Updated", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SceneEditActivity.this, SceneMainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // An error reply only shows the server message, so the user keeps the
                            // current selection and can submit again.
                            String error = jsonObject.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception E) {
                        // Unparsable replies are only logged; the dialog is already closed, so the
                        // user sees no message and stays on this screen.
                        E.printStackTrace();
                    }

                }

                // Left empty, so a cancelled update takes no action here.
                @Override
                public void onCancelled() {
                }
            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }


    /**
     * Fetches the devices outside and inside the scene keyed by Sk and merges them into one list
     * for the adapter.
     */
    private void apiGetDeviceScenes(String Sk) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            // The scene key is the only parameter, and it forms part of the path.
            String url = "https://www.vendor.example/api/iot/get_all_devices_scene/" + Sk + "/";
            GetRequest aTask = new GetRequest(getApplicationContext(), SceneEditActivity.this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(SceneEditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            configureDeviceModelArrayList = new ArrayList<>();
                            // rem_devices come first and unselected, scene_devices after them and
                            // selected: with two of the first and one of the second, positions 0
                            // and 1 start unchecked and position 2 checked, so an unchanged submit
                            // sends one appliance.
                            JSONArray jsonArray = jsonObject.getJSONArray("rem_devices");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String appliance_id = jsonArray.getJSONObject(i).getString("appliance_id");
                                String device_type = jsonArray.getJSONObject(i).getString("device_type");
                                String applianceSk = jsonArray.getJSONObject(i).getString("sk");
                                String hub_id = jsonArray.getJSONObject(i).getString("hub_id");
                                String deviceId = jsonArray.getJSONObject(i).getString("device_id");
                                int current_value = jsonArray.getJSONObject(i).getInt("current_value");
                                // This constructor takes no property or room keys, as this reply's
                                // devices are not read for them.
                                configureDeviceModelArrayList.add(
                                        new ConfigureDeviceModel("Fan.png", name, appliance_id, deviceId, hub_id, device_type, current_value, false, applianceSk));
                            }

                            // Any missing key in either array throws before the adapter line, so
                            // no list is shown and the submit guard stays active.
                            JSONArray jsonArray1 = jsonObject.getJSONArray("scene_devices");
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                String name = jsonArray1.getJSONObject(j).getString("name");
                                String appliance_id = jsonArray1.getJSONObject(j).getString("appliance_id");
                                String device_type = jsonArray1.getJSONObject(j).getString("device_type");
                                String applianceSk = jsonArray1.getJSONObject(j).getString("sk");
                                String hub_id = jsonArray1.getJSONObject(j).getString("hub_id");
                                String deviceId = jsonArray1.getJSONObject(j).getString("device_id");
                                int current_value = jsonArray1.getJSONObject(j).getInt("current_value");
                                configureDeviceModelArrayList.add(
                                        new ConfigureDeviceModel("Fan.png", name, appliance_id, deviceId, hub_id, device_type, current_value, true, applianceSk));

                            }
                            sceneEditAdapter = new SceneEditAdapter(SceneEditActivity.this, getApplicationContext(), configureDeviceModelArrayList);
                            listView.setAdapter(sceneEditAdapter);
                        } else {
                            // A failed fetch shows the server's error text; if error is absent,
                            // getString throws and the catch shows Please Try Again instead.
                            Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The empty object is sent as the body string, with the stored iotAuthorization value
            // last, matching the other requests.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));


        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


}

/*
 * Shows the user's appliance and scene schedules, grouped by room, in an expandable list with two
 * tabs. On creation it reads the "isScene" extra to pick the first tab and requests the schedule
 * list. Each tab button requests the list again for its own tab, so nothing is cached between
 * tabs. parseApiJsonData turns the response into flat lists plus per-room header lists and maps.
 * It then builds the selected tab's adapter and expands the first room, or shows the empty view.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Adapter.ExpandableScheduleAdapter;
import com.zenrerex.nuovosmarthome.Adapter.ExpandableScheduleSceneAdapter;
import com.zenrerex.nuovosmarthome.Adapter.GetScheduleAppliancesAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.Model.SceneModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduleActivity extends AppCompatActivity {
    private ImageView imgBack;
    private Button btnAppliances,btnScene;
    private SharedStorage st;
    JSONObject mainObject;
    private ProgressDialog progressDialog;
    //for appliance
    private ArrayList<ConfigureDeviceModel> appplianceArrayList;
    /**
     * Adapter for the appliance tab, rebuilt from listDataHeaderAppliance and
     * listDataChildAppliance after each fetch that finds appliance schedules.
     */
    private ExpandableScheduleAdapter listAdapter;
    /**
     * Room names in response order; each name is also a key into listDataChildAppliance, and the
     * adapter pairs them by that key.
     */
    private ArrayList<String> listDataHeaderAppliance;
    /**
     * Maps a room name to the appliance schedules parsed from that room's schedule_data array.
     */
    private HashMap<String,ArrayList<ConfigureDeviceModel>> listDataChildAppliance;
    private  GetScheduleAppliancesAdapter appliancesAdapter;
    //for scene
    private ArrayList<SceneModel> sceneList;
    private ExpandableScheduleSceneAdapter listAdapterScene;
    private ArrayList<String> listDataHeaderScene;
    private HashMap<String,ArrayList<SceneModel>> listDataChildScene;
    private TextView txtEmptyView;
    private ExpandableListView expListView;
    /**
     * Records which tab was rendered last: true after the scene tab, false after the appliance
     * tab.
     */
    private boolean isSceneGlobal;
    /**
     * Overwritten with the sk of each schedule entry as it is parsed, and passed into that entry's
     * model before the next entry replaces it.
     */
    private String schedularSk;
    /**
     * Taken from the launching intent; when it is false, including when the extra is absent, the
     * appliance tab is shown first.
     */
    private boolean isCommingFromScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_schedule);
        // init declares JSONException, so it is caught and printed here rather than thrown out of
        // onCreate.
        try {
            init();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() throws JSONException {
        getView();
        setView();
    }

    private void getView() throws JSONException {
        imgBack = (ImageView) findViewById(R.id.back);
        btnAppliances = (Button) findViewById(R.id.btn_appliances);
        btnScene = (Button) findViewById(R.id.btn_scene);
        expListView = (ExpandableListView)findViewById(R.id.list_view);
        txtEmptyView = (TextView)findViewById(R.id.empty);
        // Stays hidden until a fetch finds no schedules for the selected tab.
        txtEmptyView.setVisibility(View.GONE);
        st = SharedStorage.getInstance();
        try {
            isCommingFromScene = getIntent().getBooleanExtra("isScene",false);
        } catch (Exception e){
            e.printStackTrace();
        }
        // The request runs asynchronously, so this returns before any data arrives; setView
        // attaches the tab listeners right after.
        getApiSchedule(isCommingFromScene);
    }

    /**
     * When offline, it only shows a toast, and the list and empty view keep their current state.
     * Otherwise it runs a GetRequest whose callback uses the captured isScene to decide which tab
     * to render.
     */
    private void getApiSchedule(final boolean isScene) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.vendor.example/api/iot/get_schedule/";
            GetRequest aTask = new GetRequest(getApplicationContext(),this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // A new dialog is created for each request; the field holds the latest one so
                    // onPostExecuteConcluded can dismiss it.
                    progressDialog = Utility.createProgressDialog(GetScheduleActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    // The dialog is dismissed before parsing so a malformed response cannot leave
                    // it showing. Parse errors are printed and shown, and the previous adapter
                    // stays in place.
                    progressDialog.dismiss();
                    try{
                        parseApiJsonData(result, isScene);
                    } catch (Exception e){
                       e.printStackTrace();
                       Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The arguments are the endpoint, an empty JSON object serialized as "{}", an empty
            // string, and the token stored under "iotAuthorization".
            aTask.execute(url, jsonObject.toString(), "",st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "error" is read before "success" is checked, so a response without an "error" key throws
     * even when it succeeds. Both flat lists are replaced on every successful call. For example,
     * details {"appliance":[{"room_name":"Hall","schedule_data":[two entries]}]} gives header
     * ["Hall"], Hall mapped to two models, and appplianceArrayList of size 2. On that same
     * response, sceneList stays empty.
     */
    private void parseApiJsonData(String result, boolean isScene) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String error = jsonObject.getString("error");
        if (jsonObject.getBoolean("success")) {
            appplianceArrayList = new ArrayList<>();
            sceneList = new ArrayList<>();
            JSONObject jsonObject1 =  jsonObject.getJSONObject("details");
            // An empty details object updates neither tab and shows no message, so the previous
            // adapter or empty view remains.
            if(jsonObject1.length() != 0) {
                // The header list and map are recreated only when this key is present. Without the
                // key, they keep the previous fetch's values, but the freshly emptied
                // appplianceArrayList sends the appliance tab to its empty branch.
                if(jsonObject1.has("appliance")) {
                    listDataHeaderAppliance = new ArrayList<>();
                    listDataChildAppliance = new HashMap<String, ArrayList<ConfigureDeviceModel>>();
                    JSONArray jsonArrayappliance = jsonObject1.getJSONArray("appliance");
                    for (int k = 0; k < jsonArrayappliance.length(); k++) {
                        JSONObject jsonObject2 = jsonArrayappliance.getJSONObject(k);
                        // The value is discarded, but getString throws when room_sk is missing,
                        // which aborts the whole parse.
                        jsonObject2.getString("room_sk");
                        String roomName = jsonObject2.getString("room_name");
                        // schedules belonging to this room only
                        ArrayList<ConfigureDeviceModel> roomAppliances = new ArrayList<>();
                        JSONArray applianceJsonArray = jsonObject2.getJSONArray("schedule_data");
                        for (int i = 0; i < applianceJsonArray.length(); i++) {
                            schedularSk = applianceJsonArray.getJSONObject(i).getString("sk");
                            String applianceSk = applianceJsonArray.getJSONObject(i).getString("entity_sk");
                            String applianceName = applianceJsonArray.getJSONObject(i).getString("entity_name");
                            // Schedule entries carry no appliance id, so the model receives an
                            // empty string.
                            String appliance_id = "";
                            String appliance_type = applianceJsonArray.getJSONObject(i).getString("device_type");
                            String entity_type = applianceJsonArray.getJSONObject(i).getString("entity_type");
                            boolean repeat = applianceJsonArray.getJSONObject(i).getBoolean("repeat");
                            String repeatDay = applianceJsonArray.getJSONObject(i).getString("repeat_days");
                            // getInt throws if current_value cannot be read as a number, which
                            // aborts the parse and triggers the "Please Try Again" toast.
                            int current_value = applianceJsonArray.getJSONObject(i).getInt("current_value");
                            boolean active = applianceJsonArray.getJSONObject(i).getBoolean("active");
                            String startTime = applianceJsonArray.getJSONObject(i).getString("start_time");
                            String endTime = applianceJsonArray.getJSONObject(i).getString("end_time");
                            ConfigureDeviceModel applianceModel = new ConfigureDeviceModel(applianceSk, applianceName, appliance_id, appliance_type, current_value, schedularSk, active, startTime, endTime, repeat, repeatDay, entity_type);
                            appplianceArrayList.add(applianceModel);
                            roomAppliances.add(applianceModel);
                        }
                        // Added after the room's entries are parsed. A room with an empty
                        // schedule_data still gets a header, paired with an empty child list.
                        listDataHeaderAppliance.add(roomName);
                        listDataChildAppliance.put(roomName, roomAppliances);
                    }
                }
                if(jsonObject1.has("scene")) {
                    listDataHeaderScene = new ArrayList<String>();
                    JSONArray jsonArrayScene = jsonObject1.getJSONArray("scene");
                    listDataChildScene = new HashMap<String, ArrayList<SceneModel>>();
                    for(int l = 0; l < jsonArrayScene.length(); l++){
                        JSONObject jsonObject2 = jsonArrayScene.getJSONObject(l);
                        jsonObject2.getString("room_sk");
                        String roomName = jsonObject2.getString("room_name");
                        // Unlike the appliance branch, the header is added before the room's
                        // entries are parsed.
                        listDataHeaderScene.add(roomName);
                        // schedules belonging to this room only
                        ArrayList<SceneModel> roomScenes = new ArrayList<>();
                        JSONArray sceneArray = jsonObject2.getJSONArray("schedule_data");
                        for(int j = 0; j < sceneArray.length(); j++) {
                            schedularSk = sceneArray.getJSONObject(j).getString("sk");
                            String sceneSk = sceneArray.getJSONObject(j).getString("entity_sk");
                            String sceneName = sceneArray.getJSONObject(j).getString("entity_name");
                            // Scene schedules carry no scene id, so every model receives 0.
                            Integer sceneId = 0;
                            Integer current_value = sceneArray.getJSONObject(j).getInt("current_value");
                            boolean active = sceneArray.getJSONObject(j).getBoolean("active");
                            String startTime = sceneArray.getJSONObject(j).getString("start_time");
                            String endTime = sceneArray.getJSONObject(j).getString("end_time");
                            String entity_type = sceneArray.getJSONObject(j).getString("entity_type");
                            boolean repeat = sceneArray.getJSONObject(j).getBoolean("repeat");
                            String repeatDay = sceneArray.getJSONObject(j).getString("repeat_days");
                            SceneModel sceneModel = new SceneModel(sceneSk, sceneName, sceneId, current_value, schedularSk, active, startTime, endTime, repeat, repeatDay, entity_type);
                            sceneList.add(sceneModel);
                            roomScenes.add(sceneModel);
                        }
                        listDataChildScene.put(roomName,roomScenes);
                    }
                }
                // show the schedules of the selected tab
                if(isScene){
                    btnScene.setBackgroundColor(Color.GREEN);
                    btnAppliances.setBackgroundColor(Color.BLACK);
                    isSceneGlobal = true;
                    if(sceneList != null && !sceneList.isEmpty()) {
                        listAdapterScene = new ExpandableScheduleSceneAdapter(this, listDataHeaderScene, listDataChildScene, GetScheduleActivity.this);
                        expListView.setAdapter(listAdapterScene);
                        // This is reached only when the flat list is non-empty, which means at
                        // least one room was parsed, so group 0 exists.
                        expListView.expandGroup(0);
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"No scheduled found for Scene",Toast.LENGTH_SHORT).show();
                        // The list stays hidden after this; the tab buttons make it visible again
                        // before they refetch.
                        expListView.setVisibility(View.GONE);
                        txtEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    btnAppliances.setBackgroundColor(Color.GREEN);
                    btnScene.setBackgroundColor(Color.BLACK);
                    isSceneGlobal = false;
                    if(appplianceArrayList != null && !appplianceArrayList.isEmpty()) {
                        listAdapter = new ExpandableScheduleAdapter(this, listDataHeaderAppliance, listDataChildAppliance,GetScheduleActivity.this);
                        expListView.setAdapter(listAdapter);
                        expListView.expandGroup(0);
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"No scheduled found for Appliances",Toast.LENGTH_SHORT).show();
                        expListView.setVisibility(View.GONE);
                        txtEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // When success is false, the server's error text is shown, and the lists and adapters
            // are left untouched.
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    private void setView() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity is started explicitly and this activity is finished, instead of
                // returning to whichever screen launched it.
                Intent intent = new Intent(GetScheduleActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btnScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is reset before the fetch so that an earlier empty state does not
                // hide the new result.
                expListView.setVisibility(View.VISIBLE);
                txtEmptyView.setVisibility(View.GONE);
                getApiSchedule(true);
            }
        });
        btnAppliances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expListView.setVisibility(View.VISIBLE);
                txtEmptyView.setVisibility(View.GONE);
                getApiSchedule(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superValue = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled the same way as the system back action.
            case android.R.id.home:
                onBackPressed();
                superValue = true;
                break;
            default:
                superValue = super.onOptionsItemSelected(item);
                break;
        }
        return superValue;
    }
}

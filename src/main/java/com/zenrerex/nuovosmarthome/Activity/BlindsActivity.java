/*
 * Fetches the user's blinds with a GET request as soon as the screen is created, then shows them
 * in an expandable list grouped by room. Each room's "room_name" becomes a group header. Every
 * blind1 or blind2 pair under a room's devices becomes one BlindsModel, stored in a map keyed by
 * that room name. The finished headers and map go to ExpandableBlindsAdpater, and the first group
 * is expanded. The floating button opens SetBlinds.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Adapter.ExpandableBlindsAdpater;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Model.BlindsModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlindsActivity extends AppCompatActivity {

    private SharedStorage st;
    private ProgressDialog progressDialog;
    /**
     * Replaced with a new list for each room, and the map keeps a reference to each room's list.
     */
    private ArrayList<BlindsModel> blindsModelArrayList;
    private ArrayList<String> listDataHeader;
    /**
     * Keyed by room name. If two rooms share a name, the later list replaces the earlier one in
     * the map, while the header list keeps both entries.
     */
    private  HashMap<String, ArrayList<BlindsModel>> listDataChild;
    private ExpandableBlindsAdpater listAdapter;

    private ExpandableListView expListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blinds);
        // init reaches getView, which also starts the network request.
        init();
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SetBlinds with no extras.
                Intent intent = new Intent(BlindsActivity.this, SetBlinds.class);
                startActivity(intent);
            }
        });


    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {

        st = SharedStorage.getInstance();
        expListView = (ExpandableListView) findViewById(R.id.listView);

        // The request starts during onCreate, so the list fills in only after the reply arrives.
        apiGetBlinds();

    }

    private void setView() {
    }

    private void apiGetBlinds() {

        if (CommonMethod.isOnline(getApplicationContext())) {

            // An empty object, sent as the string "{}".
            JSONObject payload = new JSONObject();

            String url = "https://www.vendor.example/api/iot/get_blinds/";

            GetRequest aTask = new GetRequest(getApplicationContext(), BlindsActivity.this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // The dialog is created in the pre-execute callback, so it exists by the time
                    // the post-execute callback dismisses it.
                    progressDialog = Utility.createProgressDialog(BlindsActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {


                    // The dialog is dismissed before parsing, so it closes whether or not parsing
                    // succeeds.
                    progressDialog.dismiss();

                    for (int i = 0; i <= result.length() / 1000; i++) {
                        int start = i * 1000;
                        int end = (i + 1) * 1000;
                        end = end > result.length() ? result.length() : end;
                        String temp = result.substring(start, end);

                    }

                    try {

                        // The expected reply has a "success" flag and a "data" array of rooms.
                        // Each room has room_name and devices, and each device has a device_id and
                        // a "blinds" object that may hold blind1 and/or blind2 arrays.
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            listDataHeader = new ArrayList<>();
                            listDataChild = new HashMap<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                String title = jsonObject1.getString("room_name");
                                listDataHeader.add(title);
                                JSONArray devicejsonArray1 = jsonObject1.getJSONArray("devices");
                                blindsModelArrayList = new ArrayList<>();
                                for (int l = 0; l < devicejsonArray1.length(); l++) {

                                    JSONObject blindjsonObject3 = devicejsonArray1.getJSONObject(l).getJSONObject("blinds");
                                    String deviceId = devicejsonArray1.getJSONObject(l).getString("device_id");
                                    // Each blind array must hold at least two entries. If it holds
                                    // only one, getJSONObject(1) throws and the catch runs, so no
                                    // list is shown at all.
                                    if(blindjsonObject3.has("blind1"))
                                    {

                                        JSONArray jsonArray1 = blindjsonObject3.getJSONArray("blind1");

                                        String blindFirstRoomSk = jsonArray1.getJSONObject(0).getJSONObject("room").getString("sk");
                                        String blindSeocndRoomSk = jsonArray1.getJSONObject(1).getJSONObject("room").getString("sk");
                                        String blindFirstSk = jsonArray1.getJSONObject(0).getString("sk");
                                        String blindSecondSk = jsonArray1.getJSONObject(1).getString("sk");
                                        String blindFirstImage = jsonArray1.getJSONObject(0).getString("image_url");
                                        String blindSecondImage = jsonArray1.getJSONObject(1).getString("image_url");
                                        String blindFirstId = jsonArray1.getJSONObject(0).getString("appliance_id");
                                        String blindSecondId = jsonArray1.getJSONObject(1).getString("appliance_id");
                                        String blindFirstName = jsonArray1.getJSONObject(0).getString("name");
                                        String blindSecondName = jsonArray1.getJSONObject(1).getString("name");
                                        // Entries 0 and 1 make up a single model. Arguments go in
                                        // this order: both sks, both images, device id, both
                                        // appliance ids, both names, both room sks.
                                        blindsModelArrayList.add(new BlindsModel(blindFirstSk,blindSecondSk,blindFirstImage,blindSecondImage,deviceId,
                                                blindFirstId,blindSecondId,blindFirstName,blindSecondName,blindFirstRoomSk,blindSeocndRoomSk));
                                    }

                                    // Handled independently of blind1, so a device with both keys
                                    // adds two models. For example, three such devices in a room
                                    // give six entries.
                                    if(blindjsonObject3.has("blind2"))
                                    {

                                        JSONArray jsonArray1 = blindjsonObject3.getJSONArray("blind2");

                                        String blindFirstRoomSk = jsonArray1.getJSONObject(0).getJSONObject("room").getString("sk");
                                        String blindSeocndRoomSk = jsonArray1.getJSONObject(1).getJSONObject("room").getString("sk");
                                        String blindFirstSk = jsonArray1.getJSONObject(0).getString("sk");
                                        String blindSecondSk = jsonArray1.getJSONObject(1).getString("sk");
                                        String blindFirstImage = jsonArray1.getJSONObject(0).getString("image_url");
                                        String blindSecondImage = jsonArray1.getJSONObject(1).getString("image_url");
                                        String blindFirstId = jsonArray1.getJSONObject(0).getString("appliance_id");
                                        String blindSecondId = jsonArray1.getJSONObject(1).getString("appliance_id");
                                        String blindFirstName = jsonArray1.getJSONObject(0).getString("name");
                                        String blindSecondName = jsonArray1.getJSONObject(1).getString("name");
                                        blindsModelArrayList.add(new BlindsModel(blindFirstSk,blindSecondSk,blindFirstImage,blindSecondImage,deviceId,
                                                blindFirstId,blindSecondId,blindFirstName,blindSecondName,blindFirstRoomSk,blindSeocndRoomSk));
                                    }
                                }

                                    // Stored after all of the room's devices have been read. A
                                    // room with no blinds still gets a header and an empty list.
                                    listDataChild.put(title, blindsModelArrayList);
                            }

                            // The adapter is built and set only when success is true. When it is
                            // false, the screen stays empty with no message.
                            listAdapter = new ExpandableBlindsAdpater(BlindsActivity.this, listDataHeader, listDataChild,BlindsActivity.this);
                            expListView.setAdapter(listAdapter);
                            expListView.expandGroup(0);
                        }
                    } catch (Exception e) {
                        for (int j = 0; j <= result.length() / 1000; j++) {
                            int start = j * 1000;
                            int end = (j + 1) * 1000;
                            end = end > result.length() ? result.length() : end;
                            String temp = result.substring(start, end);
                        }
                        e.printStackTrace();
                    }
                }

            });

            // Arguments are the url, "{}", an empty string, and the token stored under
            // "iotAuthorization".
            aTask.execute(url, payload.toString(), "",st.getStorage("iotAuthorization"));

        } else {

            // When offline, only a toast is shown and nothing retries the request.
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();


        }
    }
}

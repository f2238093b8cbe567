/*
 * Lets the user pick or create a room for the property whose key arrives in the "sk" intent extra,
 * and then either hands the chosen room to scene creation or registers the pending device in that
 * room. On creation, getView reads the extra and calls getRoom, whose GET response rebuilds
 * RoomList, roomMap and the room spinner's adapter and enables the add button. addRoom collects a
 * new name and posts it through apiSetRoom, which reloads the rooms on success. The submit button
 * reads SharedStorage flags and either opens SceneActivity with the room's key or posts the stored
 * hub, device and imei values through apiSetDevice. Every request keeps its progress dialog in the
 * shared static progressDialog field, and a local receiver is registered only between onResume and
 * onPause.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Adapter.CustomSpinnerAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRoomActivity extends AppCompatActivity {
    private SharedStorage st;
    /**
     * Property key from the intent extra; it is sent as the prop_sk query in getRoom and as
     * property_sk when a room is created.
     */
    private String sk;
    private Spinner spinnerProperty;
    ArrayList<String> PropertyList;
    /**
     * Room names in the order the spinner shows them; each getRoom response replaces this list,
     * and submit checks it to know whether any room exists.
     */
    ArrayList<String> RoomList;
    private CustomSpinnerAdapter propertyAdapter;
    private FloatingActionButton imgAddMore;
    private ImageView btnOk;
    private TextView empty;
    private Spinner spinnerRoom;
    HashMap<String, String> propertyMap;
    /**
     * Maps display name to room key; keyed by name, so two rooms with the same name keep only the
     * later key while both names still appear in RoomList.
     */
    HashMap<String, String> roomMap;
    private TextView textView;
    private CustomSpinnerAdapter roomAdapter;
    NiftyDialogBuilder mDialog;
    /**
     * Each request's pre-execute callback overwrites this with a new dialog, and its post-execute
     * callback dismisses whatever the field holds at that moment.
     */
    private static ProgressDialog progressDialog;

    /**
     * Built in setView and registered only while the activity is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Shows a non-cancelable dialog with one OK button; pressing OK opens ScanDeviceActivity,
     * finishes the given activity and dismisses the dialog. apiSetDevice uses it for
     * server-reported failures.
     */
    public static void animatedDialog1(View v, final NiftyDialogBuilder materialDesignAnimatedDialog, String message, String title, final Activity context) {
        materialDesignAnimatedDialog
                .withTitle(title)
                .withMessage(message)
                .withDialogColor("#f14646")
                .withButton1Text("OK")
                .withDuration(700)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context,ScanDeviceActivity.class);
                        context.startActivity(intent);
                        context.finish();
                        materialDesignAnimatedDialog.dismiss();

                    }
                })
                .isCancelable(false)
                .withEffect(Effectstype.Fall)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        // The toolbar's up arrow acts like the back button; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room);
        // Must follow setContentView because getView looks up views in that layout.
        init();
    }

    private void init() {
        // getView runs first because the listeners installed in setView use the fields it assigns.
        getView();
        setView();
    }

    private void getView() {
        spinnerProperty = findViewById(R.id.spinner_property);
        // The property spinner stays hidden; rooms are loaded directly for the key passed in the
        // intent.
        spinnerProperty.setVisibility(View.INVISIBLE);
        empty = findViewById(R.id.empty);
        spinnerRoom = findViewById(R.id.spinner_room);
        imgAddMore = findViewById(R.id.add_more);
        textView = findViewById(R.id.textview);
        RoomList = new ArrayList<>();
        btnOk = findViewById(R.id.btn_submit);
        mDialog = NiftyDialogBuilder.getInstance(this);
        st = SharedStorage.getInstance();
        empty.setVisibility(View.GONE);
        PropertyList = new ArrayList<>();
        // Stays disabled until a getRoom response arrives; if the device is offline, getRoom only
        // shows a toast and the button stays disabled.
        imgAddMore.setEnabled(false);
        sk = getIntent().getStringExtra("sk");
        // If the extra is absent, sk is null and string concatenation in getRoom turns the query
        // into "prop_sk=null".
        getRoom(sk);
    }

    private void setView() {
        imgAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRoom(getApplicationContext());
            }
        });


        spinnerProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int pos, long id) {
                // Runs only once the property spinner has an adapter; for the "Select Property"
                // placeholder the map has no entry, so getRoom receives null.
                String text = spinnerProperty.getSelectedItem().toString();
                getRoom(propertyMap.get(text));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty RoomList means no room exists yet, so an alert is shown instead of
                // continuing.
                if (!RoomList.isEmpty()&&RoomList.size()>0) {
                    // The selected name is stored as "temp_room" before either branch runs.
                    st.postStorage("temp_room", spinnerRoom.getSelectedItem().toString());
                    if (st.getStorage("isForCreateScene").equals("true")) {
                        Intent intent=new Intent(AddRoomActivity.this,SceneActivity.class);
                        // The room key is looked up by the displayed name, so it depends on
                        // roomMap matching the current adapter.
                        intent.putExtra("room_sk",roomMap.get(spinnerRoom.getSelectedItem().toString()));
                        startActivity(intent);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("hub_id", st.getStorage("hub_id"));
                            jsonObject.put("device_id", st.getStorage("device_id"));
                            jsonObject.put("imei", st.getStorage("imei"));
                            jsonObject.put("room_sk", roomMap.get(spinnerRoom.getSelectedItem().toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String url;
                        // The device type stored in SharedStorage picks the endpoint: "blind" uses
                        // the blinds endpoint, and any other value uses the generic device
                        // endpoint.
                        if (st.getStorage("local_device_type").equals("blind"))
                            url = "https://www.smarthub.example/api/iot/set_blinds/";
                        else
                            url = "https://www.smarthub.example/api/iot/set_device/";

                        apiSetDevice(jsonObject, v, url);
                    }
                }
                else
                {
                    CommonMethod.animatedDialog1(v,mDialog, "Please Add your Room first", "Alert !!", getApplicationContext());
                }
            }
        });
        // Only intents with the action "pushNotification" are handled; their "message" extra is
        // shown as a long toast.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(),  "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits push toasts to the time the screen
        // is in front.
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
    /**
     * Builds the add-room dialog; the applicationContext argument is only passed on to apiSetRoom.
     */
    private void addRoom(final Context applicationContext) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters; attachToRoot is false because the
        // dialog takes ownership of the view.
        View layout = inflater.inflate(R.layout.add_room_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        final EditText roomName = layout.findViewById(R.id.room_name);
        // This local spinner shadows the field, so the hide call below affects the dialog's copy,
        // not the activity's.
        final Spinner spinnerProperty = layout.findViewById(R.id.spinner_property);
        final ImageView btn = layout.findViewById(R.id.btn_submit);
        spinnerProperty.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless CommonMethod.editTextValidation accepts the name field.
                if (CommonMethod.editTextValidation(roomName, getApplicationContext())) {
                    final String roomNameValue = roomName.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("property_sk", sk);
                        jsonObject.put("name", roomNameValue);
                        jsonObject.put("imei", st.getStorage("imei"));
                        // The dialog is passed along so that it is closed only after the server
                        // reports success.
                        apiSetRoom(jsonObject, applicationContext, v, dialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();


    }

    /**
     * Posts the new room and, on success, closes the dialog and reloads the list; when offline no
     * request is made.
     */
    private void apiSetRoom(final JSONObject jsonObject, final Context applicationContext, final View v, final AlertDialog dialog) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.smarthub.example/api/iot/set_room/";
            PostRequest aTask = new PostRequest(getApplicationContext(), this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddRoomActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String answer) {
                    // Dismissed before parsing so the spinner closes even when the response is not
                    // valid JSON.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject1 = new JSONObject(answer);
                        boolean isSuccess = jsonObject1.getBoolean("success");
                        // When success is false nothing is shown and the dialog stays open for
                        // another try.
                        if (isSuccess) {
                            dialog.dismiss();
                            // The new name is remembered as "temp_room", then getRoom(sk)
                            // refetches the full list so the new room appears in the spinner.
                            st.postStorage("temp_room", jsonObject.get("name").toString());
                            getRoom(sk);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Arguments are the endpoint, the JSON body, an empty string and the authorization
            // token read from storage.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(v,mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }


    /**
     * Returns the first position whose text matches case-insensitively, or 0 when none does; with
     * items [Select Property, Home, Kitchen], "kitchen" gives 2 and "Garage" gives 0.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fills the given spinner with the account's properties, restores the stored "temp_property"
     * choice and loads that property's rooms.
     */
    private void getProperty(final Spinner spinner) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            // This empty object is sent as the request body "{}".
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.smarthub.example/api/iot/get_property/";
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddRoomActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String answer) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // With no properties only the label changes; PropertyList and propertyMap
                        // keep whatever they held before.
                        if (jsonArray.length() == 0) {
                            textView.setText("Add Property");
                        } else {
                            PropertyList = new ArrayList<>();
                            // The placeholder sits at index 0, so getIndex's fallback of 0 selects
                            // it.
                            PropertyList.add("Select Property");
                            propertyMap = new HashMap<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String sk = jsonArray.getJSONObject(i).getString("sk");
                                // A repeated property name overwrites the earlier key, but it is
                                // still added to the list twice.
                                propertyMap.put(name, sk);
                                PropertyList.add(name);
                            }

                        }
                        propertyAdapter = new CustomSpinnerAdapter(getApplicationContext(), AddRoomActivity.this, PropertyList);
                        spinner.setAdapter(propertyAdapter);

                        // Restores the property chosen earlier, or the placeholder if the stored
                        // name is not found.
                        spinner.setSelection(getIndex(spinner, st.getStorage("temp_property")));
                        // Rooms are fetched for whatever property is now selected; the placeholder
                        // maps to null.
                        getRoom(propertyMap.get(spinner.getSelectedItem().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field sk, so callers choose which property's rooms are fetched.
     */
    private void getRoom(String sk) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            // The key is concatenated into the query string without encoding.
            String url = "https://www.smarthub.example/api/iot/get_room/?prop_sk=" + sk;
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddRoomActivity.this);
                    progressDialog.show();
                }
                @Override
                public void onPostExecuteConcluded(String answer) {
                    progressDialog.dismiss();
                    // Enabled as soon as any response arrives, before parsing, so it stays enabled
                    // even if parsing fails.
                    imgAddMore.setEnabled(true);
                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        // If "data" is missing this throws before the lists are reset, so the
                        // previous rooms and adapter stay in place.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // New collections on each response keep rooms from an earlier call from
                        // lingering.
                        roomMap = new HashMap<>();
                        RoomList = new ArrayList<>();

                        // With zero rooms the empty label is shown and submit is hidden, so the
                        // user has to add a room first.
                        if (jsonArray.length() == 0) {
                            empty.setVisibility(View.VISIBLE);
                            btnOk.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.GONE);
                            btnOk.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String name = jsonArray.getJSONObject(i).getString("name");
                            String sk = jsonArray.getJSONObject(i).getString("sk");
                            roomMap.put(name, sk);
                            RoomList.add(name);

                        }

                        // A fresh adapter resets the spinner to its first room.
                        roomAdapter = new CustomSpinnerAdapter(getApplicationContext(), AddRoomActivity.this, RoomList);
                        spinnerRoom.setAdapter(roomAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the device-to-room assignment to the given endpoint; when offline it shows an alert
     * and sends nothing.
     */
    private void apiSetDevice(JSONObject jsonObject, final View v, String url) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            PostRequest aTask = new PostRequest(getApplicationContext(), this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddRoomActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String answer) {
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        boolean isSuccess = jsonObject.getBoolean("success");

                        if (isSuccess) {
                            Toast.makeText(getApplicationContext(), "Device successfully Added", Toast.LENGTH_SHORT).show();
                            // The same "local_device_type" flag that chose the endpoint chooses
                            // the next screen; finish removes this screen from the back stack.
                            if (st.getStorage("local_device_type").equals("blind")) {
                                Intent intent = new Intent(AddRoomActivity.this, BlindsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                Intent intent = new Intent(AddRoomActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // If the failure response has no "error" field, getString throws, the
                            // exception is only logged and no dialog appears.
                            String error = jsonObject.getString("error");
                            // This class's own dialog is used here, so OK leads to
                            // ScanDeviceActivity and closes this activity.
                            animatedDialog1(v,mDialog, error, "Failed", AddRoomActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(v,mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }


}

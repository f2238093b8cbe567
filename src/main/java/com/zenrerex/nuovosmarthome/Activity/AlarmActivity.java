/*
 * Builds a schedule request for either a scene or a single appliance and posts it to the
 * set_schedule endpoint. onCreate binds the views and calls getData, which reads intent extras
 * according to the "type" extra, picks the toggle or the seek bar as the value control, and seeds
 * apiJsonPayload with imei, entity_type and entity_sk. Tapping OK adds the start and end times,
 * current_value and, when repeat is checked, the chosen days to that same object, then hands it to
 * apiToSaveSchdule. On a successful reply the schedule list opens and this screen closes. getData
 * must have created apiJsonPayload before the OK listener runs, and isCommingFrom is set on each
 * tap and then forwarded as "isScene".
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends AppCompatActivity  {

    private EditText edtStartTime, edtEndTime;
    private ImageView btnOk;
    private String applianceId;
    private String hubId;
    private String deviceId;
    private String deviceType;
    private String roomSk;
    private String propertySk;
    private String applianceSk;
    private String applianceName;
    /**
     * Read from the "current_value" extra, defaulting to 0, and used only for appliances.
     */
    private Integer currentValue;
    private String sceneName;
    private String sceneSk;
    private int sceneStatus;
    private TextView txtApplianceName;
    private CheckBox repeatCheckBox;
    private SharedStorage st;
    private ToggleButton toggleStatus;
    private ProgressDialog progressDialog;
    private String type;
    private SeekBar seekBar;
    /**
     * Static, and assigned from the system service in every onCreate.
     */
    public static AlarmManager alarmManager;
    /**
     * Created in getData with the entity identity. Each OK tap writes more keys into this same
     * object, so a key from an earlier tap stays until it is overwritten or removed.
     */
    private JSONObject apiJsonPayload;
    ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * Holds the application context, not the activity, and is set in every onCreate.
     */
    public static Context mContext;
    /**
     * Set to true for a scene and false for an appliance on each OK tap, then passed to the next
     * screen as "isScene".
     */
    private boolean isCommingFrom;

    /**
     * Returns null until some instance has run onCreate.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_activity_again);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The application context is stored so that the static field does not keep this activity
        // alive.
        mContext = getApplicationContext();
        listView = (ListView) findViewById(R.id.list);

        edtStartTime = (EditText) findViewById(R.id.start_time);
        edtEndTime = (EditText) findViewById(R.id.end_time);
        repeatCheckBox = (CheckBox) findViewById(R.id.chk_repeat);
        toggleStatus = (ToggleButton) findViewById(R.id.toggle);
        txtApplianceName = (TextView) findViewById(R.id.name);
        seekBar = (SeekBar) findViewById(R.id.rangeSeekbar3);
        st = SharedStorage.getInstance();

        // TYPE_NULL blocks typing, so both time fields change only through the picker dialogs.
        edtStartTime.setInputType(InputType.TYPE_NULL);
        edtEndTime.setInputType(InputType.TYPE_NULL);
        btnOk = (ImageView) findViewById(R.id.btn_ok);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Chooses the scene or appliance branch in getData and in the OK handler. getData calls
        // type.equals, so this extra must be present.
        type = getIntent().getStringExtra("type");

        String[] days = getResources().getStringArray(R.array.days_name);
         // Uses the platform multiple-choice row and forces white item text, with one row per
         // entry of the days_name array.
         adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice,days) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the Item from ListView
                View view = super.getView(position, convertView, parent);

                // Initialize a TextView for ListView each Item
                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // Set the text color of TextView (ListView Item)
                tv.setTextColor(Color.WHITE);
                return view;
            }
        };

        // Multiple choice mode is what lets getCheckedItemPositions report several days when OK is
        // tapped.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        // A JSONException here is only printed, which can leave apiJsonPayload partly filled.
        try {
            getData(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Matches the day list to the checkbox's initial state from the layout before the listener
        // takes over.
        if (repeatCheckBox.isChecked()) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        edtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute.
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The hour and minute are not zero-padded, so 9 and 5 are stored as "9:5",
                        // and this text is what gets sent as start_time.
                        edtStartTime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        edtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Same unpadded format as the start time, for example 18 and 0 gives
                        // "18:0".
                        edtEndTime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Sends whatever text the fields hold, whether or not a time was picked.
                    apiJsonPayload.put("start_time",edtStartTime.getText().toString());
                    apiJsonPayload.put("end_time",edtEndTime.getText().toString());
                    // For a scene the value is always binary: 9 when the toggle is on, 0 when it
                    // is off.
                    if (type.equals("scene")){
                        isCommingFrom = true;
                        if (toggleStatus.isChecked())
                            apiJsonPayload.put("current_value",9);
                        else
                            apiJsonPayload.put("current_value",0);
                    }else {
                        isCommingFrom = false;
                        // deviceType is set only in getData's appliance branch. A DMR device sends
                        // the raw seek bar progress, and any other type uses the 9/0 toggle
                        // mapping.
                        if (deviceType.equals("DMR"))
                            apiJsonPayload.put("current_value",seekBar.getProgress());
                        else if (toggleStatus.isChecked())
                            apiJsonPayload.put("current_value",9);
                        else
                            apiJsonPayload.put("current_value",0);

                    }

                    // repeat and repeat_days are written only when the box is checked, and an
                    // earlier tap's are removed when it is not.
                    if (repeatCheckBox.isChecked()){
                        // Maps adapter positions to booleans. A position can appear with false
                        // after it is unchecked, which is why valueAt is tested below.
                        SparseBooleanArray checked = listView.getCheckedItemPositions();

                        ArrayList<String> selectedItems = new ArrayList<String>();

                        for (int i = 0; i < checked.size(); i++) {
                            // Item position in adapter
                            int position = checked.keyAt(i);
                            // Add the day if it is checked
                            if (checked.valueAt(i))
                                selectedItems.add(adapter.getItem(position));
                        }
                        // SparseBooleanArray keys come out in ascending order, so the days keep
                        // list order. If positions 1 and 3 are checked, the array holds those two
                        // day names in that order.
                        String[] outputStrArr = new String[selectedItems.size()];

                        for (int i = 0; i < selectedItems.size(); i++) {
                            outputStrArr[i] = selectedItems.get(i);
                        }

                        try {
                            // When repeat is checked with no day selected, repeat is still true
                            // and repeat_days is an empty array.
                            apiJsonPayload.put("repeat",true);
                           JSONArray jsonArray = new JSONArray(Arrays.asList(outputStrArr));
                            apiJsonPayload.put("repeat_days",jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        apiJsonPayload.remove("repeat");
                        apiJsonPayload.remove("repeat_days");
                    }

                    apiToSaveSchdule(v,apiJsonPayload);
                }  catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Posts the payload only when CommonMethod reports a connection. Otherwise it shows a "No
     * Internet" dialog tied to the tapped view, and no request is made.
     */
    protected void apiToSaveSchdule(View view, JSONObject payload) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.vendor.example/api/iot/set_schedule/";
            // The dialog is created before the task starts so that the pre-execute callback can
            // show it.
            progressDialog = Utility.createProgressDialog(this);
            PostRequest aTask = new PostRequest(getApplicationContext(), this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog.show();
                    // The dialog cannot be cancelled, so it stays up until the reply arrives.
                    progressDialog.setCancelable(false);
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {
                        // A reply that is not JSON or lacks "success" falls into the catch, which
                        // dismisses the dialog and shows "Please Try Again".
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");
                        // On success the schedule list opens and finish() removes this form from
                        // the back stack. When success is false, the dialog is only dismissed and
                        // no message is shown.
                        if (success) {
                            Toast.makeText(getApplicationContext(), "Event scheduled successfully ", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            Intent intent = new Intent(AlarmActivity.this,GetScheduleActivity.class);
                            intent.putExtra("isScene", isCommingFrom);
                            startActivity(intent);
                            finish();
                        } else {

                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            // Arguments are the url, the JSON body as a string, an empty string, and the token
            // stored under "iotAuthorization".
            aTask.execute(url, payload.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            NiftyDialogBuilder mDialog = NiftyDialogBuilder.getInstance(this);
            CommonMethod.animatedDialog1(view, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }
    }

    /**
     * Fills the entity fields from the intent, sets up the matching control, and puts the identity
     * keys into apiJsonPayload.
     */
    private void getData(String type) throws JSONException {

        JSONObject payload = new JSONObject();

        // A fresh object, so every key written on OK starts from this point.
        apiJsonPayload = new JSONObject();

        if (type.equals("scene")) {
            sceneName = getIntent().getStringExtra("scene_name");
            sceneSk = getIntent().getStringExtra("scene_sk");
            // Defaults to 0 when the extra is absent.
            sceneStatus = getIntent().getIntExtra("scene_status", 0);
            // Scenes always use the on/off toggle and never the seek bar.
            seekBar.setVisibility(View.GONE);
            toggleStatus.setVisibility(View.VISIBLE);
            txtApplianceName.setText(sceneName);
            payload.put("scene_name", sceneName);
            payload.put("scene_sk", sceneSk);
            payload.put("scene_status", sceneStatus);
            payload.put("type", "scene");
            payload.put("imei",st.getStorage("imei"));

            // These three keys identify what the schedule applies to. The OK handler adds the
            // remaining keys.
            apiJsonPayload.put("imei",st.getStorage("imei"));
            apiJsonPayload.put("entity_type","scene");
            apiJsonPayload.put("entity_sk",sceneSk);


        }  else {
            currentValue = getIntent().getIntExtra("current_value", 0);
            applianceId = getIntent().getStringExtra("appliance_id");
            applianceName = getIntent().getStringExtra("appliance_name");
            hubId = getIntent().getStringExtra("hub_id");
            deviceId = getIntent().getStringExtra("device_id");
            deviceType = getIntent().getStringExtra("device_type");
            roomSk = getIntent().getStringExtra("room_sk");
            propertySk = getIntent().getStringExtra("property_sk");
            applianceSk = getIntent().getStringExtra("appliance_sk");
            txtApplianceName.setText(applianceName);
            // DMR shows the seek bar at currentValue. BTN shows the toggle, checked for 9 and
            // unchecked for 0, and any other value leaves it as it is. Other device types keep
            // both controls as the layout set them.
            if (deviceType.equals("DMR")) {
                toggleStatus.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress(currentValue);
            } else if (deviceType.equals("BTN")) {
                seekBar.setVisibility(View.GONE);
                toggleStatus.setVisibility(View.VISIBLE);
                if (currentValue == 9) {
                    toggleStatus.setChecked(true);
                } else if (currentValue == 0) {
                    toggleStatus.setChecked(false);
                }
            }
            payload = new JSONObject();
           try {

               payload.put("sk",applianceSk);
               payload.put("current_value", currentValue);
               payload.put("appliance_id", applianceId);
               payload.put("name", applianceName);
               payload.put("hub_id", hubId);
               payload.put("device_id", deviceId);
               payload.put("device_type", deviceType);
               payload.put("room_sk", roomSk);
               payload.put("property_sk", propertySk);
               payload.put("imei", st.getStorage("imei"));
               payload.put("type", "appliance");

               // Same identity keys as the scene branch, but using the appliance sk.
               apiJsonPayload.put("imei",st.getStorage("imei"));
               apiJsonPayload.put("entity_type","appliance");
               apiJsonPayload.put("entity_sk",applianceSk);
           } catch (JSONException e) {
               e.printStackTrace();
           }

        }
    }

}

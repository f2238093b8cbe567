/*
 * Backs a list of scene devices. Each row shows an appliance's name and code, a selection
 * checkbox, and either a slider (type "DMR") or an on/off toggle (type "BTN"). getView binds one
 * ConfigureDeviceModel to each row. It attaches listeners that write the user's edits straight
 * back into that model: the checkbox into its selected flag, the toggle as 9 or 0 into
 * currentValue, and the slider's progress into currentValue. The model list lives in a static
 * field, so every instance and any class reading SceneEditAdapter.listData share the same edited
 * objects. toggleUpdate posts a JSON device update to the hub service when online and shows a
 * toast otherwise.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneEditAdapter extends BaseAdapter {
    /**
     * Static, so constructing another adapter replaces the list for every instance; getCount,
     * getView and the row listeners all read whichever list was assigned last.
     */
    public  static ArrayList<ConfigureDeviceModel> listData;
    private Context context;
    private Activity activity;
    /**
     * Assigned in getView, not in the constructor. The row listeners read the stored "imei"
     * through it and toggleUpdate reads the authorization token through it, so toggleUpdate needs
     * getView to have run at least once.
     */
    private SharedStorage st;

    public SceneEditAdapter(Activity activity, Context context, ArrayList<ConfigureDeviceModel> listData) {
        this.activity = activity;
        this.context = context;
        SceneEditAdapter.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * Returns the position itself, not the model; a caller that wants the row's data must index
     * listData.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * setProgressTintList below needs API 21, which this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each set of listeners belongs to fresh views and
        // captures only this position's values.
        View rowView = layoutInflater.inflate(R.layout.edit_scene_row, parent, false);
        TextView applianceName = rowView.findViewById(R.id.appliance_name);
        TextView applianceCode = rowView.findViewById(R.id.appliance_code);
        st = SharedStorage.getInstance();
        final ToggleButton toogleAppliance = rowView.findViewById(R.id.toggle);
        final SeekBar seekbar = rowView.findViewById(R.id.rangeSeekbar3);
        CheckBox checkBox = rowView.findViewById(R.id.cb);
        applianceName.setText(listData.get(position).getApplianceName());
        applianceCode.setText(listData.get(position).getApplianceCode());
        final String applianceType = listData.get(position).getDeviceType();
        final Integer currentValue = listData.get(position).getCurrentValue();
        final String hubId = listData.get(position).getHubId();
        final String deviceId = listData.get(position).getDeviceId();
        final String sk = listData.get(position).getApplianceSk();
        checkBox.setTag(position);
        checkBox.setChecked(listData.get(position).isSelected());
        // Writes each tick or untick back into the model at this position, so the choice survives
        // the row being rebuilt.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listData.get(position).setSelected(isChecked);
            }
        });

        int greenColorValue = Color.parseColor("#8cc63e");

        seekbar.setProgressTintList(ColorStateList.valueOf(greenColorValue));

        // Only "DMR" and "BTN" pick a control. For any other type, both widgets keep their layout
        // visibility and no saved value is applied.
        if (applianceType.equals("DMR")) {
            toogleAppliance.setVisibility(View.GONE);
            seekbar.setVisibility(View.VISIBLE);
            // Set before the listener is attached below, so restoring the saved level does not
            // trigger onProgressChanged.
            seekbar.setProgress(currentValue);
        } else if (applianceType.equals("BTN")) {
            seekbar.setVisibility(View.GONE);
            toogleAppliance.setVisibility(View.VISIBLE);
            // 9 means on and 0 means off. Any other stored value, such as 5 on a BTN row, leaves
            // the toggle in its layout default until the user taps it.
            if (currentValue==9) {
                toogleAppliance.setChecked(true);
            } else if (currentValue==0) {
                toogleAppliance.setChecked(false);
            }
        }

        // Registered after the initial setChecked, so binding is not treated as a user change.
        // Online, the listener builds a "BTN" payload from the row's ids, sk and the stored IMEI.
        // It records 9 for on or 0 for off in the model.
        toogleAppliance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Offline, a toast appears, and the model still takes the toggle's new position.
                if (CommonMethod.isOnline(context)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("device_type", "BTN");
                        jsonObject.put("appliance_id", applianceCode.getText().toString());
                        jsonObject.put("name", applianceName.getText().toString());
                        jsonObject.put("hub_id", hubId);
                        jsonObject.put("device_id", deviceId);
                        jsonObject.put("sk", sk);
                        jsonObject.put("imei", st.getStorage("imei"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isChecked) {
                        try {
                            jsonObject.put("current_value", 9);
                            listData.get(position).setCurrentValue(9);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            jsonObject.put("current_value", 0);
                            listData.get(position).setCurrentValue(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    listData.get(position).setCurrentValue(isChecked ? 9 : 0);
                    Toast.makeText(context, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // From this point on, every progress step stores the new level in the model, whether it
        // comes from dragging or from code; online, it also builds the "DMR" payload with that
        // level. Dragging from 0 to 40 leaves currentValue at 40.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (CommonMethod.isOnline(context)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("device_type", "DMR");
                        jsonObject.put("appliance_id", applianceCode.getText().toString());
                        jsonObject.put("name", applianceName.getText().toString());
                        jsonObject.put("current_value", i);
                        listData.get(position).setCurrentValue(i);
                        jsonObject.put("hub_id", hubId);
                        jsonObject.put("device_id", deviceId);
                        jsonObject.put("sk", sk);
                        jsonObject.put("imei", st.getStorage("imei"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listData.get(position).setCurrentValue(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The offline toast is shown once, when a drag begins, rather than on every
                // progress step.
                if (!CommonMethod.isOnline(context)) {
                    Toast.makeText(context, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return rowView;
    }

    /**
     * Sends a prepared update on a PostRequest task. The four execute arguments are the URL, the
     * JSON body, an empty string and the stored "iotAuthorization" value. The response's "success"
     * key is read inside a try, so a non-JSON body or a missing key only prints a stack trace.
     */
    private void toggleUpdate(JSONObject jsonObject, final View v) {
        if (CommonMethod.isOnline(context)) {
            final String url = "https://www.iot-hub.example/api/iot/update_device/";
            PostRequest aTask = new PostRequest(context, activity);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {

                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.getBoolean("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aTask.execute(url, jsonObject.toString(), "",st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

}

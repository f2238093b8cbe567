/*
 * Builds selectable rows for composing a scene from a ConfigureDeviceModel list. Each row has a
 * checkbox tied to the model's selected flag, plus a seekbar for DMR devices or a toggle for BTN
 * devices. Every change to a checkbox, toggle or seekbar is written straight back into the model
 * at that row's position, so the shared static list itself carries the user's choices. Toggles use
 * 9 for on and 0 for off, the same values read when a row is drawn. When online, the toggle and
 * seekbar listeners also assemble a JSON object describing the device and its new value.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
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

import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static and shared by all instances; each constructor call replaces it, and the listeners
     * write selections and values into it.
     */
    public static ArrayList<ConfigureDeviceModel> listData;
    private Context context;
    private SharedStorage st;

    public SceneAdapter(Activity activity, Context context, ArrayList<ConfigureDeviceModel> listData) {
        this.activity = activity;
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.scene_list_row, parent, false);

        TextView applianceName = (TextView) rowView.findViewById(R.id.appliance_name);
        final TextView applianceCode = (TextView) rowView.findViewById(R.id.appliance_code);
        SeekBar seekbar = (SeekBar) rowView.findViewById(R.id.rangeSeekbar3);
        final ToggleButton toogleAppliance = (ToggleButton) rowView.findViewById(R.id.toggle);

        st = SharedStorage.getInstance();
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cb);

        applianceName.setText(listData.get(position).getApplianceName());
        applianceCode.setText(listData.get(position).getApplianceCode());

        final String deviceType = listData.get(position).getDeviceType();
        final Integer currentValue = listData.get(position).getCurrentValue();
        final String hubid = listData.get(position).getHubId();
        final String deviceid = listData.get(position).getDeviceId();
        final String sk = listData.get(position).getApplianceSk();

        // The tag records which position this checkbox belongs to.
        checkBox.setTag(position);
        // The selection is restored before the listener is attached, so drawing a row does not
        // write back into the model.
        checkBox.setChecked(listData.get(position).isSelected());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rows are re-inflated on every getView, so the model is the only place a
                // selection survives scrolling.
                listData.get(position).setSelected(isChecked);
            }
        });

        int newGreen = Color.parseColor("#8cc63e");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekbar.setProgressTintList(ColorStateList.valueOf(newGreen));
        }

        // A DMR row shows the seekbar with progress equal to the stored value.
        if (deviceType.equals("DMR")) {
            toogleAppliance.setVisibility(View.GONE);
            seekbar.setVisibility(View.VISIBLE);
            // Progress is set before the change listener exists, so drawing the row does not
            // trigger onProgressChanged.
            seekbar.setProgress(currentValue);
        } else if (deviceType.equals("BTN")) {
            seekbar.setVisibility(View.GONE);
            toogleAppliance.setVisibility(View.VISIBLE);
            // Only 9 and 0 set the toggle; any other value leaves it in its layout default state.
            if (currentValue == 9) {
                toogleAppliance.setChecked(true);
            } else if (currentValue == 0) {
                toogleAppliance.setChecked(false);
            }
        }
        toogleAppliance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When offline, a toast appears, and the model still takes the toggle's new
                // position.
                if (CommonMethod.isOnline(context)) {
                    // Describes the toggled device by its type, the appliance id and name shown in
                    // the row, hub, device, sk and stored imei.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("device_type", "BTN");
                        jsonObject.put("appliance_id", applianceCode.getText().toString());
                        jsonObject.put("name", applianceName.getText().toString());
                        jsonObject.put("hub_id", hubid);
                        jsonObject.put("device_id", deviceid);
                        jsonObject.put("sk", sk);
                        jsonObject.put("imei", st.getStorage("imei"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Checked maps to 9 and unchecked to 0, in both the JSON and the model, so a
                    // redraw restores the same toggle state.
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

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (CommonMethod.isOnline(context)) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("device_type", "DMR");
                        jsonObject.put("appliance_id", applianceCode.getText().toString());
                        jsonObject.put("name", applianceName.getText().toString());
                        // fromUser is not checked, so any progress change made after this listener
                        // is set goes into the JSON and the model.
                        jsonObject.put("current_value", progress);
                        listData.get(position).setCurrentValue(progress);
                        jsonObject.put("hub_id", hubid);
                        jsonObject.put("device_id", deviceid);
                        jsonObject.put("sk", sk);
                        jsonObject.put("imei", st.getStorage("imei"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline, the model still follows the seekbar, so the chosen level survives a
                    // redraw.
                    listData.get(position).setCurrentValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The offline toast appears once per drag start; the drag itself still updates the
                // model through onProgressChanged.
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

}

/*
 * Shows a read-only list of scene items taken from a JSONArray, building one row per position from
 * the row_display_list layout. Each row reads name, appliance_id, device_type and current_value
 * from the JSON object at its position. A DMR item shows a seekbar set to its value, and a BTN
 * item shows a toggle that is on for 9 and off for 0. Both controls are disabled and unfocusable,
 * so they only display state. A missing or mistyped key is printed and the row is returned partly
 * filled.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSceneItemsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * One JSON object per row; its length is the row count and each object needs the keys read in
     * getView.
     */
    private JSONArray listData;
    private Context context;
    private AlertDialog dialog;
    private SharedStorage st;

    public GetSceneItemsAdapter(Activity activity, Context context, JSONArray listData) {
        this.activity = activity;
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON object, so callers that need row data must
        // index listData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a fresh row is inflated on every call.
        View rowView = inflater.inflate(R.layout.row_display_list, parent, false);

        TextView applianceName = (TextView) rowView.findViewById(R.id.appliance_name);
        TextView applianceCode = (TextView) rowView.findViewById(R.id.appliance_code);
        final ToggleButton toogleAppliance = (ToggleButton) rowView.findViewById(R.id.toggle);
        // Disabling the toggle and seekbar keeps rows display-only, so the user cannot change
        // scene values here.
        toogleAppliance.setFocusable(false);
        toogleAppliance.setEnabled(false);
        final SeekBar seekbar = (SeekBar) rowView.findViewById(R.id.rangeSeekbar3);
        seekbar.setEnabled(false);
        seekbar.setFocusable(false);

        st = SharedStorage.getInstance();
        try {
            applianceName.setText(listData.getJSONObject(position).getString("name"));
            applianceCode.setText(listData.getJSONObject(position).getString("appliance_id"));
            final String deviceType = listData.getJSONObject(position).getString("device_type");
            // getInt throws JSONException when the key is missing or not numeric, which jumps to
            // the catch and leaves later fields at their layout defaults.
            final Integer currentValue = listData.getJSONObject(position).getInt("current_value");
            final String deviceId = listData.getJSONObject(position).getString("device_id");
            final String hubid = listData.getJSONObject(position).getString("hub_id");

            int newGreen = Color.parseColor("#8cc63e");

            // setProgressTintList exists only from API 21, so older devices keep the default
            // seekbar tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekbar.setProgressTintList(ColorStateList.valueOf(newGreen));
            }

            // Device types other than DMR and BTN leave both controls at their layout visibility.
            if (deviceType.equals("DMR")) {
                toogleAppliance.setVisibility(View.GONE);
                seekbar.setVisibility(View.VISIBLE);

                seekbar.setProgress(currentValue);

            } else if (deviceType.equals("BTN")) {
                seekbar.setVisibility(View.GONE);
                toogleAppliance.setVisibility(View.VISIBLE);

                // Only 9 and 0 map to on and off; a value such as 5 leaves the toggle in its
                // layout default state.
                if (currentValue == 9) {
                    toogleAppliance.setChecked(true);
                } else if (currentValue == 0) {
                    toogleAppliance.setChecked(false);
                }
            }
            toogleAppliance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                }
            });

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            });

        } catch (JSONException e) {
            // On a JSON error the partly filled row is still returned, so the list keeps one row
            // per position.
            e.printStackTrace();
        }

        return rowView;
    }

}

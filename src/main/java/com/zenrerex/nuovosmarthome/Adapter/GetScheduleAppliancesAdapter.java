/*
 * Lists scheduled appliance entries held as ConfigureDeviceModel objects, each row showing a name,
 * the schedule time in the appliance_code field, an optional repeat day, and a toggle for whether
 * the schedule is active. When the device is online, flipping a toggle builds a body from the
 * stored imei, the time text, the repeat day, the current value and the new active flag. It passes
 * that body with the row's schedule sk to apiActiveSchdule. That method issues a PutRequest, shows
 * a progress dialog between the task's pre and post callbacks, and toasts the server's success or
 * error. SharedStorage supplies both the imei and the authorization value.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduleAppliancesAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every instance reads the same list, namely the one passed to the most recent
     * constructor.
     */
    public static ArrayList<ConfigureDeviceModel> listData;
    private Context context;
    private SharedStorage st;
    private ProgressDialog progressDialog;

    public GetScheduleAppliancesAdapter(Activity activity, Context context, ArrayList<ConfigureDeviceModel> listData) {
        this.activity = activity;
        this.context = context;
        // Assigning through this still writes the static field, replacing the list for all
        // existing adapters.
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
        // A new row is inflated on each call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.row_display_list, parent, false);

        TextView applianceName = (TextView) rowView.findViewById(R.id.appliance_name);
        final TextView applianceCode = (TextView) rowView.findViewById(R.id.appliance_code);
        ToggleButton toogleAppliance = (ToggleButton) rowView.findViewById(R.id.toggle);
        SeekBar seekbar = (SeekBar) rowView.findViewById(R.id.rangeSeekbar3);
        // The day view is written only for repeating schedules; otherwise it keeps its layout
        // text.
        TextView day = (TextView) rowView.findViewById(R.id.day);

        st = SharedStorage.getInstance();

        applianceName.setText(listData.get(position).getApplianceName());
        // The time text must stay in "HH:MM" form, because the toggle listener reads it back from
        // this view rather than from the model.
        applianceCode.setText(listData.get(position).getApplianceCode());
        final String deviceType = listData.get(position).getDeviceType();
        final Integer currentValue = listData.get(position).getCurrentValue();
        final boolean repeat = listData.get(position).isRepeat();
        final String repeatDay = listData.get(position).getRepeatDay();
        boolean active = listData.get(position).isActive();
        final String appliance_sk = listData.get(position).getApplianceSk();
        final String schedule_sk = listData.get(position).getSchedularSk();

        // Example: repeat true with repeatDay "Mon" shows "Repeat Day : Mon".
        if (repeat) {
            day.setText("Repeat Day : " + repeatDay);
        }

        int newGreen = Color.parseColor("#8cc63e");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekbar.setProgressTintList(ColorStateList.valueOf(newGreen));
        }

        // Every row shows the toggle and hides the seekbar, whatever the device type.
        seekbar.setVisibility(View.GONE);
        toogleAppliance.setVisibility(View.VISIBLE);
        // The checked state is set before the listener is attached, so restoring it from the model
        // does not fire an update request.
        if (active) {
            toogleAppliance.setChecked(true);
        } else {
            toogleAppliance.setChecked(false);
        }

        toogleAppliance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When offline, only a toast appears; the toggle keeps its new position and no
                // request is made.
                if (CommonMethod.isOnline(context)) {
                    if (isChecked) {
                        String CurrentString = applianceCode.getText().toString();
                        // Splits the time on the colon, so "07:30" gives hour 7 and minute 30.
                        // Text without a colon or with non-numeric parts throws here and is not
                        // caught.
                        String[] separated = CurrentString.split(":");
                        int apiHour = Integer.valueOf(separated[0].trim());
                        int apiMinute = Integer.valueOf(separated[1].trim());

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, apiHour);
                        calendar.set(Calendar.MINUTE, apiMinute);

                        // A time already past today moves to tomorrow; at 09:00, a 07:30 schedule
                        // becomes 07:30 the next day.
                        if (calendar.before(Calendar.getInstance())) {
                            calendar.add(Calendar.DATE, 1);
                        }
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("delete", true);
                            jsonObject.put("appliance_name", applianceName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject1 = new JSONObject();

                        try {
                            // These are the fields the schedule update receives; only the active
                            // flag differs between the two branches.
                            jsonObject1.put("imei", st.getStorage("imei"));
                            jsonObject1.put("sch_time", CurrentString);
                            jsonObject1.put("repeat_day", repeatDay);
                            jsonObject1.put("current_value", currentValue);
                            jsonObject1.put("active", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The schedule's sk selects which schedule the request updates, through
                        // the URL.
                        apiActiveSchdule(jsonObject1, schedule_sk);
                    } else {
                        String CurrentString = applianceCode.getText().toString();
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("imei", st.getStorage("imei"));
                            jsonObject1.put("sch_time", CurrentString);
                            jsonObject1.put("repeat_day", repeatDay);
                            jsonObject1.put("current_value", currentValue);
                            jsonObject1.put("active", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        apiActiveSchdule(jsonObject1, schedule_sk);
                        // This toast appears as soon as the request starts, before the server
                        // replies; the reply's own toast follows.
                        Toast.makeText(context, "Deactivate Successfully", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rowView;
    }

    /**
     * Checks connectivity again and builds the endpoint by appending the sk and a trailing slash
     * to the update_schedule path.
     */
    private void apiActiveSchdule(JSONObject jsonObject, final String sk) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthome.example/api/iot/update_schedule/" + sk + "/";

            PutRequest aTask = new PutRequest(context, activity);
            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // The dialog is kept in a field so that onPostExecuteConcluded can dismiss it.
                    progressDialog = Utility.createProgressDialog(activity);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        // The reply must be JSON with a boolean "success"; when it is false, the
                        // "error" string is shown. A non-JSON reply or a missing key is caught and
                        // printed, and no toast appears.
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            Toast.makeText(context, "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            String error = jsonObject.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
            // Passes the URL, the body as a string, an empty string and the stored
            // iotAuthorization value as the execute arguments, in that order.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(context, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}

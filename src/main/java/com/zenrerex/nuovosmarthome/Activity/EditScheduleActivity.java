/*
 * Reuses AlarmActivity's schedule form to edit a saved schedule. Before super.onCreate runs,
 * onCreate copies its own extras into the names AlarmActivity reads. After that it fills the form
 * with the stored start and end times, toggle state and repeat days. apiToSaveSchdule is
 * overridden so the payload goes out as a PUT keyed by this schedule's sk, and success opens
 * GetScheduleActivity.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes an existing schedule (the "sk" extra) on AlarmActivity's screen, filled with the
 * schedule's times, repeat days and value, and saves it with update_schedule.
 */
public class EditScheduleActivity extends AlarmActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AlarmActivity reads the entity from its own extras, so the schedule's are handed on
        // under those names.
        Intent intent = getIntent();
        // Any other entity_type, null included, is handled as an appliance.
        boolean isScene = "scene".equals(intent.getStringExtra("entity_type"));
        // Stays 0 when "current_value" is missing or not a number; parseInt(null) also throws
        // NumberFormatException.
        int currentValue = 0;
        try {
            currentValue = Integer.parseInt(intent.getStringExtra("current_value"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        intent.putExtra("type", isScene ? "scene" : "appliance");
        intent.putExtra(isScene ? "scene_name" : "appliance_name", intent.getStringExtra("entity_name"));
        intent.putExtra(isScene ? "scene_sk" : "appliance_sk", intent.getStringExtra("entity_sk"));
        // Put as an int extra although it was read as a string, e.g. "9" becomes 9.
        intent.putExtra(isScene ? "scene_status" : "current_value", currentValue);
        // Has to come after the extras are set, because AlarmActivity's onCreate reads them; the
        // findViewById calls below rely on the layout the superclass sets.
        super.onCreate(savedInstanceState);

        ((EditText) findViewById(R.id.start_time)).setText(intent.getStringExtra("start_time"));
        ((EditText) findViewById(R.id.end_time)).setText(intent.getStringExtra("end_time"));
        ((ToggleButton) findViewById(R.id.toggle)).setChecked(currentValue == 9);
        // The toggle above is on only when the value is 9. Only the exact string "true" counts as
        // repeating; any other value, or none, leaves the repeat box and days unchecked.
        if ("true".equals(intent.getStringExtra("repeat"))) {
            ((CheckBox) findViewById(R.id.chk_repeat)).setChecked(true);
            ListView listView = (ListView) findViewById(R.id.list);
            // Rows in the list follow the order of the days_name array, so indexOf gives the row
            // to check.
            List<String> days = Arrays.asList(getResources().getStringArray(R.array.days_name));
            // String.valueOf turns a missing extra into "null", which matches no day; the regex
            // also trims spaces around commas, e.g. "a , b" gives "a" and "b".
            for (String day : String.valueOf(intent.getStringExtra("repeat_days")).split("\\s*,\\s*")) {
                // Names not in the array are skipped, so no wrong row gets checked.
                if (days.contains(day)) {
                    listView.setItemChecked(days.indexOf(day), true);
                }
            }
        }
    }

    @Override
    protected void apiToSaveSchdule(View view, JSONObject payload) {
        // When offline, the alert is shown and nothing is sent.
        if (!CommonMethod.isOnline(getApplicationContext())) {
            CommonMethod.animatedDialog1(view, NiftyDialogBuilder.getInstance(this), "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
            return;
        }
        try {
            // AlarmActivity sends the repeat fields only when repeating; an edit can also stop it.
            if (!payload.has("repeat")) {
                payload.put("repeat", false);
                payload.put("repeat_days", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString returns "" for a missing key, so a payload without entity_type counts as an
        // appliance; final so the callback can use it.
        final boolean isScene = "scene".equals(payload.optString("entity_type"));
        // The path ends with this screen's own "sk" extra, the schedule's key, not the entity's
        // sk.
        String url = "https://www.smarthome.example/api/iot/update_schedule/" + getIntent().getStringExtra("sk") + "/";
        PutRequest aTask = new PutRequest(getApplicationContext(), this);
        aTask.setListener(new PutRequest.MyAsyncTaskListener() {
            @Override
            public void onPreExecuteConcluded() {
                progressDialog = Utility.createProgressDialog(EditScheduleActivity.this);
                progressDialog.show();
            }

            @Override
            public void onPostExecuteConcluded(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // On a false "success" the server's "error" text is shown; a parse failure is
                    // only logged, and in both cases the screen stays open.
                    if (response.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(EditScheduleActivity.this, GetScheduleActivity.class);
                        // Tells GetScheduleActivity whether the edited schedule belongs to a
                        // scene.
                        intent.putExtra("isScene", isScene);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
        // Same argument order as the other requests, with the token read from SharedStorage when
        // the request is sent.
        aTask.execute(url, payload.toString(), "", SharedStorage.getInstance().getStorage("iotAuthorization"));
    }
}

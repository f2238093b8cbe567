/*
 * Lets the user pick one of their existing properties, or create a new one, and then opens
 * AddRoomActivity with that property's sk. On creation it finds its views and fetches the user's
 * properties with a GET request. The spinner gets a "Select Property" placeholder followed by the
 * property names, while propertyMap maps each name to its sk. The floating button opens a form
 * dialog whose type spinner is filled by a second GET; submitting the validated form POSTs the
 * property and, on success, stores its name as temp_property and opens the room screen. A local
 * broadcast receiver, registered only while the screen is resumed, toasts push notification
 * messages.
 */
package com.zenrerex.nuovosmarthome.Activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProperty extends AppCompatActivity {
    /**
     * Holds the placeholder plus the property names from get_property; the selected text is the
     * key used to look up propertyMap.
     */
    private Spinner spinnerProperty;
    private ImageView btnOk;
    private FloatingActionButton imgAddMore;
    /**
     * Shared by all three requests: each request's pre-execute step assigns a new dialog here, and
     * its post-execute step dismisses whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;
    private CustomSpinnerAdapter propertyAdapter ,propertyTypeAdapter;
    private SharedStorage st;
    private TextView textView;
    NiftyDialogBuilder mDialog;
    /**
     * When the server returns properties, index 0 is the placeholder and the names follow; when it
     * returns none, the list stays empty.
     */
    ArrayList<String> PropertyList;
    /**
     * Maps property name to sk; it stays null until a non-empty property list arrives, and when
     * names repeat, the last sk wins.
     */
    HashMap<String, String> propertyMap;
    /**
     * Maps a type label to the type code the server used as its key; it is rebuilt on each type
     * fetch and is null before the first response.
     */
    HashMap<String, String> deviceMap;
    /**
     * Created in setView, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_property);

        // Must run after setContentView, because getView looks up views in that layout.
        init();

    }



    //*------------------initialize all the views -----------------*//
    private void init() {
        getView();
        setView();
    }
    //*------------------Set Listener on the views -----------------*//

    private void setView() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to next activity

                if (!PropertyList.isEmpty() && PropertyList.size()>1 && !spinnerProperty.getSelectedItem().toString().equals("Select Property")) {

                    // The lookup is by display name, so two properties sharing a name both resolve
                    // to the sk stored last.
                    String sk = propertyMap.get(spinnerProperty.getSelectedItem().toString());
                    // Uses the same temp_property key that the creation path writes after a
                    // successful POST.
                    st.postStorage("temp_property", spinnerProperty.getSelectedItem().toString());
                    Intent intent = new Intent(AddProperty.this, AddRoomActivity.class);
                    intent.putExtra("sk", sk);
                    startActivity(intent);

                } else {
                    CommonMethod.animatedDialog1(v, mDialog, "Please select Property First", "Alert !!", getApplicationContext());
                }
            }
        });

        imgAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context passed here is later used only to build the Intent for
                // AddRoomActivity in the success path.
                addProperty(getApplicationContext());
            }
        });

        /*
        * Broadcast receiver registration for Push-Notification
        *
        * */

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Registering on resume and unregistering on pause means push toasts appear only while
        // this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));


        // Clears the shown notifications each time the screen comes back to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());


    }

    @Override
    protected void onPause() {
        // Unregisters before calling super, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

 }

    /*
    * Add property into account using alert dialog
    *
    * */



    private void addProperty(final Context context) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout parameters, but the view is not attached, because the
        // AlertDialog takes it as its content.
        View v = li.inflate(R.layout.add_property_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        // Set up the input

        final Spinner propertySpinner=(Spinner)v.findViewById(R.id.spinner_property_type);
        // Starts the type request before the dialog is shown. Until the response arrives, the
        // spinner has no adapter and its selection is null, which the null check in the submit
        // handler covers.
        getDeviceType(propertySpinner);

        final EditText propertyName = (EditText) v.findViewById(R.id.property_name);
        final EditText address = (EditText) v.findViewById(R.id.address);
        final EditText state = (EditText) v.findViewById(R.id.state);
        final EditText country = (EditText) v.findViewById(R.id.country);
        final EditText postalCode = (EditText) v.findViewById(R.id.postal_code);
        ImageView submitButton = (ImageView) v.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are validated in order, and the && stops at the first one that fails,
                // so later fields are not checked on that click.
                if (CommonMethod.editTextValidation(propertyName, getApplicationContext()) && CommonMethod.editTextValidation(address, getApplicationContext()) &&
                        CommonMethod.editTextValidation(state, getApplicationContext()) && CommonMethod.editTextValidation(country, getApplicationContext()) && CommonMethod.editTextValidation(postalCode, getApplicationContext())) {

                    // The type spinner's placeholder has the same "Select Property" text as the
                    // property spinner, so this check rejects the placeholder, and an unloaded list.
                    if(propertySpinner.getSelectedItem() != null && !propertySpinner.getSelectedItem().toString().equals("Select Property")){

                        String varPropertyName = propertyName.getText().toString();
                        String varAddress = address.getText().toString();
                        String varState = state.getText().toString();
                        String varCountry = country.getText().toString();
                        String varPostalCode = postalCode.getText().toString();
                        // Turns the chosen label back into the code the server sent as its key,
                        // for example "Villa" back to "1".
                        String propertyType = deviceMap.get(propertySpinner.getSelectedItem().toString());

                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("property_type", propertyType);
                            jsonObject.put("name", varPropertyName);
                            jsonObject.put("add1", varAddress);
                            jsonObject.put("postalcode", varPostalCode);
                            jsonObject.put("country", varCountry);
                            jsonObject.put("state", varState);
                            // The stored imei is sent along with the property fields.
                            jsonObject.put("imei", st.getStorage("imei"));
                            AddProperty(jsonObject, v, context);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        CommonMethod.animatedDialog1(v, mDialog, "Please select Property First", "Alert !!", getApplicationContext());
                    }

                }

            }
        });
        // The dialog has no buttons of its own; the only way to submit is the ImageView inside the
        // inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.create().show();


    }

    /*
               *
               * find the views and load the user's properties
               *
               * */
    private void getView() {
        spinnerProperty = findViewById(R.id.spinner_property);
        imgAddMore = findViewById(R.id.add_more);
        btnOk = findViewById(R.id.btn_submit);
        mDialog = NiftyDialogBuilder.getInstance(this);
        // Created empty here and filled asynchronously by getProperty's response handler.
        PropertyList = new ArrayList<>();
        textView = findViewById(R.id.textview);
        st = SharedStorage.getInstance();
        // Called last, so the views and st already exist when the response callbacks use them.
        getProperty();
    }

    /*
    *
    * get Property Detail of user  using this function
    *
    * */

    private void getProperty() {

        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            // An empty JSON body is sent, and the stored iotAuthorization token travels as the
            // fourth execute argument, in the same order as the other two requests.
            String url = "https://api.homehub.example/api/iot/get_property/";
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddProperty.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    // Dismissed before parsing, so the progress dialog closes even when the
                    // response fails to parse.
                    progressDialog.dismiss();

                    try {
                        JSONObject response = new JSONObject(result);
                        JSONArray data = response.getJSONArray("data");


                        // With no properties, only the heading text changes; the adapter is still
                        // set, with an empty list.
                        if (data.length() == 0) {


                            textView.setText("Add Property");
                        } else {
                            // The placeholder sits at index 0, so the spinner starts on it and the
                            // OK handler rejects it.
                            PropertyList.add("Select Property");
                            propertyMap = new HashMap<>();

                            // Each entry needs both name and sk. A missing field throws, the catch
                            // below shows a toast, and the adapter is never set, even though
                            // earlier names were already added to the list.
                            for (int i = 0; i < data.length(); i++) {
                                String name = data.getJSONObject(i).getString("name");
                                String sk = data.getJSONObject(i).getString("sk");
                                propertyMap.put(name, sk);

                                PropertyList.add(name);
                            }
                        }
                        propertyAdapter = new CustomSpinnerAdapter(getApplicationContext(), AddProperty.this, PropertyList);
                        spinnerProperty.setAdapter(propertyAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            });



            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }



    private void getDeviceType(final Spinner spinner) {

        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            String url = "https://api.homehub.example/api/iot/get_property_types/";
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddProperty.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    progressDialog.dismiss();

                    try {


                        JSONObject jsonObject = new JSONObject(result);
                        // "data" is an object of code to label. For example, {"1":"Villa"} yields
                        // deviceMap {"Villa"→"1"} and the list ["Select Property", "Villa"], in
                        // the order the JSON keys iterate.
                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator<String> iterator = data.keys();
                        ArrayList<String> deviceList = new ArrayList<String>();
                        deviceMap = new HashMap<>();
                        // Uses the same placeholder text as the property spinner, which is what
                        // the submit handler's check compares against.
                        deviceList.add(0, "Select Property");
                        while (iterator.hasNext()) {
                            String deviceTypeCode = iterator.next();
                            String value = data.getString(deviceTypeCode);

                            deviceMap.put(value, deviceTypeCode);
                            deviceList.add(value);

                        }

                        propertyTypeAdapter = new CustomSpinnerAdapter(getApplicationContext(), AddProperty.this, deviceList);
                        spinner.setAdapter(propertyTypeAdapter);

                    } catch (Exception e) {
                        // On failure no adapter is set, so the selection stays null and submitting
                        // shows the select-property alert.
                        e.printStackTrace();
                    }

                }

            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {

            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's home (up) arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }



    /*
   *
   * Add Property using this function
   *
   * */

    private void AddProperty(final JSONObject jsonObject, final View view, final Context context) throws JSONException {

        // When offline, this path shows an animated dialog instead of the toast the GET requests
        // use.
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://api.homehub.example/api/iot/set_property/";
            PostRequest aTask = new PostRequest(getApplicationContext(), this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(AddProperty.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // Only a true success flag continues; a false flag leaves the form dialog
                        // open, with no message shown.
                        if (jsonObject1.getBoolean("success")) {
                            JSONObject data = jsonObject1.getJSONObject("data");
                            String sk = data.getString("sk");
                            // The name saved as temp_property comes from the request payload,
                            // since the response only supplies the sk.
                            st.postStorage("temp_property", jsonObject.get("name").toString());

                            // The context only names the target component here; the activity
                            // itself starts AddRoomActivity with the sk from the response.
                            Intent property = new Intent(context, AddRoomActivity.class);
                            property.putExtra("sk", sk);
                            startActivity(property);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The payload built in the submit handler is sent as the POST body, with the same
            // token argument as the GET requests.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.animatedDialog1(view, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }

    }
}

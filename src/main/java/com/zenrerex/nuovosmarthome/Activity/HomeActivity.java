/*
 * Shows the user's devices grouped by room in an expandable list, filtered by a property picked
 * from a spinner, and hosts the navigation drawer and the room and property edit dialogs. On
 * creation, init calls getView, which requests the properties through getProperty; once the
 * spinner reports a selection, its listener loads either the devices of every property or only
 * those of the chosen one into the list. A long press on the spinner fetches the selected
 * property's details and opens an edit dialog whose type spinner is filled by a second request,
 * and a successful save reloads the properties. Each request goes through a GetRequest, PutRequest
 * or PostRequest listener, shares the progressDialog field, and passes the stored authorization
 * value as its fourth argument. A broadcast receiver registered in onResume and removed in onPause
 * handles push registration and incoming messages.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrerex.nuovosmarthome.Adapter.CustomSpinnerAdapter;
import com.zenrerex.nuovosmarthome.Adapter.ExpandableListAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.Model.HomeModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Setting;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.NotificationUtils;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener so that onNavigationItemSelected receives the menu picks;
 * the request callbacks replace the list and map fields below wholesale on each response.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Storage singleton read for the user's name, email, imei and authorization value; it is
     * assigned in getView, so any method that reads it must run after onCreate has called init.
     */
    private static SharedStorage st;
    /**
     * Created in getView and registered for two local actions in onResume, then unregistered in
     * onPause, so it only reacts while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Configures the given NiftyDialogBuilder with a red background, a single OK button whose
     * click dismisses the dialog, a 700 ms Fall animation, and then shows it.
     */
    public static void animatedDialog1(View view, final NiftyDialogBuilder materialDesignAnimatedDialog, String message, String title, Context context) {

        materialDesignAnimatedDialog
                .withTitle(title)
                .withMessage(message)
                .withDialogColor("#f14646")
                .withButton1Text("OK")
                .withDuration(700)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .withEffect(Effectstype.Fall)
                .show();

    }

    private RelativeLayout relativeLayoutParent;
    /**
     * Maps room name to room key for the list currently shown; it is rebuilt on every device load
     * and handed to the list adapter, and rooms sharing a name keep only the last key.
     */
    public HashMap<String, String> roomHashMap;
    /**
     * Holds the dialog of the most recently started request; each request's pre-execute step
     * replaces it, and each post-execute step dismisses whatever it refers to at that moment.
     */
    private ProgressDialog progressDialog;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Room names in response order; each one is the key into listDataChild, whose value is that
     * room's device list.
     */
    List<String> listDataHeader;
    HashMap<String, ArrayList<HomeModel>> listDataChild;
    /**
     * Device list of the room being parsed; it is reassigned for each room, so every room's entry
     * in listDataChild is a separate list object.
     */
    private ArrayList<HomeModel> configureDeviceModelArrayList;
    private TextView txtEmptyView;
    private Spinner spinnerProperty;
    /**
     * Property name to property key, filled by getProperty; spinner labels are looked up here, and
     * the 'Property' placeholder has no entry, so looking it up yields null.
     */
    HashMap<String, String> propertyMap;
    /**
     * Reverse of the property-type response: maps each displayed type label back to the type key
     * sent on save; rebuilt by getDeviceType.
     */
    HashMap<String, String> deviceMap;
    /**
     * Spinner labels: the 'Property' placeholder at index 0, followed by each property name in
     * response order.
     */
    ArrayList<String> PropertyList;
    private CustomSpinnerAdapter propertyAdapter;
    private CustomSpinnerAdapter propertyTypeAdapter;
    private LinearLayout spinnerLayout;
    HashMap<String, String> roomMap;
    NiftyDialogBuilder mDialog;
    NavigationView navigationView;
    /**
     * Shows the dialog first so that ProgressDialog's own layout is already in place and the later
     * setContentView replaces it with the progressbar layout; a BadTokenException from a window
     * that cannot host the dialog is swallowed, and the dialog is still returned, non-cancellable
     * and with a transparent background.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        return dialog;

    }

    /**
     * The toolbar must be the action bar before the drawer toggle is built from it, and mDialog is
     * fetched before init because listeners created in getView use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDialog = NiftyDialogBuilder.getInstance(this);
        // init starts the first property request, so the device list fills asynchronously after
        // onCreate returns.
        init();

        // This button and the empty-state text both open the device scan screen.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(HomeActivity.this, ScanDeviceActivity.class);
                startActivity(in);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar and is registered as the drawer
        // listener; syncState aligns that icon with the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Kept in a field for later use; getView looks the same view up again into a local to read
        // its header.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Back closes an open drawer first; the activity handles back normally only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void init() {
        getView();
    }

    /**
     * Binds the views, fills the drawer header from storage, starts the property request, and
     * wires the spinner, the empty view and the broadcast receiver; the empty view starts hidden,
     * and getProperty shows it when no properties exist.
     */
    private void getView() {
        expListView = (ExpandableListView) findViewById(R.id.listView);
        txtEmptyView = (TextView) findViewById(R.id.empty);
        txtEmptyView.setVisibility(View.GONE);
        st = SharedStorage.getInstance();
        spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        spinnerProperty = (Spinner) findViewById(R.id.spinnerCustom);
        relativeLayoutParent = (RelativeLayout) findViewById(R.id.parent_relative_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header index 0 is the header read here; its name and email come from the stored values.
        View header = navigationView.getHeaderView(0);
        TextView headerName = (TextView) header.findViewById(R.id.header_name);
        TextView headerEmail = (TextView) header.findViewById(R.id.header_email);
        headerName.setText(st.getStorage("name"));
        headerEmail.setText(st.getStorage("iotemail"));

        // Reset before the request; getProperty replaces the list again when its response arrives.
        PropertyList = new ArrayList<>();
        getProperty();


        // Selection drives the device list: the placeholder loads the devices of every property,
        // and any other label loads only that property's devices, using its key from propertyMap.
        spinnerProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Computed before the placeholder check; for 'Property' it is null and goes
                // unused, because that branch takes the unfiltered load.
                String propertySk = propertyMap.get((spinnerProperty.getSelectedItem()).toString());


                if (spinnerProperty.getSelectedItem().toString().equals("Property")) {
                    apiGetDevice();
                } else {

                    // For a spinner holding [Property, Home], picking Home passes
                    // propertyMap.get("Home") to the filtered request.
                    apiGetDevicefilterProperty(propertySk);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(getApplicationContext(), "Please select your Property", Toast.LENGTH_SHORT).show();
            }
        }
        );

        // A long press edits the selected property by fetching its details by name and key; with
        // the placeholder selected it shows an alert instead. Returning true consumes the event,
        // so no ordinary click follows.
        spinnerProperty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!spinnerProperty.getSelectedItem().toString().equals("Property")) {
                    getPropertyFilter(propertyMap.get(spinnerProperty.getSelectedItem().toString()), spinnerProperty.getSelectedItem().toString());
                } else {
                    CommonMethod.animatedDialog1(v, mDialog, "Please choose Property first", "Alert !!", getApplicationContext());
                }
                return true;
            }
        });

        txtEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeActivity.this, ScanDeviceActivity.class);
                startActivity(in);
            }
        });

        // One receiver serves both actions registered in onResume and branches on the action
        // string.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications

                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // Once registration completes, the stored token is sent to the server again.
                    displayFirebaseRegId();


                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                }
            }
        };

        // Sends any token saved by an earlier registration each time the views are set up, without
        // waiting for the broadcast.
        displayFirebaseRegId();
    }

    /**
     * Shows a non-cancellable dialog prefilled with the stored name; on submit it validates the
     * field and builds the same nested user payload that displayFirebaseRegId sends, with an empty
     * reg_id.
     */
    private void openDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.add_username_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        final EditText UserName = (EditText) layout.findViewById(R.id.username);
        ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);
        UserName.setText(st.getStorage("name"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethod.editTextValidation(UserName, getApplicationContext())) {
                    String varUserName = UserName.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject.put("name", varUserName);
                        jsonObject.put("reg_id", "");
                        jsonObject.put("imei", st.getStorage("imei"));
                        jsonObject1.put("email", st.getStorage("iotemail"));
                        jsonObject1.put("name_imei_map", jsonObject);
                        jsonObject1.put("imei", st.getStorage("imei"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(layout);
        final AlertDialog dialog = adb.create();
        dialog.show();
        dialog.setCancelable(false);
    }


    /**
     * Reads the token from the private 'ah_firebase' preferences and does nothing when it is null
     * or empty. Otherwise it nests name, imei and token under name_imei_map, adds email and imei
     * at the top level, and posts the result; for example, token "abc" gives {email, imei,
     * name_imei_map:{name, imei, reg_id:"abc"}}.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);


        if (!TextUtils.isEmpty(regId)) {

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject1 = new JSONObject();

            try {
                jsonObject.put("name", st.getStorage("name"));
                jsonObject.put("imei", st.getStorage("imei"));
                jsonObject.put("reg_id", regId);
                jsonObject1.put("email", st.getStorage("iotemail"));
                jsonObject1.put("imei", st.getStorage("imei"));
                jsonObject1.put("name_imei_map", jsonObject);

                apiAddRegId(jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the payload with the stored authorization value when the device is online; offline it
     * shows a toast and sends nothing.
     */
    private void apiAddRegId(JSONObject jsonParams) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.homehub.example/api/iot/update_user/";

            PostRequest aTask = new PostRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        boolean success = response.getBoolean("success");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aTask.execute(url, jsonParams.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers the same receiver for each of the two actions, and clears the notification area
     * every time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * A single unregister call removes the receiver from both filters registered in onResume.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Opens a dialog prefilled with the room name; on submit the name and imei go to apiEditRoom
     * with the room key, and the dialog stays open until that request finishes.
     */
    private void editRooomDialog(final String selectedItem, final String sk) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_room, (ViewGroup) findViewById(R.id.parent_linear_layout));
        AlertDialog.Builder adb = new AlertDialog.Builder(HomeActivity.this);
        adb.setView(layout);
        final AlertDialog dialog = adb.create();

        final EditText roomName = (EditText) layout.findViewById(R.id.room_name);

        ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);

        roomName.setText(selectedItem);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    JSONObject jsonObj = new JSONObject();

                    // Validation gates the request: a failing field returns before imei is added
                    // or anything is sent.
                    if (CommonMethod.editTextValidation(roomName, getApplicationContext())) {
                        jsonObj.put("name", roomName.getText().toString());
                    } else {
                        return;
                    }
                    jsonObj.put("imei", st.getStorage("imei"));
                    apiEditRoom(jsonObj, sk, dialog, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.show();
    }

    /**
     * Sends the room changes as a PUT to a URL that carries the key; on completion it dismisses
     * both the progress and edit dialogs before parsing, so they close even when the response
     * cannot be read. A false success shows the server's error text, and offline an animated alert
     * replaces the request.
     */
    private void apiEditRoom(JSONObject params, String key, final AlertDialog mainDialog, View v) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            // The room key is inserted as a path segment exactly as given, with no encoding.
            String url = "https://www.homehub.example/api/iot/edit_room/" + key + "/";

            PutRequest aTask = new PutRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(HomeActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    mainDialog.dismiss();

                    try {
                        JSONObject response = new JSONObject(result);
                        boolean success = response.getBoolean("success");
                        if (success) {
                            Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            String error = response.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
            aTask.execute(url, params.toString(), "", st.getStorage("iotAuthorization"));


        } else {
            NiftyDialogBuilder mDialog = NiftyDialogBuilder.getInstance(HomeActivity.this);
            CommonMethod.animatedDialog1(v, mDialog, "No Internet connection", "No Connectivity", getApplicationContext());
        }

    }

    /**
     * Fetches one property by URL-encoded name and key, then opens editPropertyDialog with the
     * first element of the data array; an empty array throws, the catch logs it, and no dialog
     * opens.
     */
    private void getPropertyFilter(String propertySk, String name) {
        {
            if (CommonMethod.isOnline(getApplicationContext())) {
                JSONObject jsonObject = new JSONObject();
                // Only the name is encoded, so "My Home" is sent as My%20Home, while the key is
                // appended as given.
                String url = "https://www.homehub.example/api/iot/get_property/?name=" + Uri.encode(name) + "&property_sk=" + propertySk;

                GetRequest aTask = new GetRequest(getApplicationContext(), HomeActivity.this);
                aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                    @Override
                    public void onPreExecuteConcluded() {
                        progressDialog = Utility.createProgressDialog(HomeActivity.this);
                        progressDialog.show();
                    }

                    @Override
                    public void onPostExecuteConcluded(String result) {
                        try {
                            // Dismissed first, inside the try, so a parsing error does not leave
                            // the progress dialog on screen.
                            progressDialog.dismiss();
                            JSONObject response = new JSONObject(result);
                            JSONArray data = response.getJSONArray("data");
                            String propertySk = data.getJSONObject(0).getString("sk");
                            String property_type = data.getJSONObject(0).getString("property_type");
                            String name = data.getJSONObject(0).getString("name");
                            String add1 = data.getJSONObject(0).getString("add1");
                            String country = data.getJSONObject(0).getString("country");
                            String state = data.getJSONObject(0).getString("state");
                            String postalcode = data.getJSONObject(0).getString("postalcode");
                            editPropertyDialog(getApplicationContext(), property_type, propertySk, name, add1, country, state, postalcode);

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
    }

    /**
     * Builds the edit dialog, starts the type request for its spinner, and fills the text fields
     * with the fetched values. The setSelection below runs before the types arrive, so getIndex
     * finds no items and selects 0; getDeviceType selects the real type once it has set its
     * adapter.
     */
    private void editPropertyDialog(final Context mContext, String property_type, final String propertySk, String name, String add1, String countryvalue, String statevalue, String pincode) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.add_property_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        AlertDialog.Builder adb = new AlertDialog.Builder(HomeActivity.this);
        adb.setView(layout);
        final AlertDialog dialog = adb.create();
        final Spinner propertySpinner = (Spinner) layout.findViewById(R.id.spinner_property_type);
        getDeviceType(propertySpinner, property_type);
        final EditText propertyName = (EditText) layout.findViewById(R.id.property_name);
        final EditText address = (EditText) layout.findViewById(R.id.address);
        final EditText state = (EditText) layout.findViewById(R.id.state);
        final EditText country = (EditText) layout.findViewById(R.id.country);
        final EditText postalCode = (EditText) layout.findViewById(R.id.postal_code);


        propertyName.setText(name);
        address.setText(add1);
        state.setText(statevalue);
        country.setText(countryvalue);
        postalCode.setText(pincode);
        propertySpinner.setSelection(getIndex(propertySpinner, property_type));

        ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // each field is validated only while the previous ones are valid
                if (CommonMethod.editTextValidation(propertyName, getApplicationContext())
                        && CommonMethod.editTextValidation(address, getApplicationContext())
                        && CommonMethod.editTextValidation(state, getApplicationContext())
                        && CommonMethod.editTextValidation(country, getApplicationContext())
                        && CommonMethod.editTextValidation(postalCode, getApplicationContext())) {
                    String varPropertyName = propertyName.getText().toString();
                    String varAddress = address.getText().toString();
                    String varState = state.getText().toString();
                    String varCountry = country.getText().toString();
                    String varPostalCode = postalCode.getText().toString();
                    // The displayed label is mapped back to its type key; the 'Select Property'
                    // placeholder has no entry, so it yields null, and JSONObject.put with null
                    // leaves property_type out of the payload.
                    String varSpinnerPropertyType = deviceMap.get(propertySpinner.getSelectedItem().toString());


                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("property_type", varSpinnerPropertyType);
                        jsonObj.put("name", varPropertyName);
                        jsonObj.put("add1", varAddress);
                        jsonObj.put("postalcode", varPostalCode);
                        jsonObj.put("country", varCountry);
                        jsonObj.put("state", varState);
                        jsonObj.put("imei", st.getStorage("imei"));

                        // The dialog is passed along so that it closes only after the request
                        // completes.
                        apiEditProperty(jsonObj, v, mContext, propertySk, dialog);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * Sends the edited property as a PUT to a URL carrying its key. On success it stores the new
     * name under 'temp_property' and then reloads the properties; on failure it shows the server's
     * error text, and offline it shows an animated alert.
     */
    private void apiEditProperty(final JSONObject params, View v, Context mContext, String proprtySk, final AlertDialog mainDialog) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            String url = "https://www.homehub.example/api/iot/edit_property/" + proprtySk + "/";

            PutRequest aTask = new PutRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(HomeActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    mainDialog.dismiss();
                    try {
                        JSONObject response = new JSONObject(result);
                        boolean success = response.getBoolean("success");
                        if (success) {
                            // params still holds the submitted name, so the stored value is the
                            // name the user entered, not one read back from the reply.
                            st.postStorage("temp_property", params.get("name").toString());
                            // Reloading rebuilds the spinner so a renamed property appears under
                            // its new label.
                            getProperty();
                            Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            String error = response.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
            aTask.execute(url, params.toString(), "", st.getStorage("iotAuthorization"));


        } else {
            NiftyDialogBuilder mDialog = NiftyDialogBuilder.getInstance(this);
            CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }

    }

    /**
     * Fetches the type object, whose keys are type keys and whose values are labels. It lists
     * 'Select Property' first, then each label in key order, records label-to-key in deviceMap,
     * and selects fill's label; for example, data {"H":"House"} with fill "H" gives [Select
     * Property, House], and getIndex finds House at 1.
     */
    private void getDeviceType(final Spinner spinner, final String fill) {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.homehub.example/api/iot/get_property_types/";

            GetRequest aTask = new GetRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(HomeActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();

                    try {

                        JSONObject response = new JSONObject(result);
                        JSONObject data = response.getJSONObject("data");
                        Iterator<String> iterator = data.keys();
                        ArrayList<String> arrayString = new ArrayList<>();
                        deviceMap = new HashMap<>();
                        // Index 0 holds the placeholder, so real labels start at position 1.
                        arrayString.add(0, "Select Property");
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = data.getString(key);
                            // Duplicate labels keep only the last key in deviceMap, while the
                            // label still appears twice in the spinner.
                            deviceMap.put(value, key);
                            arrayString.add(value);
                        }

                        propertyTypeAdapter = new CustomSpinnerAdapter(getApplicationContext(), HomeActivity.this, arrayString);
                        spinner.setAdapter(propertyTypeAdapter);
                        // fill is the property's type key; the spinner shows its label.
                        spinner.setSelection(getIndex(spinner, data.optString(fill, fill)));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // the settings action reloads this activity
        if (id == R.id.action_settings) {
            // Reuses the current intent so the restarted activity receives the same extras, and
            // the no-animation flag hides the restart transition.
            Intent refresh = getIntent();
            refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(refresh);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Picking the light item changes nothing except closing the drawer below.
        if (id == R.id.nav_light) {

        } else if (id == R.id.nav_security) {
            Intent in = new Intent(HomeActivity.this, CameraGridActivity.class);
            startActivity(in);

        } else if (id == R.id.nav_blinds) {
            Intent blindsIntent = new Intent(HomeActivity.this, BlindsActivity.class);
            startActivity(blindsIntent);

        } else if (id == R.id.nav_scene) {
            Intent sceneIntent = new Intent(HomeActivity.this, SceneMainActivity.class);
            startActivity(sceneIntent);
        } else if (id == R.id.nav_schedule) {
            Intent scheduleIntent = new Intent(HomeActivity.this, GetScheduleActivity.class);
            scheduleIntent.putExtra("isScene", false);

            startActivity(scheduleIntent);

        } else if (id == R.id.nav_setting) {
            Intent settingIntent = new Intent(HomeActivity.this, Setting.class);
            startActivity(settingIntent);
        } else if (id == R.id.nav_contact) {
            Intent contactIntent = new Intent(HomeActivity.this, ContactActivity.class);
            startActivity(contactIntent);
        }

        // Every item, including ones that open no screen, closes the drawer and reports the pick
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns the first position whose text equals the string, ignoring case, or 0 when nothing
     * matches or the spinner is empty; for example, items [Select Property, House] with "house"
     * give 1.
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
     * Loads the DMR and BTN devices of all properties, builds one header and one device list per
     * room, installs a new adapter and expands the first room. A false success changes nothing, an
     * empty array hides the list, and a missing field throws into the catch, so the adapter is not
     * replaced.
     */
    private void apiGetDevice() {
        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();
            // Both device types travel in one comma-separated parameter.
            String url = "https://www.homehub.example/api/iot/get_device/?device_type=DMR,BTN";

            GetRequest aTask = new GetRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    // Uses this class's createProgressDialog, which already shows the dialog, so
                    // the following show has no further visible effect.
                    progressDialog = createProgressDialog(HomeActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject response = new JSONObject(result);
                        boolean success = response.getBoolean("success");
                        if (success) {
                            JSONArray data = response.getJSONArray("data");
                            // Empty data hides the list but leaves the empty-state text as it was.
                            if (data.length() == 0) {
                                expListView.setVisibility(View.GONE);

                            } else {
                                expListView.setVisibility(View.VISIBLE);
                                // Fresh collections are built for each response, so rooms from a
                                // previous load do not remain.
                                roomHashMap = new HashMap<>();
                                listDataHeader = new ArrayList<String>();
                                listDataChild = new HashMap<String, ArrayList<HomeModel>>();

                                // Rooms Kitchen with two devices and Hall with none yield headers
                                // [Kitchen, Hall], with Hall mapped to an empty list.
                                for (int j = 0; j < data.length(); j++) {
                                    String roomSK = data.getJSONObject(j).getString("room_sk");
                                    String roomName = data.getJSONObject(j).getString("room_name");
                                    roomHashMap.put(roomName, roomSK);
                                    JSONArray devices = data.getJSONObject(j).getJSONArray("devices");
                                    configureDeviceModelArrayList = new ArrayList<HomeModel>();
                                    for (int i = 0; i < devices.length(); i++) {
                                        String name = devices.getJSONObject(i).getString("name");
                                        String appliance_id = devices.getJSONObject(i).getString("appliance_id");
                                        String appliance_type = devices.getJSONObject(i).getString("device_type");
                                        Integer current_value = devices.getJSONObject(i).getInt("current_value");
                                        String rooms_sk = devices.getJSONObject(i).getJSONObject("room").getString("sk");
                                        // Reads the property key from the room.proprty path; the
                                        // path must match the response exactly, or getJSONObject
                                        // throws and the whole load is abandoned.
                                        String property_sk = devices.getJSONObject(i).getJSONObject("room").getJSONObject("proprty").getString("sk");
                                        String hub_id = devices.getJSONObject(i).getString("hub_id");
                                        String device_id = devices.getJSONObject(i).getString("device_id");
                                        String device_string = devices.getJSONObject(i).getString("device_type");
                                        String image_url = devices.getJSONObject(i).getString("image_url");
                                        String sk = devices.getJSONObject(i).getString("sk");


                                        // The first argument is a fixed image name, and the
                                        // device_type string is passed twice, as appliance_type
                                        // and as device_string.
                                        configureDeviceModelArrayList.add(new HomeModel("Fan.png", name, appliance_id, appliance_type, device_string, device_id, rooms_sk, property_sk, hub_id, current_value, sk, image_url));
                                    }

                                    listDataHeader.add(roomName);
                                    listDataChild.put(roomName, configureDeviceModelArrayList);

                                }
                                listAdapter = new ExpandableListAdapter(HomeActivity.this, listDataHeader, listDataChild, HomeActivity.this, roomHashMap);
                                expListView.setAdapter(listAdapter);
                                // This branch only runs with at least one room, so group 0 exists.
                                expListView.expandGroup(0);
                            }
                        }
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
     * Parses the response the same way as apiGetDevice, with the property key appended as
     * property_sk, but expands no group after setting the adapter. The selection listener calls it
     * only for real property labels, whose key is present in propertyMap.
     */
    private void apiGetDevicefilterProperty(String propertySk) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();
            String url = "https://www.homehub.example/api/iot/get_device/?device_type=DMR,BTN&property_sk=" + propertySk;

            GetRequest aTask = new GetRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(HomeActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject response = new JSONObject(result);
                        boolean success = response.getBoolean("success");
                        if (success) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() == 0) {
                                expListView.setVisibility(View.GONE);
                            } else {
                                expListView.setVisibility(View.VISIBLE);
                                roomHashMap = new HashMap<>();
                                listDataHeader = new ArrayList<String>();
                                listDataChild = new HashMap<String, ArrayList<HomeModel>>();

                                for (int j = 0; j < data.length(); j++) {
                                    String roomSK = data.getJSONObject(j).getString("room_sk");
                                    String roomName = data.getJSONObject(j).getString("room_name");
                                    roomHashMap.put(roomName, roomSK);
                                    JSONArray devices = data.getJSONObject(j).getJSONArray("devices");
                                    configureDeviceModelArrayList = new ArrayList<HomeModel>();
                                    for (int i = 0; i < devices.length(); i++) {
                                        String name = devices.getJSONObject(i).getString("name");
                                        String appliance_id = devices.getJSONObject(i).getString("appliance_id");
                                        String appliance_type = devices.getJSONObject(i).getString("device_type");
                                        Integer current_value = devices.getJSONObject(i).getInt("current_value");
                                        String rooms_sk = devices.getJSONObject(i).getJSONObject("room").getString("sk");
                                        String property_sk = devices.getJSONObject(i).getJSONObject("room").getJSONObject("proprty").getString("sk");
                                        String hub_id = devices.getJSONObject(i).getString("hub_id");
                                        String device_id = devices.getJSONObject(i).getString("device_id");
                                        String device_string = devices.getJSONObject(i).getString("device_type");
                                        String image_url = devices.getJSONObject(i).getString("image_url");
                                        String sk = devices.getJSONObject(i).getString("sk");


                                        configureDeviceModelArrayList.add(new HomeModel("Fan.png", name, appliance_id, appliance_type, device_string, device_id, rooms_sk, property_sk, hub_id, current_value, sk, image_url));
                                    }

                                    listDataHeader.add(roomName);
                                    listDataChild.put(roomName, configureDeviceModelArrayList);

                                }
                                listAdapter = new ExpandableListAdapter(HomeActivity.this, listDataHeader, listDataChild, HomeActivity.this, roomHashMap);
                                expListView.setAdapter(listAdapter);
                            }

                        }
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
     * Fetches all properties: with none, it hides the spinner and list and turns the empty text
     * into an 'Add Device' prompt; otherwise it rebuilds PropertyList with the placeholder first,
     * rebuilds propertyMap and sets a new spinner adapter. For example, the names Home and Office
     * give [Property, Home, Office].
     */
    private void getProperty() {
        if (CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.homehub.example/api/iot/get_property/";

            GetRequest aTask = new GetRequest(getApplicationContext(), HomeActivity.this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(HomeActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {

                    try {

                        progressDialog.dismiss();

                        JSONObject response = new JSONObject(result);
                        JSONArray data = response.getJSONArray("data");

                        PropertyList = new ArrayList<>();
                        // An empty response leaves propertyMap as it was from any earlier load.
                        if (data.length() == 0) {
                            spinnerLayout.setVisibility(View.GONE);
                            expListView.setVisibility(View.GONE);
                            txtEmptyView.setText("Add Device");
                            txtEmptyView.setTextSize(20);
                            txtEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            // The placeholder must stay at index 0 with this exact text, because
                            // the selection listener compares against it to choose the unfiltered
                            // load.
                            PropertyList.add("Property");
                            propertyMap = new HashMap<>();

                            for (int i = 0; i < data.length(); i++) {

                                String name = data.getJSONObject(i).getString("name");
                                String sk = data.getJSONObject(i).getString("sk");
                                propertyMap.put(name, sk);
                                PropertyList.add(name);

                            }
                            propertyAdapter = new CustomSpinnerAdapter(getApplicationContext(), HomeActivity.this, PropertyList);

                            spinnerProperty.setAdapter(propertyAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                }
            });
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

}

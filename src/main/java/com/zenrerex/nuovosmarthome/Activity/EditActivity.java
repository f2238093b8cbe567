/*
 * Lets the user browse properties in a spinner and the rooms of the selected property in a swipe
 * list, then rename or delete a room and edit a property's details through dialogs backed by REST
 * calls. Loading runs as a chain: getProperty fills the spinner, selecting an entry calls getRoom,
 * and getRoom rebuilds roomMap, RoomList and the list adapter that the swipe menu indexes into.
 * Every request goes through GetRequest, PutRequest or DeleteRequest with the iotAuthorization
 * token from SharedStorage. Each successful edit or delete reloads the affected data rather than
 * patching it locally. Names shown in the spinners and list are mapped back to server keys (sk,
 * type codes) through the HashMap fields, so those maps are rebuilt together with their lists.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Adapter.CustomSpinnerAdapter;
import com.zenrerex.nuovosmarthome.Adapter.EditPropertyAdapter;
import com.zenrerex.nuovosmarthome.Api.DeleteRequest;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.Model.RoomModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps parallel name lists and name-to-key maps that each load replaces wholesale; swipe
 * positions and spinner selections only make sense against the latest RoomList and propertyMap.
 */
public class EditActivity extends AppCompatActivity {


    private Spinner spinnerProperty;
    /**
     * Room rows shown in listView, built by getRoom in the same order as RoomList, so a swipe
     * position picks the same room in both.
     */
    private ArrayList<RoomModel> configureDeviceModelArrayList;
    private EditPropertyAdapter editPropertyAdapter;
    private SwipeMenuListView listView;
    /**
     * Maps a property type's display name to its code. getDeviceType fills it, and the property
     * edit submit reads it to turn the spinner's text back into the code sent to the server. It
     * stays null until a type list has loaded.
     */
    HashMap<String, String> deviceMap;
    /**
     * Reverse of deviceMap, from code to display name, used only to preselect the property's
     * current type in the type spinner.
     */
    HashMap<String, String> deviceMapCodeToValue;
    /**
     * Property names in response order; the backing list of spinnerProperty and the source of keys
     * for propertyMap.
     */
    ArrayList<String> PropertyList;
    /**
     * Property name to sk, built from the same response as PropertyList; if two properties share a
     * name, the later one's sk is kept.
     */
    HashMap<String, String> propertyMap;
    /**
     * Room name to sk for the selected property; with repeated names, the sk of the last
     * occurrence is kept.
     */
    HashMap<String, String> roomMap;
    /**
     * Room names indexed by list position, read by the swipe menu handler to find which room was
     * swiped.
     */
    ArrayList<String> RoomList;
    private CustomSpinnerAdapter propertyAdapter;


    /**
     * Adapter for the type spinner inside the property edit dialog, recreated on each type load.
     */
    private CustomSpinnerAdapter propertyTypeAdapter;

    /**
     * Shared by every request. Each one puts a new dialog here before showing it; delete does this
     * just before execute, the others in onPreExecuteConcluded. Its completion callback then
     * dismisses whatever the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Source of the imei, of the iotAuthorization token sent with every request, and of
     * temp_property, the property name getProperty tries to reselect.
     */
    private SharedStorage st;


    /**
     * The layout must be set before init, because getView looks its views up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        init();
    }

    /**
     * getView must run first, because setView registers listeners on spinnerProperty, which
     * getView assigns.
     */
    private void init() {
        getView();
        setView();

    }

    /**
     * Binds the spinner and swipe list, gets the storage singleton, and installs the swipe menu
     * with its click handler; it does no network work.
     */
    private void getView() {
        spinnerProperty = (Spinner) findViewById(R.id.spinnerCustom);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        PropertyList = new ArrayList<>();
        st = SharedStorage.getInstance();

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the library for each row's menu. Items are added edit first and delete
            // second, and that order defines the indexes 0 and 1 that onMenuItemClick switches on;
            // swapping the two blocks swaps the actions.
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0, 0,
                        0)));
                // set item width
                openItem.setWidth(90);
                openItem.setIcon(R.drawable.ic_action_edit);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0, 0,
                        0)));
                // set item width
                deleteItem.setWidth(90);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_action_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(-1);

        // menu item 0 edits the room, menu item 1 deletes it
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // position is the swiped row. It indexes RoomList because getRoom builds RoomList and
            // the adapter's list in the same order. The room name then goes through roomMap to get
            // the sk the server needs.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        editRooomDialog(RoomList.get(position), roomMap.get(RoomList.get(position)));

                        break;
                    case 1:
                        deleteRoom(roomMap.get(RoomList.get(position)));

                        break;
                }
                return false;
            }
        });

    }

    /**
     * Asks for confirmation before deleting the room with this sk. The positive button is labelled
     * No and only dismisses; the negative button, labelled Yes, starts the request.
     */
    private void deleteRoom(final String sk) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle("Delete");

        builder.setMessage("Are You Sure,You want to Delete?");

        builder.setPositiveButton(
                " No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });


        builder.setNegativeButton(
                "Yes ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // On API levels below JELLY_BEAN this branch is skipped, and clicking Yes
                        // sends nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            dialog.dismiss();
                            delete(sk, st.getStorage("imei"));
                        }

                    }
                });

        builder.create().show();
    }

    /**
     * Deletes a room on the server by putting its sk and the device imei into the URL path and
     * sending an empty JSON body. When offline, an alert is shown and no request is made.
     */
    private void delete(String sk, String imei) {


        if (CommonMethod.isOnline(getApplicationContext())) {

            String url = "https://api.homecontrol.example/api/iot/delete_room/" + sk + "/" + imei + "/";
            JSONObject jsonObject = new JSONObject();

            // Created here rather than in onPreExecuteConcluded, which only shows it and makes it
            // non-cancelable so the user waits for the result.
            progressDialog = Utility.createProgressDialog(this);



            DeleteRequest aTask = new DeleteRequest(getApplicationContext(), this);

            aTask.setListener(new DeleteRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        Boolean success = jsonObject.getBoolean("success");


                        if (success) {
                            // Reloading the selected property's rooms rebuilds roomMap, RoomList
                            // and the list adapter, so the deleted row disappears and swipe
                            // positions match again. getRoom replaces progressDialog, so this
                            // request's dialog is dismissed first.
                            progressDialog.dismiss();
                            getRoom(propertyMap.get(spinnerProperty.getSelectedItem().toString()));

                        } else {

                            progressDialog.dismiss();
                            // Reached when the server reports failure, and its error text is shown
                            // as is. A missing error key throws and falls through to the generic
                            // message below.
                            String error = jsonObject.getString("error");

                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any parsing failure, such as a non-JSON body or a missing success key,
                        // ends here with a generic retry message.
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }

            });


            // Arguments, as in every request here: the URL, the JSON body, an empty third value,
            // and the authorization token.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.showAlert("Please Check Your Internet Connection", this);
        }

    }


    /**
     * Opens a rename dialog prefilled with the room's current name and captures the sk for the
     * request. The dialog stays open until apiEditRoom gets a response, so a failed validation or
     * an offline device leaves it up for another try.
     */
    private void editRooomDialog(final String selectedItem, final String sk) {

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_room, (ViewGroup) findViewById(R.id.parent_linear_layout));
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setView(layout);

        final android.support.v7.app.AlertDialog dialog1 = builder.create();

        final EditText roomName = (EditText) layout.findViewById(R.id.room_name);

        final ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);

        roomName.setText(selectedItem);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONObject jsonObject = new JSONObject();

                    // When the name fails validation, nothing is sent and the dialog stays open.
                    if (CommonMethod.editTextValidation(roomName, getApplicationContext())) {
                        jsonObject.put("name", roomName.getText().toString());

                    } else {
                        return;
                    }


                    // The imei goes into the body here, whereas delete passes it in the URL.
                    jsonObject.put("imei", st.getStorage("imei"));


                    // v is passed so that an offline notice can be anchored to the clicked button.
                    apiEditRoom(jsonObject, sk, dialog1, v);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        dialog1.show();
    }


    /**
     * Sends the rename as a PUT to edit_room with the sk in the path. Whatever comes back, both
     * the progress dialog and the rename dialog are dismissed before parsing, so a server error
     * closes the form and leaves only a toast.
     */
    private void apiEditRoom(JSONObject jsonObject, String sk, final android.support.v7.app.AlertDialog mainDialog, final View v) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            String url = "https://api.homecontrol.example/api/iot/edit_room/" + sk + "/";


            PutRequest aTask = new PutRequest(getApplicationContext(), this);

            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    mainDialog.dismiss();
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");


                        if (success) {
                            // Reloads the rooms of the property still selected in the spinner,
                            // which rebuilds roomMap and RoomList with the new name.
                            getRoom(propertyMap.get(spinnerProperty.getSelectedItem().toString()));
                            Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {

                            String error = jsonObject.getString("error");

                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        // A malformed response is only logged; both dialogs are already closed by
                        // this point.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {

                }

            });


            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {

            NiftyDialogBuilder mDialog = NiftyDialogBuilder.getInstance(EditActivity.this);
            CommonMethod.animatedDialog1(v, mDialog, "No Internet connection", "No Connectivity", getApplicationContext());
        }

    }

    /**
     * getProperty only starts an asynchronous request, so the listeners below are registered
     * before its response sets the adapter. Setting that adapter fires onItemSelected, which loads
     * the rooms of the first or remembered property.
     */
    private void setView() {
        getProperty();

        spinnerProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection change refetches the rooms of the chosen property, found through
                // propertyMap by its displayed name.
                getRoom(propertyMap.get(spinnerProperty.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // a long press on the property spinner opens the property edit dialog
        spinnerProperty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The same selected name supplies both the sk lookup and the name query parameter
                // of getPropertyFilter.
                getPropertyFilter(propertyMap.get(spinnerProperty.getSelectedItem().toString()), spinnerProperty.getSelectedItem().toString());
                return true;
            }
        });
    }

    // back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads the property types into the given spinner and preselects the one whose code equals
     * fill. Both lookup maps are replaced on every call, so they match the last list loaded.
     */
    private void getDeviceType(final Spinner spinner, final String fill) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();

            String url = "https://api.homecontrol.example/api/iot/get_property_types/";


            GetRequest aTask = new GetRequest(getApplicationContext(), this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {


                        JSONObject jsonObject = new JSONObject(result);

                        // "data" maps property type codes to their display names
                        JSONObject data = jsonObject.getJSONObject("data");


                        Iterator<String> iterator = data.keys();
                        ArrayList<String> deviceList = new ArrayList<String>();
                        deviceMap = new HashMap<>();
                        deviceMapCodeToValue = new HashMap<>();

                        while (iterator.hasNext()) {

                            String deviceTypeCode = iterator.next();
                            String value = data.getString(deviceTypeCode);
                            // Both directions are stored: deviceMap turns the chosen label back
                            // into a code on submit, and deviceMapCodeToValue turns the stored
                            // code into a label for preselection.
                            deviceMap.put(value, deviceTypeCode);
                            deviceMapCodeToValue.put(deviceTypeCode, value);
                            deviceList.add(value);

                        }

                        progressDialog.dismiss();
                        propertyTypeAdapter = new CustomSpinnerAdapter(getApplicationContext(), EditActivity.this, deviceList);
                        spinner.setAdapter(propertyTypeAdapter);
                        // Example: with data {"a":"Flat","b":"Villa"} and fill "b", the lookup
                        // gives "Villa" and getIndex returns its position. An unknown fill gives
                        // null, which matches no item, so the first type is selected.
                        spinner.setSelection(getIndex(spinner, deviceMapCodeToValue.get(fill)));

                    } catch (Exception e) {
                        progressDialog.dismiss();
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
     * Fetches one property's full record by name and sk and opens the edit dialog with it. The
     * name is URL-encoded; the sk is appended as is.
     */
    private void getPropertyFilter(final String propertySk, final String propertyName) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();

            String url = "https://api.homecontrol.example/api/iot/get_property/?name="+Uri.encode(propertyName)+"&sk="+propertySk;

            GetRequest aTask = new GetRequest(getApplicationContext(), this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {
                        // Dismissed first, so any failure below still clears the progress dialog.
                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray JA = jsonObject.getJSONArray("data");
                        // Only the first entry of data is read. An empty array or any missing
                        // field throws, the exception is logged, and no dialog opens.
                        String propertySk = JA.getJSONObject(0).getString("sk");
                        String property_type = JA.getJSONObject(0).getString("property_type");
                        String name = JA.getJSONObject(0).getString("name");
                        String add1 = JA.getJSONObject(0).getString("add1");
                        String country = JA.getJSONObject(0).getString("country");
                        String state = JA.getJSONObject(0).getString("state");
                        String postalcode = JA.getJSONObject(0).getString("postalcode");

                        editPropertyDialog(getApplicationContext(), property_type, propertySk, name, add1, country, state, postalcode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });


            aTask.execute(url, jsonObject.toString(), "",st.getStorage("iotAuthorization"));
        } else {

            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the property edit form, fills it from the fetched record, and starts the type load.
     * The type spinner stays empty until getDeviceType's response arrives.
     */
    private void editPropertyDialog(final Context context, String property_type, final String propertySk, String name, String add1, String countryvalue, String statevalue, String postalcode) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot keeps the layout out of the activity's view tree; the
        // root is used only for layout params.
        final View layout = li.inflate(R.layout.add_property_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setView(layout);

        final android.support.v7.app.AlertDialog dialog1 = builder.create();

        final Spinner propertySpinner = (Spinner) layout.findViewById(R.id.spinner_property_type);

        final EditText propertyName = (EditText) layout.findViewById(R.id.property_name);

        final EditText address = (EditText) layout.findViewById(R.id.address);

        final EditText state = (EditText) layout.findViewById(R.id.state);

        final EditText country = (EditText) layout.findViewById(R.id.country);

        final EditText postalCode = (EditText) layout.findViewById(R.id.postal_code);

        propertyName.setText(name);
        address.setText(add1);
        state.setText(statevalue);
        country.setText(countryvalue);
        postalCode.setText(postalcode);


        // Runs asynchronously and replaces deviceMap, which the submit handler reads.
        getDeviceType(propertySpinner, property_type);

        final ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Fields are checked in form order, and checking stops at the first one
                // editTextValidation rejects, so nothing is sent until all five pass.
                if (CommonMethod.editTextValidation(propertyName, getApplicationContext())) {
                    if (CommonMethod.editTextValidation(address, getApplicationContext())) {
                        if (CommonMethod.editTextValidation(state, getApplicationContext())) {
                            if (CommonMethod.editTextValidation(country, getApplicationContext())) {
                                if (CommonMethod.editTextValidation(postalCode, getApplicationContext())) {

                                    String varPropertyName = propertyName.getText().toString();

                                    String varAddress = address.getText().toString();

                                    String varState = state.getText().toString();

                                    String varCountry = country.getText().toString();

                                    String varPostalCode = postalCode.getText().toString();

                                    // The spinner shows labels, so the label is mapped back to its
                                    // type code through deviceMap before sending.
                                    String propertyType = deviceMap.get(propertySpinner.getSelectedItem().toString());


                                    JSONObject jsonObject = new JSONObject();


                                    try {
                                        jsonObject.put("property_type", propertyType);
                                        jsonObject.put("name", varPropertyName);
                                        jsonObject.put("add1", varAddress);
                                        jsonObject.put("postalcode", varPostalCode);
                                        jsonObject.put("country", varCountry);
                                        jsonObject.put("state", varState);
                                        jsonObject.put("imei", st.getStorage("imei"));


                                        // dialog1 is handed over so that the request can close the
                                        // form once a response arrives.
                                        apiEditProperty(jsonObject, v, context, propertySk, dialog1);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                        }
                    }
                }
            }
        });

        dialog1.show();
    }


    /**
     * Sends the edited property as a PUT to edit_property with the sk in the path. jsonObject is
     * final because the success branch reads the new name from it inside the callback.
     */
    private void apiEditProperty(final JSONObject jsonObject, View v, Context context, String proprtySk, final android.support.v7.app.AlertDialog mainDialog) {
        if (CommonMethod.isOnline(getApplicationContext())) {

            String url = "https://api.homecontrol.example/api/iot/edit_property/" + proprtySk + "/";


            PutRequest aTask = new PutRequest(getApplicationContext(), this);

            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    mainDialog.dismiss();
                    try {

                        JSONObject responseObject = new JSONObject(result);
                        Boolean success = responseObject.getBoolean("success");


                        if (success) {
                            // remember the edited name so the spinner reselects it after reloading
                            st.postStorage("temp_property", jsonObject.get("name").toString());


                            // Reloads the whole property list. Its selection step finds the
                            // renamed entry through temp_property, and that selection in turn
                            // triggers a room reload.
                            getProperty();
                            Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {

                            String error = responseObject.getString("error");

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


            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
        } else {

            // When offline, the form stays open and a notice is shown anchored to the clicked
            // button.
            NiftyDialogBuilder mDialog = NiftyDialogBuilder.getInstance(this);
            com.zenrerex.nuovosmarthome.Utills.CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
        }

    }

    /**
     * Loads all properties, rebuilds PropertyList and propertyMap from scratch, and installs a new
     * spinner adapter. It runs at startup and after a successful property edit.
     */
    private void getProperty() {
        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();

            String url = "https://api.homecontrol.example/api/iot/get_property/";


            GetRequest aTask = new GetRequest(getApplicationContext(), this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {


                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    // Dismissed before parsing, so a bad response still clears the progress
                    // dialog. In that case the previous list and adapter stay as they were.
                    progressDialog.dismiss();

                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray JA = jsonObject.getJSONArray("data");

                        PropertyList = new ArrayList<>();

                        propertyMap = new HashMap<String, String>();

                        for (int i = 0; i < JA.length(); i++) {

                            String name = JA.getJSONObject(i).getString("name");

                            String sk = JA.getJSONObject(i).getString("sk");

                            propertyMap.put(name, sk);

                            PropertyList.add(name);

                        }

                        propertyAdapter = new CustomSpinnerAdapter(getApplicationContext(), EditActivity.this, PropertyList);
                        spinnerProperty.setAdapter(propertyAdapter);
                        // Example: for names [Home, Office] with temp_property "office", index 1
                        // is selected because getIndex ignores case. No stored value or no match
                        // selects index 0.
                        spinnerProperty.setSelection(getIndex(spinnerProperty, st.getStorage("temp_property")));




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
     * Loads the rooms of one property and rebuilds roomMap, RoomList and the row models together.
     * It then replaces the list adapter so that rows, names and swipe positions line up.
     */
    private void getRoom(final String propertySk) {

        if (CommonMethod.isOnline(getApplicationContext())) {

            JSONObject jsonObject = new JSONObject();

            // propertySk comes from propertyMap; a name missing from the map puts null into
            // the query.
            String url = "https://api.homecontrol.example/api/iot/get_room/?prop_sk="+propertySk;


            GetRequest aTask = new GetRequest(getApplicationContext(), this);

            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(EditActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {

                        // Dismissed first, so a malformed response still clears the dialog; the
                        // old rooms then stay on screen.
                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray JA = jsonObject.getJSONArray("data");

                        roomMap = new HashMap<String, String>();

                        RoomList = new ArrayList<String>();


                        configureDeviceModelArrayList = new ArrayList<RoomModel>();

                        for (int i = 0; i < JA.length(); i++) {

                            String name = JA.getJSONObject(i).getString("name");

                            String sk = JA.getJSONObject(i).getString("sk");

                            String imageUrl = JA.getJSONObject(i).getString("image_url");

                            roomMap.put(name, sk);

                            RoomList.add(name);

                            // Added in the same loop step as RoomList.add, which keeps the adapter
                            // rows and RoomList aligned even when names repeat.
                            configureDeviceModelArrayList.add(new RoomModel(sk, name, imageUrl));


                        }


                        editPropertyAdapter = new EditPropertyAdapter(EditActivity.this,getApplicationContext(), configureDeviceModelArrayList);
                        // Set the adapter
                        listView.setAdapter(editPropertyAdapter);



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
     * Returns the first position whose item text equals myString, ignoring case. It returns 0 when
     * the spinner is empty, myString is null, or nothing matches. Example: items [House, Villa]
     * and "VILLA" give 1. Callers cannot tell a miss from a match at position 0.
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
}

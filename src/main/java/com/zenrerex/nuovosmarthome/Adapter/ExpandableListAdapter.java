/*
 * Backs an expandable list whose group headers are room names and whose children are HomeModel
 * appliances, and sends every control change and edit to the IoT server as JSON. getChildView
 * picks the row control from the appliance type (seekbar for DMR, toggle for BTN, none for BLD),
 * and its listeners send updates through toggleUpdate, which reverts the control only when the
 * server reports failure. Tapping a row opens openDialog (edit, schedule, delete), tapping a
 * header runs makeScene then addName then apiIotCreateScene, and tapping a thumbnail runs
 * loadPhoto. Requests carry the "imei" and "iotAuthorization" values read from SharedStorage, and
 * one progressDialog field is reassigned by each call that uses it. Successful edits and deletes
 * reload the screen by finishing the hosting activity and restarting it with its own intent.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zenrerex.nuovosmarthome.Activity.AlarmActivity;
import com.zenrerex.nuovosmarthome.Activity.EditImageActivity;
import com.zenrerex.nuovosmarthome.Api.DeleteRequest;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.Model.HomeModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group i is _listDataHeader.get(i), and its children are the map entry under that title, so every
 * header must have a list in _listDataChild or getChild and getChildrenCount throw
 * NullPointerException.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, ArrayList<HomeModel>> _listDataChild;
    boolean[] switchState;
    ArrayList<HomeModel> listChildData;
    /**
     * Each of delete, getDeviceType, apiEditAppliance and apiIotCreateScene replaces this dialog
     * before showing it, and their callbacks dismiss whatever instance the field holds when the
     * response arrives.
     */
    private ProgressDialog progressDialog;
    private ExpandableListAdapter adapter;
    /**
     * SharedStorage singleton; it supplies "imei" and "iotAuthorization" for every request and
     * holds "old_current_value" between a seekbar drag and its failure handling.
     */
    private SharedStorage st;
    private Activity activity;
    /**
     * When true, the next toggle click is swallowed and clears the flag instead of sending an
     * update; getChildView sets it back to false each time a row is bound.
     */
    private boolean isFlagforToggle;
    /**
     * Header title to room_sk, read by makeScene to send the tapped room's key.
     */
    private HashMap<String, String> roomHashMap;
    private HashMap<String, String> deviceMap; // display name as key, api device type code as value
    /**
     * Device type code to display name, the inverse of deviceMap; getDeviceType rebuilds both maps
     * on each response, so they hold the latest fetch.
     */
    private HashMap<String, String> deviceMapReverse;
    private CustomSpinnerAdapter deviceTypeAdapter;


    /**
     * Caches the views of one child row; it is stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    protected static class ViewHolder {
        private TextView applianceName;
        private TextView applianceCode, deviceCode;
        private RelativeLayout relativeLayout;
        private ToggleButton toogleAppliance;
        private ImageView imageView;
        private SeekBar seekbar;
        private String varApplianceCode;
    }

    /**
     * Keeps the caller's header list and child map as given, so the adapter reads whatever they
     * contain at the time each method runs.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, ArrayList<HomeModel>> listChildData, Activity activity, HashMap<String, String> roomHashMap) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.activity = activity;
        this.roomHashMap = roomHashMap;
        this.adapter = ExpandableListAdapter.this;
        st = SharedStorage.getInstance();
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one; otherwise it draws the drawable onto a
     * new ARGB_8888 bitmap of its intrinsic size, falling back to 1x1 when either dimension is
     * zero or negative, as with a ColorDrawable, which reports -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the whole canvas makes the drawable fill the bitmap, so in the 1x1
        // case the result is its colour at that single pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the current lists, so callers must
     * use counts from getGroupCount and getChildrenCount.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one appliance row: fills text and image, shows the control that matches the type, and
     * wires listeners that capture this row's HomeModel.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // This new holder is used only when a view is inflated; for a recycled row it is replaced
        // by the holder stored in the tag.
        ViewHolder holder = new ViewHolder();
        final HomeModel listData = (HomeModel) getChild(groupPosition, childPosition);
        st = SharedStorage.getInstance();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
            holder.applianceName = (TextView) convertView.findViewById(R.id.appliance_name);
            holder.applianceCode = (TextView) convertView.findViewById(R.id.appliance_code);
            holder.deviceCode = (TextView) convertView.findViewById(R.id.day);
            holder.toogleAppliance = (ToggleButton) convertView.findViewById(R.id.toggle);
            holder.seekbar = (SeekBar) convertView.findViewById(R.id.rangeSeekbar3);
            holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout_popup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;
        // Stores the row position on the toggle so its click handler can read it back with getTag.
        holder.toogleAppliance.setTag(childPosition);
        final String varApplianceCode = listData.getApplianceCode();
        st = SharedStorage.getInstance();
        holder.applianceName.setText(listData.getApplianceName());
        holder.deviceCode.setText("Device Code: " + listData.getDeviceId());
        holder.applianceCode.setText("Code: " + listData.getApplianceCode());
        // applianceType is dereferenced with equals, and currentValue is unboxed for DMR and BTN
        // rows, so a null in either throws NullPointerException here.
        final String applianceType = listData.getApplianceType();
        final Integer currentValue = listData.getCurrentValue();

        // The logo serves as both placeholder and error image, so a missing or failed image URL
        // still shows a picture.
        Picasso.with(context).load(listData.getImageUrl())
                .placeholder(R.drawable.smarthomelogo)
                .error(R.drawable.smarthomelogo)
                .into(holder.imageView);

        // The listener reads listData when tapped, not when bound, so it passes values such as
        // currentValue as changed since by the toggle or seekbar.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String applianceName = listData.getApplianceName();
                String applianceSk = listData.getApplianceSk();
                String applianceId = listData.getApplianceCode();
                String hubId = listData.getHubId();
                String propertySk = listData.getPropertySk();
                String roomSk = listData.getRoomSk();
                String deviceId = listData.getDeviceId();
                String devicetype = listData.getDeviceType();
                int currentValue = listData.getCurrentValue();

                openDialog(applianceName, applianceSk, applianceId, hubId, propertySk, roomSk, deviceId, devicetype, currentValue, context);
            }
        });

        final String deviceId = listData.getDeviceId();
        final String sk = listData.getApplianceSk();
        final String hubId = listData.getHubId();

        int greenColorValue = Color.parseColor("#8cc63e");

        // setProgressTintList exists only from Lollipop, so older devices keep the default seekbar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.seekbar.setProgressTintList(ColorStateList.valueOf(greenColorValue));
        }

        isFlagforToggle = false;

        // Exactly one of the seekbar and the toggle is shown for DMR and BTN, and neither for BLD;
        // any other type keeps the visibility the recycled view already had.
        if (applianceType.equals("DMR")) {
            holder.toogleAppliance.setVisibility(View.GONE);
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.seekbar.setProgress(currentValue);
        } else if (applianceType.equals("BTN")) {
            holder.seekbar.setVisibility(View.GONE);
            holder.toogleAppliance.setVisibility(View.VISIBLE);
            // 9 means on, 0 means off
            if (currentValue == 9) {
                holder.toogleAppliance.setChecked(true);
                listData.setSelected(true);
            } else if (currentValue == 0) {
                holder.toogleAppliance.setChecked(false);
                listData.setSelected(false);
            }

        } else if (applianceType.equals("BLD")) {
            // Rows of this type have no inline control; they can only be changed through the row
            // menu.
            holder.seekbar.setVisibility(View.GONE);
            holder.toogleAppliance.setVisibility(View.GONE);

        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size viewer for the thumbnail's current drawable, keyed by the
                // appliance sk.
                loadPhoto(finalHolder.imageView, 200, 200, sk);
            }
        });


        holder.toogleAppliance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, only a toast appears; the button stays where the tap moved it, and
                // listData is not changed.
                if (CommonMethod.isOnline(context)) {
                    int index = (Integer) v.getTag();
                    if (isFlagforToggle) {
                        isFlagforToggle = false;
                    } else {
                        // Builds the payload shared by both states; device_type is always BTN on
                        // this path, and current_value is added below.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("device_type", "BTN");
                            jsonObject.put("appliance_id", varApplianceCode);
                            jsonObject.put("name", finalHolder.applianceName.getText().toString());
                            jsonObject.put("hub_id", hubId);
                            jsonObject.put("device_id", deviceId);
                            jsonObject.put("sk", sk);
                            jsonObject.put("imei", st.getStorage("imei"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A ToggleButton flips its checked state before the click listener runs,
                        // so isChecked already gives the state the user asked for.
                        if (((ToggleButton) v).isChecked()) {
                            try {
                                jsonObject.put("current_value", 9);
                                // The model is updated before the server answers; toggleUpdate
                                // moves only the button back if the request fails.
                                listData.setCurrentValue(9);
                                finalHolder.toogleAppliance.setChecked(true);
                                toggleUpdate(jsonObject, finalHolder.seekbar, finalHolder.toogleAppliance, sk);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                jsonObject.put("current_value", 0);
                                listData.setCurrentValue(0);
                                finalHolder.toogleAppliance.setChecked(false);
                                toggleUpdate(jsonObject, finalHolder.seekbar, finalHolder.toogleAppliance, sk);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Keeps isSelected in line with the button so the
                        // setChecked(listData.isSelected()) call restores the same state when the
                        // row is rebound.
                        listData.setSelected(finalHolder.toogleAppliance.isChecked());
                    }

                } else {
                    Toast.makeText(context, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs for every type, overriding the checked state set above with the model's flag; for
        // DMR and BLD rows the toggle is hidden anyway.
        holder.toogleAppliance.setChecked(listData.isSelected());
        holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // One shared key for all rows: it holds the dragged row's value from before the
                // drag, and toggleUpdate restores this seekbar from it after a failed update.
                st.postStorage("old_current_value", String.valueOf(seekBar.getProgress()));
            }

            // Sends only the final position of a drag: dragging from 30 to 70 sends current_value
            // 70 and stores 70 in listData, while "old_current_value" still holds "30" for a
            // rollback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("device_type", "DMR");
                    jsonObject.put("appliance_id", varApplianceCode);

                    jsonObject.put("name", finalHolder.applianceName.getText().toString());
                    jsonObject.put("current_value", progress);
                    listData.setCurrentValue(progress);
                    jsonObject.put("hub_id", hubId);
                    jsonObject.put("device_id", deviceId);
                    jsonObject.put("sk", sk);

                    jsonObject.put("imei", st.getStorage("imei"));
                    // Passes the dragged seekbar itself, so a failed update resets that control to
                    // the stored start value.
                    toggleUpdate(jsonObject, seekBar, finalHolder.toogleAppliance, sk);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * All arguments are copied from the row at tap time, so the edit, delete and schedule actions
     * act on that snapshot.
     */
    private void openDialog(final String applianceName, final String applianceSk, final String applianceId, final String hubId,
                            final String propertySk, final String roomSk, final String deviceId,
                            final String devicetype, final int currentValue, final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the activity's parent layout without attaching gives the popup that
        // parent's layout parameters while leaving it free to become the dialog's content.
        View add_menu_layout = layoutInflater.inflate(R.layout.choose_popup_dialog, (ViewGroup) activity.findViewById(R.id.parent_linear_layout), false);
        ImageView btnEdit = (ImageView) add_menu_layout.findViewById(R.id.btn_Edit);
        ImageView btnSchedule = (ImageView) add_menu_layout.findViewById(R.id.btn_schedule);
        ImageView btnDelete = (ImageView) add_menu_layout.findViewById(R.id.btn_delete);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAppliance(applianceName, applianceSk, devicetype, context);

            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFunction(applianceSk);

            }
        });
        // Hands the whole appliance snapshot to AlarmActivity, and "type" set to "appliance" tells
        // it what the schedule targets.
        btnSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AlarmActivity.class);
                intent.putExtra("appliance_name", applianceName);
                intent.putExtra("appliance_id", applianceId);
                intent.putExtra("hub_id", hubId);
                intent.putExtra("property_sk", propertySk);
                intent.putExtra("room_sk", roomSk);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("device_type", devicetype);
                intent.putExtra("current_value", currentValue);
                intent.putExtra("appliance_sk", applianceSk);
                intent.putExtra("type","appliance");
                activity.startActivity(intent);
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(
                activity);
        alert.setView(add_menu_layout);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // Called after show, which still lets a back press or an outside tap close the menu.
        alertDialog.setCancelable(true);
    }

    /**
     * Asks for confirmation; the button labelled " No" only dismisses, and the one labelled "Yes "
     * sends the delete, which runs only on Jelly Bean or later.
     */
    private void deleteFunction(final String sk) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Delete");
        builder.setMessage("Are You Sure,You want to Delete?");

        builder.setPositiveButton(" No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("imei", st.getStorage("imei"));
                        jsonObject.put("sk", sk);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    delete(jsonObject, activity, sk, st.getStorage("imei"));

                }
            }
        });
        android.app.AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * The sk and imei go into the request path and also into the JSON body, and the stored
     * "iotAuthorization" value is passed as the last execute argument, as in every request in this
     * class.
     */
    private void delete(JSONObject jsonObject, final Activity activity, String sk, String imei) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthub.example/api/iot/remove_device/" + sk + "/" + imei + "/";
            progressDialog = Utility.createProgressDialog(activity);
            DeleteRequest aTask = new DeleteRequest(context, activity);
            aTask.setListener(new DeleteRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    // A response that is not JSON or lacks "success" lands in the catch below,
                    // which closes the dialog and tells the user.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");


                        // On success the activity restarts from its own intent without animation,
                        // reloading the list without the deleted appliance.
                        if (success) {
                            Intent intent = activity.getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.finish();
                            activity.startActivity(intent);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            String error = jsonObject.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            aTask.execute(url,jsonObject.toString(),
                    "",st.getStorage("iotAuthorization"));
        } else {
            CommonMethod.showAlert("Please Check Your Internet Connection", activity);
        }
    }


    /**
     * The name field, spinner and submit button stay hidden until getDeviceType has loaded the
     * type list, so the submit handler never runs before deviceMap exists.
     */
    private void editAppliance(String applianceName, final String sk, String devicetype, final Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View add_menu_layout = layoutInflater.inflate(R.layout.edit_appliance_dialog, (ViewGroup) activity.findViewById(R.id.parent_linear_layout), false);
        AlertDialog.Builder alert = new AlertDialog.Builder(
                activity);
        alert.setView(add_menu_layout);
        final AlertDialog alertDialog = alert.create();

        final EditText name = (EditText) add_menu_layout.findViewById(R.id.name);
        ImageView btnSubmit = (ImageView) add_menu_layout.findViewById(R.id.btn_submit);
        final Spinner spinnerProperty = (Spinner) add_menu_layout.findViewById(R.id.spinnerCustom);
        TextView txtPleaseWait = (TextView) add_menu_layout.findViewById(R.id.txt_please_wait);

        name.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.INVISIBLE);
        spinnerProperty.setVisibility(View.INVISIBLE);

        getDeviceType(spinnerProperty, devicetype, name, applianceName, btnSubmit, context, txtPleaseWait);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a name accepted by CommonMethod.editTextValidation is sent; a rejected name
                // leaves the dialog open.
                if (CommonMethod.editTextValidation(name, context)) {
                    String varUserName = name.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", varUserName);
                        jsonObject.put("imei", st.getStorage("imei"));
                        jsonObject.put("sk", sk);
                        // Turns the chosen display name back into the code the server expects;
                        // with two codes sharing one name, the code inserted last wins.
                        jsonObject.put("device_type", deviceMap.get(spinnerProperty.getSelectedItem().toString()));
                        apiEditAppliance(jsonObject, activity, v, alertDialog, sk);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the code-to-name type table, fills both lookup maps and the spinner, then reveals
     * the form with the current name and type preselected.
     */
    private void getDeviceType(final Spinner spinner, final String deviceType, final EditText name,
                               final String applianceName, final ImageView btnsubmit,
                               final Context context, final TextView txtPleaseWait) {
        if (CommonMethod.isOnline(activity)) {
            // The GET sends an empty JSON object as its body argument.
            JSONObject jsonObject = new JSONObject();

            String url = "https://www.smarthub.example/api/iot/get_device_types/";

            GetRequest aTask = new GetRequest(activity, activity);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {

                    progressDialog = Utility.createProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator<String> iterator = data.keys();
                        ArrayList<String> deviceList = new ArrayList<>();
                        deviceMap = new HashMap<>();
                        deviceMapReverse = new HashMap<>();
                        // Each entry of "data" is one code and its name, for example
                        // {"BTN":"Switch"} gives deviceMap Switch to BTN, deviceMapReverse BTN to
                        // Switch, and a "Switch" spinner item.
                        while (iterator.hasNext()) {
                            String deviceTypeCode = iterator.next();
                            String value = data.getString(deviceTypeCode);
                            deviceMap.put(value, deviceTypeCode);
                            deviceMapReverse.put(deviceTypeCode, value);
                            deviceList.add(value);
                        }

                        txtPleaseWait.setVisibility(View.GONE);
                        name.setVisibility(View.VISIBLE);
                        btnsubmit.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.VISIBLE);
                        deviceTypeAdapter = new CustomSpinnerAdapter(activity, activity, deviceList);
                        spinner.setAdapter(deviceTypeAdapter);
                        name.setText(applianceName);

                        // select the current type once the spinner has its adapter
                        Handler handler = new Handler();
                        // Waits 100 ms after setting the adapter before selecting; an unknown type
                        // gives a null name, which getIndex never matches, so the first item is
                        // chosen.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                spinner.setSelection(getIndex(spinner, deviceMapReverse.get(deviceType)));
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            aTask.execute(url, jsonObject.toString(),
                    "", st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(context, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first position whose text equals myString ignoring case, else 0; for items
     * "Light" and "Fan", "fan" gives 1 and null gives 0.
     */
    private int getIndex(Spinner spinner, final String myString) {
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
     * Posts the edited name and type to the update endpoint for sk; the view v is used only to
     * anchor the offline dialog.
     */
    private void apiEditAppliance(JSONObject jsonObject, final Activity activity, View v, final AlertDialog mainDialog, final String sk) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthub.example/api/iot/update_device/" + sk + "/";
            progressDialog = Utility.createProgressDialog(activity);
            PostRequest aTask = new PostRequest(context, activity);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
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

                        // Restarts the activity so the list shows the new name and type, then
                        // closes both the progress dialog and the edit dialog.
                        if (success) {
                            Intent intent = activity.getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.finish();
                            activity.startActivity(intent);

                            progressDialog.dismiss();
                            mainDialog.dismiss();
                        } else {

                            String error = jsonObject.getString("error");
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            mainDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            aTask.execute(url, jsonObject.toString(),
                    "",st.getStorage("iotAuthorization"));
        } else {
            NiftyDialogBuilder mDialog1 = NiftyDialogBuilder.getInstance(activity);
            CommonMethod.animatedDialog1(v, mDialog1, "Please Check Your Internet Connection ", "No Internet", context);

        }

    }


    /**
     * Shows the row's current thumbnail drawable, which may be the logo placeholder, in a dialog;
     * tapping it opens the image editor for that appliance.
     */
    private void loadPhoto(ImageView imageView, int width, int height, final String sk) {
        final ImageView tempImageView = imageView;

        android.app.AlertDialog.Builder imageDialog = new android.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_full_image_dialog,
                (ViewGroup) activity.findViewById(R.id.layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(tempImageView.getDrawable());
        imageDialog.setView(layout);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image is rendered to PNG bytes and handed over through the static
                // EditImageActivity.byteArray field, while the intent carries only sk and type.
                Bitmap bmp = drawableToBitmap(tempImageView.getDrawable());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                EditImageActivity.byteArray = stream.toByteArray();

                Intent intent = new Intent(activity,
                        EditImageActivity.class);
                intent.putExtra("sk", sk);
                intent.putExtra("type","appliance");
                activity.startActivity(intent);

            }
        });


        imageDialog.create();
        imageDialog.show();
    }


    /**
     * Sends a control change without a progress dialog and acts on the response only when success
     * is false, putting the control back where it was.
     */
    private void toggleUpdate(final JSONObject jsonObject, final SeekBar seekBar, final ToggleButton toogleAppliance, final String sk) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthub.example/api/iot/update_device/" + sk + "/";
            PostRequest aTask = new PostRequest(context, activity);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {

                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        Boolean success = jsonObject1.getBoolean("success");

                        // on failure put the control back to its previous state
                        if (!success) {
                            String error = jsonObject1.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            // The stored device_type chooses the rollback: DMR restores the drag
                            // start value, and BTN inverts the value that was sent.
                            if (jsonObject.getString("device_type").equals("DMR")) {
                                // Restores the value this row had when its drag started.
                                seekBar.setProgress(Integer.valueOf(st.getStorage("old_current_value")));
                            } else {
                                // getString returns the int 9 as "9", so a failed switch-on
                                // unchecks the button, and a failed switch-off, which sent 0,
                                // checks it again.
                                if (jsonObject.getString("current_value").equals("9")) {
                                    toogleAppliance.setChecked(false);
                                } else {
                                    toogleAppliance.setChecked(true);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aTask.execute(url, jsonObject.toString(),
                    "", st.getStorage("iotAuthorization"));
        } else {
            // Offline, no request is sent and the control keeps the position the user gave it.
            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows show the room name in bold; a tap on the label offers to save the room as a
     * scene.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        st = SharedStorage.getInstance();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listgroup, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        lblListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeScene(headerTitle);
            }
        });
        return convertView;
    }

    /**
     * Looks up room_sk by the header title; if the title has no entry, put with a null value
     * leaves room_sk out of the payload.
     */
    private void makeScene(final String roomName) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Create New Scene");
        builder.setMessage("Make current room's appliances configuration as scene ?");

        builder.setPositiveButton(" No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    JSONObject mainjsonObject = new JSONObject();
                    try {
                        mainjsonObject.put("imei", st.getStorage("imei"));
                        mainjsonObject.put("room_sk", roomHashMap.get(roomName));
                        // addName adds the scene name to this same object later and posts it, so
                        // imei and room_sk set here go into the create request.
                        addName(mainjsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });
        android.app.AlertDialog alert = builder.create();

        alert.show();

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Collects the scene name in a small dialog and completes the JSON object it receives before
     * posting it.
     */
    private void addName(final JSONObject jsonObject) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View add_menu_layout = layoutInflater.inflate(R.layout.create_mood_dialog, (ViewGroup) activity.findViewById(R.id.parent_linear_layout), false);
        AlertDialog.Builder alert = new AlertDialog.Builder(
                activity);
        alert.setView(add_menu_layout);
        final AlertDialog alertDialog = alert.create();

        final EditText moodName = (EditText) add_menu_layout.findViewById(R.id.username);
        ImageView btnSubmit = (ImageView) add_menu_layout.findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethod.editTextValidation(moodName, context)) {
                    try {
                        // The name goes into the shared object, so a second submit replaces the
                        // earlier name instead of adding a key.
                        jsonObject.put("name", moodName.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    apiIotCreateScene(jsonObject, v, alertDialog);

                }
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(true);
    }

    /**
     * Posts the scene payload; the progress dialog is created only when the request starts, which
     * happens only when the device is online.
     */
    private void apiIotCreateScene(JSONObject jsonObject, View v, final AlertDialog dialog1) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthub.example/api/iot/create_home_scene/";
            PostRequest aTask = new PostRequest(context, activity);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(activity);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    // The progress dialog closes before parsing; a response that is not JSON is
                    // only logged and leaves the name dialog open.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            Toast.makeText(context, "successfully Created", Toast.LENGTH_SHORT).show();
                            dialog1.dismiss();

                        } else {
                            String error = jsonObject.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            dialog1.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aTask.execute(url,jsonObject.toString(),"",st.getStorage("iotAuthorization"));
        } else {
            Toast.makeText(activity, "Please check Your Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }
}

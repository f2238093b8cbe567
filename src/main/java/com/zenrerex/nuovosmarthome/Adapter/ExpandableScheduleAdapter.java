/*
 * Backs an expandable list of device schedules: each group is a header title, and its children are
 * the ConfigureDeviceModel schedules stored under that same title in the map. Child rows show
 * start time, appliance name and code, repeat days and an activation toggle. Tapping a row opens a
 * chooser dialog that leads to the edit screen or to a confirmed delete. Toggling sends an
 * activation request through PutRequest, and a delete goes through DeleteRequest; a successful
 * delete restarts the host activity to reload the list. Requests read the imei and authorization
 * values from SharedStorage, and the progressDialog field is shared by the delete and activation
 * callbacks.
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
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrerex.nuovosmarthome.Activity.EditImageActivity;
import com.zenrerex.nuovosmarthome.Activity.EditScheduleActivity;
import com.zenrerex.nuovosmarthome.Api.DeleteRequest;
import com.zenrerex.nuovosmarthome.Api.PutRequest;
import com.zenrerex.nuovosmarthome.Model.ConfigureDeviceModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group positions index _listDataHeader, and each header string is the key into _listDataChild.
 * The two must stay in step: a header with no map entry makes the child lookups fail.
 */
public class ExpandableScheduleAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private Context context;
    /**
     * Holds a reference to this same adapter instance, set in the constructor.
     */
    private ExpandableScheduleAdapter adapter;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<ConfigureDeviceModel>> _listDataChild;
    private SharedStorage st;
    /**
     * Replaced each time a delete or activation request starts, so it always refers to the dialog
     * of the most recent request.
     */
    private ProgressDialog progressDialog;
    private boolean isFlagforToggle;
    ArrayList<ConfigureDeviceModel> listChildData;
    /**
     * Rebuilt on every child bind that has repeat days, so it only ever holds the short day names
     * of the row bound last.
     */
    private List<String> daystrimList;

    /**
     * The lists and map are stored as given, not copied, so changes made by the caller show up
     * here. The activity is needed for dialogs, inflating the chooser layout and starting or
     * restarting screens.
     */
    public ExpandableScheduleAdapter(Context context, List<String> listDataHeader, HashMap<String, ArrayList<ConfigureDeviceModel>> listChildData, Activity activity) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.activity = activity;
        adapter = this;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the header title for the group first, then indexes that title's schedule list.
        // A child position past the list's end throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false; they change
        // whenever the data is reordered.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
        // A fresh holder is made on each call, but it is replaced by the tagged one when a
        // recycled row is passed in.
        ViewHolder holder = new ViewHolder();
        final ConfigureDeviceModel listData;
        listData = (ConfigureDeviceModel) getChild(groupPosition, childPosition);
        st = SharedStorage.getInstance();
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the view's tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_display_list, null);
            holder.relativeLayout = (RelativeLayout) rowView.findViewById(R.id.parent_relative_layout);
            holder.applianceName = (TextView) rowView.findViewById(R.id.appliance_name);
            holder.applianceCode = (TextView) rowView.findViewById(R.id.appliance_code);
            holder.toogleAppliance = (ToggleButton) rowView.findViewById(R.id.toggle);
            holder.seekbar = (SeekBar) rowView.findViewById(R.id.rangeSeekbar3);
            holder.imageView = (ImageView) rowView.findViewById(R.id.list_image);
            holder.alarm_time = (TextView) rowView.findViewById(R.id.alarm_time);
            holder.day = (TextView) rowView.findViewById(R.id.day);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        st = SharedStorage.getInstance();

        // The image and seek bar are hidden on every bind, because schedule rows use only the time
        // label and the toggle.
        holder.imageView.setVisibility(View.GONE);
        holder.alarm_time.setVisibility(View.VISIBLE);
        holder.alarm_time.setText(listData.getStartTime());
        holder.applianceName.setText(listData.getApplianceName());
        holder.applianceCode.setText(listData.getApplianceCode());
        final Integer currentValue = listData.getCurrentValue();
        final boolean repeat = listData.isRepeat();
        final String repeatDay = listData.getRepeatDay();
        final boolean active = listData.isActive();
        final String scheduleSk = listData.getSchedularSk();
        // Each comma-separated day, with the spaces around the commas removed, is cut to at most
        // three characters and joined with spaces. For example, "Monday, Tuesday" shows as "Mon
        // Tue", and a day shorter than three characters is kept whole. Exactly seven entries show
        // "Every day" instead. Non-repeating schedules get an empty label, so a recycled row
        // doesn't keep old day text.
        if (repeat) {

            List<String> items = Arrays.asList(repeatDay.split("\\s*,\\s*"));
            daystrimList = new ArrayList<String>();

            for (int i = 0; i < items.size(); i++) {
                String trimData = items.get(i);
                String upTo3Characters = trimData.substring(0, Math.min(trimData.length(), 3));
                daystrimList.add(upTo3Characters);
            }
            String daysTrimText = TextUtils.join(" ", daystrimList);
            if (items.size() == 7) {
                holder.day.setText("Every day");
            } else {
                holder.day.setText(daysTrimText);
            }
        } else {
            holder.day.setText("");
        }
        int color = Color.parseColor("#8cc63e");
        // setProgressTintList exists only from API 21, so older devices keep the default tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            holder.seekbar.setProgressTintList(ColorStateList.valueOf(color));
        }
        // The row click copies the schedule's fields into a JSON object that openDialog later
        // unpacks into intent extras for the edit screen. isScene is always false for these rows.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("start_time", listData.getStartTime());
                    obj.put("repeat_days", listData.getRepeatDay());
                    obj.put("current_value", listData.getCurrentValue());
                    obj.put("end_time", listData.getEndTime());
                    obj.put("entity_type", listData.getEntityType());
                    obj.put("entity_sk", listData.getApplianceSk());
                    obj.put("repeat", listData.isRepeat());
                    obj.put("entity_name", listData.getApplianceName());
                    obj.put("device_type", listData.getDeviceType());
                    obj.put("isScene", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog(scheduleSk, obj);
            }
        });

        holder.seekbar.setVisibility(View.GONE);
        holder.toogleAppliance.setVisibility(View.VISIBLE);
        // The model's selected flag starts from its active flag, which a toggle keeps in step,
        // and the final setChecked below reads it back.
        if (active == true) {
            holder.toogleAppliance.setChecked(true);
            listData.setSelected(true);
        } else {
            holder.toogleAppliance.setChecked(false);
            listData.setSelected(false);
        }
        final ViewHolder finalHolder = holder;
        // By the time onClick runs, the ToggleButton has already flipped its checked state, so
        // isChecked gives the state the user asked for. When the device is offline, only a message
        // is shown; the model flags keep their old values, and the next bind sets the toggle back
        // from them.
        holder.toogleAppliance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethod.isOnline(context)) {
                    if (((ToggleButton) v).isChecked()) {

                        try {

                            // The start time label is parsed as "HH:MM". For example, "07:30" gives
                            // hour 7 and minute 30. Text without a colon or with non-numbers throws,
                            // the outer catch takes it, turns the toggle off again, and no request
                            // is sent.
                            String CurrentString = finalHolder.alarm_time.getText().toString();
                            String[] separated = CurrentString.split(":");
                            int apiHour = Integer.valueOf(separated[0].trim());
                            int apiMinute = Integer.valueOf(separated[1].trim());

                            // Builds today's date at the parsed hour and minute and moves it one
                            // day forward if that moment has already passed. For example, "07:30"
                            // read at 09:00 becomes 07:30 tomorrow.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, apiHour);
                            calendar.set(Calendar.MINUTE, apiMinute);
                            if (calendar.before(Calendar.getInstance())) {
                                calendar.add(Calendar.DATE, 1);
                            }
                            JSONObject state = new JSONObject();
                            try {
                                state.put("delete", true);
                                state.put("appliance_name", finalHolder.applianceName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The body carries the imei, the displayed start time, the repeat
                            // days, the current value and the new active state. The active state
                            // is also put in the request URL by apiActiveSchdule.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("imei", st.getStorage("imei"));
                                object.put("sch_time", CurrentString);
                                object.put("repeat_day", repeatDay);
                                object.put("current_value", currentValue);
                                object.put("active", true);
                                apiActiveSchdule(object, scheduleSk, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The toggle stays on here whatever the server later answers;
                            // apiActiveSchdule only shows the reply as a toast.
                            finalHolder.toogleAppliance.setChecked(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finalHolder.toogleAppliance.setChecked(false);
                        }
                    } else {

                        try {

                            String CurrentString1 = finalHolder.alarm_time.getText().toString();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("imei", st.getStorage("imei"));
                                object.put("sch_time", CurrentString1);
                                object.put("repeat_day", repeatDay);
                                object.put("current_value", currentValue);
                                object.put("active", false);
                                apiActiveSchdule(object, scheduleSk, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This message appears as soon as the request is started, not after
                            // the server replies.
                            Toast.makeText(context, "Deactivate Successfully", Toast.LENGTH_SHORT).show();
                            finalHolder.toogleAppliance.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both flags follow the toggle's final state, so the row keeps this state when
                    // it is bound again.
                    listData.setSelected(finalHolder.toogleAppliance.isChecked());
                    listData.setActive(finalHolder.toogleAppliance.isChecked());
                } else {
                    Toast.makeText(context, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reads back the selected flag set from active above, so a recycled toggle shows this
        // row's state and not the state of the row that used the view before.
        holder.toogleAppliance.setChecked(listData.isSelected());
        return rowView;
    }


    /**
     * Inflates the chooser layout against the activity's parent_linear_layout without attaching
     * it, so layout params resolve. The schedule button is hidden and has an empty handler, which
     * leaves only edit and delete.
     */
    private void openDialog(final String scheduleSk, final JSONObject obj) {
        LayoutInflater inflater1 = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater1.inflate(R.layout.choose_popup_dialog, (ViewGroup) activity.findViewById(R.id.parent_linear_layout), false);
        ImageView btnEdit = (ImageView) layout.findViewById(R.id.btn_Edit);
        ImageView btnSchedule = (ImageView) layout.findViewById(R.id.btn_schedule);
        ImageView btnDelete = (ImageView) layout.findViewById(R.id.btn_delete);
        btnSchedule.setVisibility(View.GONE);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The schedule sk goes in as its own extra. The other extras are copied as strings
                // from the JSON built on row click, so numbers and booleans arrive as text such as
                // "true".
                Intent intent = new Intent(activity, EditScheduleActivity.class);
                intent.putExtra("sk", scheduleSk);
                try {
                    // Each get throws JSONException for a key removed by a null put. The catch
                    // then skips the remaining extras, but the edit screen still starts with those
                    // already added. A missing end time is read as empty text instead.
                    intent.putExtra("start_time", obj.get("start_time").toString());
                    intent.putExtra("repeat_days", obj.get("repeat_days").toString());
                    intent.putExtra("current_value", obj.get("current_value").toString());
                    intent.putExtra("end_time", obj.optString("end_time"));
                    intent.putExtra("entity_type", obj.get("entity_type").toString());
                    intent.putExtra("entity_sk", obj.get("entity_sk").toString());
                    intent.putExtra("repeat", obj.get("repeat").toString());
                    intent.putExtra("entity_name", obj.get("entity_name").toString());
                    intent.putExtra("device_type", obj.get("device_type").toString());
                    intent.putExtra("isScene", obj.get("isScene").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);
            }
        });
        // Delete does not close this chooser dialog. It opens a second confirmation dialog on top
        // of it.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteFunction(scheduleSk);
            }
        });
        btnSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        // Cancelable is set after show, so tapping outside or pressing back closes the chooser.
        AlertDialog.Builder editDialog = new AlertDialog.Builder(activity);
        editDialog.setView(layout);
        AlertDialog dialog = editDialog.create();
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * The button slots are swapped: the positive slot carries the " No" label and only dismisses,
     * while the negative slot carries "Yes " and starts the delete. Keep this in mind before
     * changing button roles.
     */
    private void deleteFunction(final String eSk) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(activity);
        dialog.setTitle("Delete");
        dialog.setMessage("Are You Sure,You want to Delete?");
        dialog.setPositiveButton(" No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Below API 16 the Yes click does nothing beyond the dialog's own closing, and no
                // request is sent.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                    // The delete request body is an empty JSON object; the schedule and device are
                    // identified only by the URL path.
                    JSONObject obj = new JSONObject();
                    dialogInterface.dismiss();
                    delete(obj, activity, eSk, st.getStorage("imei"));
                }
            }
        });
        android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * The URL path carries the schedule sk and then the imei, each followed by a slash. The
     * progress dialog is created before the task runs, shown in the pre-execute callback and not
     * cancelable, and dismissed on every post-execute path.
     */
    private void delete(JSONObject obj, final Activity activity, final String eSk, String imei) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthome-api.example/api/iot/delete_schedule/" + eSk + "/" + imei + "/";
            progressDialog = Utility.createProgressDialog(activity);
            DeleteRequest aTask = new DeleteRequest(context, activity);
            aTask.setListener(new DeleteRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }

                @Override
                public void onPostExecuteConcluded(String status) {
                    try {
                        JSONObject obj = new JSONObject(status);
                        Boolean success = obj.getBoolean("success");
                        // On success the activity finishes and starts again from its own intent,
                        // without an animation, which rebuilds the list without the deleted
                        // schedule. The progress dialog is dismissed after this restart is
                        // started.
                        if (success) {
                            Intent intent = activity.getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.finish();
                            activity.startActivity(intent);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            String msg = obj.getString("error");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Both request classes take the same four strings: URL, body, an empty string, and the
            // stored iotAuthorization value.
            aTask.execute(new String[]{url, obj.toString(), "", st.getStorage("iotAuthorization")});
        } else {
            CommonMethod.showAlert("Please Check Your Internet Connection", activity);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Like getChild, this depends on every header having a list in the map.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View rowView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Header rows reuse a recycled view as is, and only the title text and the bold style
            // are set again.
            rowView = inflater.inflate(R.layout.listgroup, null);
        }
        TextView lblListHeader = (TextView) rowView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return rowView;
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
     * A BitmapDrawable that already has a bitmap returns that same bitmap, not a copy. Other
     * drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic size. A drawable with no
     * intrinsic size, one that reports zero or a negative value such as a plain color, is drawn
     * onto a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        // Bounds are stretched to the whole canvas, so the drawable fills the bitmap, including
        // the 1x1 case.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Shows the image view's current drawable in a full-image dialog. Tapping the image encodes it
     * as PNG, where the quality value of 100 has no effect because PNG is lossless. The bytes are
     * handed over through EditImageActivity's static byteArray field, not through the intent, and
     * the editor starts with the sk and the type "scene".
     */
    private void loadPhoto(ImageView imageView, int Width, int Height, final String sk) {
        final ImageView tempImageView = imageView;
        android.app.AlertDialog.Builder imageDialog = new android.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_full_image_dialog,
                (ViewGroup) activity.findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(tempImageView.getDrawable());
        imageDialog.setView(layout);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = drawableToBitmap(tempImageView.getDrawable());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                EditImageActivity.byteArray = stream.toByteArray();
                Intent cameraIntent = new Intent(activity, EditImageActivity.class);
                cameraIntent.putExtra("sk", sk);
                cameraIntent.putExtra("type", "scene");
                activity.startActivity(cameraIntent);
            }
        });
        imageDialog.create();
        imageDialog.show();
    }

    /**
     * Caches the child row's subviews so recycled rows skip the findViewById lookups. The seek bar
     * and image are kept even though schedule rows hide them.
     */
    protected static class ViewHolder {
        private TextView alarm_time;
        private TextView applianceName;
        private RelativeLayout relativeLayout;
        private TextView applianceCode;
        private SeekBar seekbar;
        private ToggleButton toogleAppliance;
        private ImageView imageView;
        private TextView day;
    }

    /**
     * Sends the scene activation with sk, the status and the imei in the URL. On an explicit
     * failure reply it shows the server error and turns the given toggle off; a reply it cannot
     * parse is only logged.
     */
    private void toggleUpdate(JSONObject obj, View v, String sk, boolean status, final ToggleButton toggleButton) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthome-api.example/api/iot/activate_scene/" + sk + "/" + status + "/" + st.getStorage("imei") + "/";
            PutRequest aTask = new PutRequest(context, activity);
            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {

                }

                @Override
                public void onPostExecuteConcluded(String status) {
                    try {
                        JSONObject obj = new JSONObject(status);
                        Boolean success = obj.getBoolean("success");
                        if (!success) {
                            String msg = obj.getString("error");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            toggleButton.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancelled() {
                }
            });
            aTask.execute(new String[]{url, obj.toString(), "", st.getStorage("iotAuthorization")});
        } else {
            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isFlag becomes the "true" or "false" path segment between the schedule sk and the imei. The
     * progress dialog is created in the pre-execute callback and dismissed first thing on reply,
     * before parsing. A failed or unreadable reply does not change the toggle or the model.
     */
    private void apiActiveSchdule(JSONObject obj, String sk, boolean isFlag) {
        if (CommonMethod.isOnline(context)) {
            String url = "https://www.smarthome-api.example/api/iot/activate_schedule/" + sk + "/" + isFlag + "/" + st.getStorage("imei") + "/";
            PutRequest aTask = new PutRequest(context, activity);
            aTask.setListener(new PutRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(activity);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String status) {

                    progressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(status);
                        Boolean success = obj.getBoolean("success");
                        if (success) {
                            Toast.makeText(context, "Update Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = obj.getString("error");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancelled() {
                }
            });
            aTask.execute(new String[]{url, obj.toString(), "", st.getStorage("iotAuthorization")});
        } else {
            Toast.makeText(context, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }


}

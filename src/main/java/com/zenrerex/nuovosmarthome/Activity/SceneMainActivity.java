/*
 * Fetches the scenes in getView, lists their names in a swipe-menu list, and stores each scene's
 * appliances in the static map by sk. sceneList and the adapter's names are built in one loop, so
 * a row's position indexes sceneList for both taps and swipe actions. sceneList starts empty and
 * is replaced only when a fetch succeeds. The floating button asks for a scene name and stores it,
 * with the scene flag, before opening AddProperty.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Model.SceneModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's scenes. A tap shows the scene's appliances; a row swipes open to edit (index 0)
 * or schedule (index 1) the scene; the button starts a new scene, whose room is picked through
 * AddProperty and AddRoomActivity.
 */
public class SceneMainActivity extends AppCompatActivity {
    /**
     * Scene sk to that scene's appliances, read by IndividualSceneItems.
     */
    public static HashMap<String, JSONArray> hashMapSceneApplianceList = new HashMap<>();
    private SwipeMenuListView listView;
    /**
     * Replaced as a whole on each successful fetch, in the same order as the names shown.
     */
    private ArrayList<SceneModel> sceneList = new ArrayList<>();
    private SharedStorage st;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_main);
        init();
    }

    private void init() {
        // setView runs right after getView has started the fetch.
        getView();
        setView();
    }

    private void getView() {
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        st = SharedStorage.getInstance();
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The order of adding sets the index seen in onMenuItemClick: edit is 0, schedule
                // is 1.
                menu.addMenuItem(menuItem(R.drawable.ic_action_edit));
                menu.addMenuItem(menuItem(R.drawable.ic_action_schedule));
            }
        });
        listView.setSwipeDirection(-1);
        apiGetScenes();
    }

    /**
     * Both swipe items share this black background and width; only the icon differs.
     */
    private SwipeMenuItem menuItem(int icon) {
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(new ColorDrawable(Color.rgb(0, 0, 0)));
        item.setWidth(90);
        item.setIcon(icon);
        return item;
    }

    private void setView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SceneMainActivity.this, IndividualSceneItems.class);
                intent.putExtra("sk", sceneList.get(position).getSceneSk());
                startActivity(intent);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SceneModel scene = sceneList.get(position);
                Intent intent;
                // Any index other than 0 opens scheduling; with two items that is index 1.
                if (index == 0) {
                    intent = new Intent(SceneMainActivity.this, SceneEditActivity.class);
                    intent.putExtra("sk", scene.getSceneSk());
                    intent.putExtra("name", scene.getSceneName());
                } else {
                    intent = new Intent(SceneMainActivity.this, AlarmActivity.class);
                    intent.putExtra("type", "scene");
                    intent.putExtra("scene_name", scene.getSceneName());
                    intent.putExtra("scene_sk", scene.getSceneSk());
                    // Cast to int so the extra has the same int type that EditScheduleActivity
                    // puts under "scene_status".
                    intent.putExtra("scene_status", (int) scene.getCurrentValue());
                }
                startActivity(intent);
                // Returning false lets SwipeMenuListView close the menu after the tap.
                return false;
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSceneName();
            }
        });
    }

    /**
     * Stores the new scene's name as "mood_name" for SceneActivity and marks the room picking as
     * being for a scene.
     */
    private void askSceneName() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false; the parent only supplies layout params, and the dialog takes the
        // view through setView.
        View layout = inflater.inflate(R.layout.create_mood_dialog, (ViewGroup) findViewById(R.id.parent_linear_layout), false);
        final EditText moodName = (EditText) layout.findViewById(R.id.username);
        ImageView btnSubmit = (ImageView) layout.findViewById(R.id.btn_submit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // Created before the click listener is set so the listener can dismiss it.
        final AlertDialog dialog = builder.create();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open and stores nothing.
                if (CommonMethod.editTextValidation(moodName, getApplicationContext())) {
                    st.postStorage("mood_name", moodName.getText().toString());
                    st.postStorage("isForCreateScene", "true");
                    dialog.dismiss();
                    startActivity(new Intent(SceneMainActivity.this, AddProperty.class));
                }
            }
        });
        dialog.show();
    }

    private void apiGetScenes() {
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.vendor.example/api/iot/get_scene/";
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(SceneMainActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getBoolean("success")) {
                            JSONArray data = response.getJSONArray("data");
                            // A new list, so scenes from an earlier load are dropped from the
                            // rows.
                            sceneList = new ArrayList<>();
                            ArrayList<String> names = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject scene = data.getJSONObject(i);
                                String sk = scene.getString("sk");
                                // A missing key throws JSONException, which ends the loop before
                                // setAdapter, so the list keeps its earlier adapter.
                                sceneList.add(new SceneModel(i, sk, scene.getString("name"), scene.getInt("current_value"), scene.getString("image_url")));
                                names.add(scene.getString("name"));
                                // Keyed by sk because IndividualSceneItems is started with that
                                // same sk.
                                hashMapSceneApplianceList.put(sk, scene.getJSONArray("appliances"));
                            }
                            // Only names are shown, each in the lblListHeader view of the
                            // listgroup row layout.
                            listView.setAdapter(new ArrayAdapter<>(SceneMainActivity.this, R.layout.listgroup, R.id.lblListHeader, names));
                        } else {
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The GET is sent with an empty JSON object as its body.
            aTask.execute(url, new JSONObject().toString(), "", st.getStorage("iotAuthorization"));
        } else {
            // When offline only a toast appears; the list stays empty until the activity is
            // created again.
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}

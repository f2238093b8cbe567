/*
 * Lists the items of one scene in a swipe-menu list. The scene key "sk" comes from the launching
 * intent and is looked up in the static SceneMainActivity.hashMapSceneApplianceList, which must
 * already hold that key when this screen opens. The list found there is handed to
 * GetSceneItemsAdapter, and the system back action does nothing here.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenrerex.nuovosmarthome.Adapter.GetSceneItemsAdapter;
import com.zenrerex.nuovosmarthome.R;

public class IndividualSceneItems extends AppCompatActivity {

    private SwipeMenuListView listView;
    GetSceneItemsAdapter getSceneItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_scene_items);
        init();
    }
    private void init() {
        getView();
        setView();
    }

    private void getView() {
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        String sk = getIntent().getStringExtra("sk");
        // The string is discarded, but if the map holds nothing for sk, calling toString on the
        // null result throws before the adapter is built.
        SceneMainActivity.hashMapSceneApplianceList.get(sk).toString();
        getSceneItemsAdapter = new GetSceneItemsAdapter( this,getApplicationContext(), SceneMainActivity.hashMapSceneApplianceList.get(sk));
        listView.setAdapter(getSceneItemsAdapter);
    }

    private void setView() {

    }

    // back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }
}

/*
 * Lets the user pick an icon from a grid of strings fetched from the server, and returns the
 * choice to the calling activity. The list is requested once during creation; on success, the
 * strings fill list and an ImageAdapter for the grid. Tapping a cell puts that cell's string in
 * the "image" extra, sets RESULT_OK and finishes.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Adapter.ImageAdapter;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconActivity extends Activity {
    private GridView gridView;
    /**
     * Icon strings in response order. The grid adapter is built from this same list, so a grid
     * position is a direct index into it.
     */
    private ArrayList<String> list;
    private ProgressDialog progressDialog;
    private SharedStorage st;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon);
        init();
    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {
        gridView = (GridView) findViewById(R.id.gridview);
        st = SharedStorage.getInstance();
        // The request is asynchronous, and the grid has no items until the response arrives, so no
        // click can happen before list is set.
        apiGetIcon();
        // return the chosen icon to the caller
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent returnIntent = new Intent();
                // The caller reads the selected icon string from the "image" extra in its activity
                // result.
                returnIntent.putExtra("image", list.get(position));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
    private void apiGetIcon() {
        if(CommonMethod.isOnline(getApplicationContext())) {
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.vendor.example/api/iot/get_icons/";
            GetRequest aTask = new GetRequest(getApplicationContext(), this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(IconActivity.this);
                    progressDialog.show();
                }
                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // list is replaced before success is checked, so a response with success
                        // false leaves it empty, sets no adapter and shows no message.
                        list = new ArrayList<String>();
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if(isSuccess) {
                            JSONArray jsonArray = jsonObject.getJSONArray("icons");
                            for(int i = 0; i < jsonArray.length(); i++){
                                list.add(jsonArray.getString(i));
                            }
                            gridView.setAdapter(new ImageAdapter(getApplicationContext(), list));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"Please Try Again",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Same argument order as the other requests: endpoint, "{}", an empty string, and the
            // token stored under "iotAuthorization".
            aTask.execute(url, jsonObject.toString(), "",st.getStorage("iotAuthorization"));
        }
        else{
            Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
    private void setView() {
    }
}

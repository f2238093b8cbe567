/*
 * Loads the user's camera list from the server when the screen opens and shows it in a grid.
 * onCreate finds the grid and starts a GetRequest whose listener shows a progress dialog before
 * the request and dismisses it when the result arrives. The listener turns each entry of a
 * successful response's "data" array into a CameraModel with its own CameraViewModel. It then
 * hands the whole list to a CustomGrid adapter. Being offline, or a response that cannot be
 * parsed, only produces a short toast.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Adapter.CustomGrid;
import com.zenrerex.nuovosmarthome.Api.GetRequest;
import com.zenrerex.nuovosmarthome.Model.CameraModel;
import com.zenrerex.nuovosmarthome.Model.CameraViewModel;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraGridActivity extends AppCompatActivity {
    GridView grid;
    String[] web = {
            "Camera 01",
            "Camera 02",

    };
    int[] imageId = {
            R.drawable.ic_menu_camera,
            R.drawable.ic_menu_camera,

    };
    private CustomGrid customGridAdapter;
    private SharedStorage st;
    private ArrayList<CameraModel> cameraModelArrayList;
    private CameraViewModel cameraViewModel;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_grid);
        st = SharedStorage.getInstance();
        // The grid must be assigned before the request starts, because the result callback sets
        // the adapter on it.
        grid = (GridView) findViewById(R.id.grid);
        getCameraFunction();

    }

    /**
     * If the device is offline no request is made and only a toast is shown.
     */
    private void getCameraFunction() {
        if (CommonMethod.isOnline(

                getApplicationContext())) {
            // The body stays empty, so the request carries the text "{}".
            JSONObject jsonObject = new JSONObject();
            String url = "https://www.smarthome-vendor.example/api/camera/get_camera/";

            GetRequest aTask = new GetRequest(getApplicationContext(), CameraGridActivity.this);
            aTask.setListener(new GetRequest.MyAsyncTaskkGetListener() {
                @Override
                public void onPreExecuteConcluded() {

                    progressDialog = Utility.createProgressDialog(CameraGridActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {

                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getBoolean("success")) {
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("data");
                            // The list is built fresh on each response, so a repeated call
                            // replaces the grid contents rather than appending.
                            cameraModelArrayList = new ArrayList<CameraModel>();
                            if (jsonArray1 != null) {
                                for (int i = 0; i < jsonArray1.length(); i++) {

                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                    // getString throws if "sk", "name" or "image_url" is missing,
                                    // so one incomplete entry abandons the whole list and the grid
                                    // is not updated.
                                    String sk = jsonObject2.getString("sk");
                                    String name = jsonObject2.getString("name");
                                    String image_url = jsonObject2.getString("image_url");
                                    // Each camera's view model takes the first two entries of
                                    // "camera_urls"; a view the array lacks is null.
                                    JSONArray jsonArray11 = jsonObject2.getJSONArray("camera_urls");
                                    String cameraview1 = jsonArray11.optString(0, null);
                                    String cameraview2 = jsonArray11.optString(1, null);
                                    // The field is overwritten on each pass, but each CameraModel
                                    // keeps its own instance.
                                    cameraViewModel = new CameraViewModel(cameraview1, cameraview2);
                                    cameraModelArrayList.add(new CameraModel(name, image_url, sk, cameraViewModel));

                                }

                                customGridAdapter = new CustomGrid(getApplicationContext(), cameraModelArrayList, CameraGridActivity.this);
                                grid.setAdapter(customGridAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), "No Camera Found ", Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The stored "iotAuthorization" value is passed along with the URL and the empty body.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));

        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


}

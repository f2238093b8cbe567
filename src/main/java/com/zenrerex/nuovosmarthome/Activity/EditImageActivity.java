/*
 * Lets the user replace an appliance's image with an icon picked in IconActivity and saves the
 * icon's URL on the server. onCreate shows the bytes left in the static byteArray and wires two
 * buttons: one starts IconActivity for a result, the other submits. onActivityResult sets
 * imageUrl, and submit refuses to run until it is set, so an icon must be picked before
 * apiUpdateImage can send anything. The request runs through PostRequest, whose listener shows a
 * progress dialog first and, on success, returns to HomeActivity.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.squareup.picasso.Picasso;
import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes an appliance's image. It shows the current image (PNG bytes in byteArray), lets the user
 * pick an icon in IconActivity and saves the icon's URL for the appliance named by the "sk" extra,
 * then returns to HomeActivity.
 */
public class EditImageActivity extends AppCompatActivity {
    /**
     * Static, so the caller must fill it before starting this screen; null keeps the layout's own
     * image. Nothing here clears it, so a later opening shows the same bytes unless the caller
     * replaces them.
     */
    public static byte[] byteArray;
    /**
     * Matched in onActivityResult so that only IconActivity's reply can set imageUrl.
     */
    private static final int PICK_ICON = 1;
    private ImageView image;
    /**
     * Null until an icon is picked; the submit handler checks it before sending.
     */
    private String imageUrl;
    private SharedStorage st;
    /**
     * Created in onPreExecuteConcluded and dismissed in onPostExecuteConcluded of the same
     * request.
     */
    private ProgressDialog progressDialog;
    NiftyDialogBuilder mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        st = SharedStorage.getInstance();
        mDialog = NiftyDialogBuilder.getInstance(this);
        image = (ImageView) findViewById(R.id.image);
        // decodeByteArray reads the whole array, from offset 0 to its length.
        if (byteArray != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        }
        findViewById(R.id.btn_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EditImageActivity.this, IconActivity.class), PICK_ICON);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon check comes before the connectivity check, so a user who is offline and
                // has no icon sees the icon alert.
                if (imageUrl == null) {
                    CommonMethod.animatedDialog1(v, mDialog, "Please choose an icon first", "Alert !!", getApplicationContext());
                } else if (CommonMethod.isOnline(getApplicationContext())) {
                    // The appliance's sk comes from this screen's "sk" extra and goes into both
                    // the body and the URL path.
                    apiUpdateImage(getIntent().getStringExtra("sk"));
                } else {
                    CommonMethod.animatedDialog1(v, mDialog, "Please Check Your Internet Connection ", "No Internet", getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the earlier imageUrl and picture as they
        // were.
        if (requestCode == PICK_ICON && resultCode == RESULT_OK && data != null) {
            imageUrl = data.getStringExtra("image");
            // Picasso loads the URL asynchronously and shows the logo while loading and when the
            // load fails.
            Picasso.with(this).load(imageUrl)
                    .placeholder(R.drawable.smarthomelogo)
                    .error(R.drawable.smarthomelogo)
                    .into(image);
        }
    }

    private void apiUpdateImage(String sk) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with the keys put
        // before it.
        try {
            jsonObject.put("sk", sk);
            jsonObject.put("image_url", imageUrl);
            jsonObject.put("imei", st.getStorage("imei"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sk is inserted into the path as-is, between slashes.
        String url = "https://www.smarthub.example/api/iot/update_device/" + sk + "/";
        PostRequest aTask = new PostRequest(getApplicationContext(), this);
        aTask.setListener(new PostRequest.MyAsyncTaskListener() {
            @Override
            public void onPreExecuteConcluded() {
                progressDialog = Utility.createProgressDialog(EditImageActivity.this);
                progressDialog.show();
            }

            @Override
            public void onPostExecuteConcluded(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // A missing "success" key or a non-JSON result throws into the catch below,
                    // which only logs, so the screen stays open.
                    if (response.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), "Update Successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(EditImageActivity.this, HomeActivity.class);
                        // With CLEAR_TOP, an existing HomeActivity in the task has the activities
                        // above it removed and is brought forward; finish() also closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Arguments, in order: URL, JSON body, an empty string and the "iotAuthorization" value
        // read from SharedStorage.
        aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));
    }
}

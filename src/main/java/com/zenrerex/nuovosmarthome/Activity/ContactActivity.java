/*
 * Sends a contact message from the user to the server. A click on the submit image checks the
 * mobile number and query fields. It then builds a JSON body from those fields plus the name,
 * email and imei values held in SharedStorage, and posts it. The PostRequest listener shows a
 * progress dialog before the request and dismisses it on the result. On success it clears both
 * fields and shows the server's message; otherwise it shows the server's error or a generic retry
 * toast.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrerex.nuovosmarthome.Api.PostRequest;
import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;
import com.zenrerex.nuovosmarthome.Utills.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    private ImageView btn_Ok;
    private EditText txtQuery;
    private EditText txtMObileNumber;
    private SharedStorage st;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // getView must run before setView, because setView attaches the listener to the button
        // that getView looks up.
        init();
    }

    private void init() {
        getView();
        setView();
    }

    private void getView() {
        btn_Ok = (ImageView) findViewById(R.id.btn_submit);
        txtQuery = (EditText) findViewById(R.id.query);
        txtMObileNumber = (EditText) findViewById(R.id.mobile_number);
        st = SharedStorage.getInstance();
    }

    private void setView() {
        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks short-circuit in order: mobile field, phone format, then query. The
                // first one that returns false stops the submission, so the later fields are not
                // checked.
                if (CommonMethod.editTextValidation(txtMObileNumber, getApplicationContext())

                        && CommonMethod.isValidPhoneNumber(txtMObileNumber.getText().toString(), txtMObileNumber)
                        && CommonMethod.editTextValidation(txtQuery, getApplicationContext())) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Name, email and imei come from SharedStorage under the keys "name",
                        // "iotemail" and "imei", not from the form.
                        jsonObject.put("name", st.getStorage("name"));
                        jsonObject.put("email", st.getStorage("iotemail"));
                        jsonObject.put("imei", st.getStorage("imei"));
                        jsonObject.put("message", txtQuery.getText().toString());
                        jsonObject.put("phone", txtMObileNumber.getText().toString());
                        apiContact(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * The back key does nothing on this screen, because super.onBackPressed is never called and
     * the activity is not finished.
     */
    @Override
    public void onBackPressed() {

    }

    private void apiContact(JSONObject jsonObject) {
        // If the device is offline no request is made and only a toast is shown.
        if (CommonMethod.isOnline(getApplicationContext())) {
            String url = "https://www.smarthome-vendor.example/api/iot/contact_us/";
            PostRequest aTask = new PostRequest(getApplicationContext(), ContactActivity.this);
            aTask.setListener(new PostRequest.MyAsyncTaskListener() {
                @Override
                public void onPreExecuteConcluded() {
                    progressDialog = Utility.createProgressDialog(ContactActivity.this);
                    progressDialog.show();
                }

                @Override
                public void onPostExecuteConcluded(String result) {
                    progressDialog.dismiss();
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // If "success" is missing or is not a boolean, getBoolean throws, and the
                        // catch below shows the generic message.
                        if (jsonObject.getBoolean("success")) {
                            String message = jsonObject.getString("message");
                            // Both fields are cleared only on success, so after a failure the user
                            // can resend without typing again.
                            txtQuery.setText("");
                            txtMObileNumber.setText("");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            // The server's "error" text is shown as it is. If that key is absent,
                            // the exception is caught and a general message is shown.
                            String error = jsonObject.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {

                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The body is sent as a string, together with the stored "iotAuthorization" value.
            aTask.execute(url, jsonObject.toString(), "", st.getStorage("iotAuthorization"));

        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}

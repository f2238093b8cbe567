/*
 * Takes a typed code and passes it to onCodeEntered, which subclasses override to send the code
 * elsewhere, and getDeviceType, which they override to change the recorded kind. The screen
 * finishes right after onCodeEntered, so going back from the next screen skips it.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrerex.nuovosmarthome.R;
import com.zenrerex.nuovosmarthome.Utills.CommonMethod;
import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

/**
 * First step of adding a device: the user enters the id printed on it. It is stored as
 * "device_id" with its kind as "local_device_type", then AddProperty and AddRoomActivity pick the
 * room it is added to.
 */
public class ScanDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        final EditText edtCode = (EditText) findViewById(R.id.code);
        ImageView btnSubmit = (ImageView) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field fails validation and keeps the screen open.
                if (CommonMethod.editTextValidation(edtCode, getApplicationContext())) {
                    onCodeEntered(edtCode.getText().toString());
                    // Runs after onCodeEntered has already started the next activity.
                    finish();
                }
            }
        });
    }

    protected void onCodeEntered(String code) {
        SharedStorage st = SharedStorage.getInstance();
        st.postStorage("device_id", code);
        st.postStorage("local_device_type", getDeviceType());
        // Resets the flag that SceneMainActivity sets to "true" before it opens AddProperty, so
        // the room picking that follows is for a device.
        st.postStorage("isForCreateScene", "false");
        startActivity(new Intent(this, AddProperty.class));
    }

    /**
     * The kind of device being added, as AddRoomActivity reads it.
     */
    protected String getDeviceType() {
        // Subclasses return other kinds; SetBlinds returns "blind".
        return "device";
    }
}

/*
 * Overrides only onCodeEntered, so the code is stored as "hub_id", no device fields are written,
 * and SignUpActivity opens; the base click handler still finishes this screen.
 */
package com.zenrerex.nuovosmarthome.Activity;

import android.content.Intent;

import com.zenrerex.nuovosmarthome.Utills.SharedStorage;

/**
 * First step of signing up: the user enters the id printed on the hub, on the same screen as a
 * device id. It is stored as "hub_id", which SignUpActivity sends with the new account.
 */
public class ScanHubActivity extends ScanDeviceActivity {

    @Override
    protected void onCodeEntered(String code) {
        SharedStorage.getInstance().postStorage("hub_id", code);
        startActivity(new Intent(this, SignUpActivity.class));
    }
}

/*
 * Wraps a string list in an ArrayAdapter that uses the platform's spinner item layout and its
 * drop-down layout.
 */
package com.zenrerex.nuovosmarthome.Adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each string in the closed spinner and in its drop-down. getItem returns the string
 * itself, which the screens read back as the selected name.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, Activity activity, ArrayList<String> list) {
        // The adapter is built on activity; the context parameter is not passed on.
        super(activity, android.R.layout.simple_spinner_item, list);
        // The open drop-down uses its own layout, separate from the closed spinner's item layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}

/*
 * A static pass-through: it returns whatever HomeActivity.createProgressDialog builds for the
 * given Context, and neither shows nor keeps the dialog.
 */
package com.zenrerex.nuovosmarthome.Utills;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenrerex.nuovosmarthome.Activity.HomeActivity;

public class Utility {

    /**
     * The app's progress dialog, the one HomeActivity builds.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        return HomeActivity.createProgressDialog(mContext);
    }
}

/*
 * A single static helper that asks the system NotificationManager to cancel every notification
 * this app has posted; it keeps no state.
 */
package com.zenrerex.nuovosmarthome.Utills;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Clears the app's notifications from the notification area.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}

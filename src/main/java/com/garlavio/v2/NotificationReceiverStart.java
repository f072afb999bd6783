/*
 * Broadcast receiver that dismisses a posted notification, using the id carried in the incoming
 * intent's extras.
 */
package com.garlavio.v2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiverStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "notificationId" extra yields 0, so notification 0 gets cancelled instead.
        int notificationId = intent.getIntExtra("notificationId", 0);
        intent.getStringExtra("action");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}

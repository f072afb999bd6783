package com.garlavio.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A reminder's alarm: posts its notification, with the "I'll do it!" and Snooze actions, and brings up the alarm screen. */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationReceiverSnooze().showNotification(context, intent.getStringExtra("message"),
                intent.getIntExtra("notifId", 0), intent.getIntExtra("planId", 0));
        context.startActivity(new Intent(context, AlarmShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

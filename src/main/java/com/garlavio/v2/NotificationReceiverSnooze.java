package com.garlavio.v2;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;

import java.util.List;

public class NotificationReceiverSnooze extends BroadcastReceiver {

    /**
     * Builds and posts the reminder with its two buttons, the chosen tone, vibration setting and a
     * wake-up of the screen when it is off.
     */
    void showNotification(Context context, String message, int notificationId, int planId) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setContentTitle("ISA Reminder")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent intentStart = new Intent(context, NotificationReceiverStart.class);
        intentStart.putExtra("notificationId", notificationId);
        intentStart.putExtra("action", "start");
        // Both pending intents use notificationId as request code but target different receivers,
        // so they do not replace each other.
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, notificationId, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentSnooze = new Intent(context, NotificationReceiverSnooze.class);
        intentSnooze.putExtra("notificationId", notificationId);
        intentSnooze.putExtra("action", "snooze");
        intentSnooze.putExtra("planId", planId);
        PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(context, notificationId, intentSnooze, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(android.R.drawable.ic_menu_view, "I'll do it!", pendingIntentStart);
        notificationBuilder.addAction(android.R.drawable.ic_delete, "Snooze", pendingIntentSnooze);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String tone = MyApp.getSharedPrefString("notificationTone");
        // An empty notificationTone preference falls back to the bundled bell1 raw resource.
        Uri alarmSound = Uri.parse(tone.isEmpty() ? "android.resource://" + context.getPackageName() + "/" + R.raw.bell1 : tone);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 each notification id gets its own channel, named "channel" plus the
            // id, which carries the tone.
            NotificationChannel mChannel = new NotificationChannel("channel" + notificationId, "Reminder", NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(alarmSound, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            mNotificationManager.createNotificationChannel(mChannel);
            notificationBuilder.setChannelId("channel" + notificationId);
        }

        // The tone is also played directly through Ringtone when the sound preference is on, which
        // it is by default.
        if (MyApp.getStatusDefaultTrue("sound")) {
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        Log.e("screen on........", "" + isScreenOn);

        // With the screen off, a wake lock that turns the screen on and a CPU lock are held, each
        // released by its own 10-second timeout.
        if (!isScreenOn) {
            final PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "myapp:MyLock");
            wl.acquire(10000);

            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:Revision");
            wl_cpu.acquire(10000);
        }

        if (MyApp.getStatusDefaultTrue("vibration")) {
            // The pattern waits 500 ms, then vibrates for 1000 ms.
            notificationBuilder.setVibrate(new long[]{500, 1000});
        } else {
            notificationBuilder.setVibrate(new long[]{0});
        }

        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 for either id.
        int notificationId = intent.getIntExtra("notificationId", 0);
        int planId = intent.getIntExtra("planId", 0);
        intent.getStringExtra("action");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled first, so the tapped notification disappears whether it is being snoozed or
        // shown again.
        manager.cancel(notificationId);

        // Minutes; a value of 10 puts the alarm 600,000 ms ahead.
        int snoozeLength = MyApp.getSharedPrefInteger("snoozeLength");

        List<MyPlan.Data> list = MyApp.getApplication().readMyPlan();
        MyPlan.Data myPlanSelected = null;
        // If several plans match, the last one in the list wins.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getStrategy_type().equals("DailyTask")) {
                if (planId == list.get(i).getId()) {
                    myPlanSelected = list.get(i);
                }
            }
        }

        if (myPlanSelected != null) {
            final String message = "It's Revision Time now!\nYou have this revision today for" + "\n" + myPlanSelected.getSub_topic_name() + " (" + myPlanSelected.getTopic().getTopic() + ") " + "\nStart your revision now.";
            // "show" is the action of the alarm intent built below; the Snooze button's intent
            // carries only an "action" extra and no intent action, so it takes the else branch.
            if ("show".equals(intent.getAction())) {
                showNotification(context, message, notificationId, planId);
            } else {
                // the alarm manager keeps the snoozed reminder even if the app's process ends meanwhile
                Intent show = new Intent("show", null, context, NotificationReceiverSnooze.class)
                        .putExtra("notificationId", notificationId).putExtra("planId", planId);
                // Reusing notificationId as request code with FLAG_UPDATE_CURRENT replaces any
                // snooze alarm already pending for the same reminder.
                AlarmManagerCompat.setExactAndAllowWhileIdle((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + snoozeLength * 60 * 1000, PendingIntent.getBroadcast(context, notificationId, show, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }
}

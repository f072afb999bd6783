/*
 * Plays an alarm tone on screen: the tone saved in preferences, or a bundled one if none is saved,
 * looped at full volume until a button is tapped. Any tap stops and releases the player, and the
 * run button then opens the calendar and closes every activity in the task. onDestroy releases it
 * again. Both release blocks swallow errors, since calling stop on a player that is already
 * released throws.
 */
package com.garlavio.v2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garlavio.v2.application.MyApp;

public class AlarmShowActivity extends CustomActivity {
    private MediaPlayer mp;

    private Activity getContext() {
        return this;
    }

    /**
     * Falls back from the default alarm sound to the notification sound, then to the ringtone,
     * when no earlier default is set.
     */
    private void playAlarm() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (notification == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notification == null) {
                // alert is null, using backup
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        mp = MediaPlayer.create(getApplicationContext(), notification);
        mp.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_show);
        String tone = MyApp.getSharedPrefString("alarmTone");
        // An empty alarmTone preference selects the bundled raw tone; otherwise the saved string
        // is parsed as a Uri. If creation fails, create returns null and the start below throws,
        // which the catch only logs.
        mp = tone.isEmpty() ? MediaPlayer.create(getContext(), R.raw.alarm_tone) : MediaPlayer.create(getContext(), Uri.parse(tone));
        try {

            mp.start();
            mp.setLooping(true);
            // full volume
            mp.setVolume(1.0f, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTouchNClick(R.id.btn_run);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try{
            mp.stop();
            mp.release();
        } catch (Exception e){

        }
        if(v.getId() == R.id.btn_run){
            startActivity(new Intent(getContext(),CalendarActivityNew.class));
            // finishAffinity closes this activity and the ones below it in the task, so pressing
            // back does not return to the alarm.
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            mp.stop();
            mp.release();
        } catch (Exception e){

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

/*
 * Lets the user edit sound, vibration and do-not-disturb preferences, with each switch or picker
 * writing straight to the shared preferences reached through MyApp. setupViews loads the stored
 * values into the switches and the DND time label before attaching change listeners. Choosing a
 * DND range is a two-step chain: tapping the time label opens a From picker, whose listener stores
 * the formatted start in dndTimeString and opens a To picker. The second listener appends the end
 * time, shows the range and saves it. Notification and alarm tones come from the system ringtone
 * picker, and request codes 5 and 6 tell the results apart in onActivityResult.
 */
package com.garlavio.v2;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlavio.v2.application.MyApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsSoundsVibrationActivity extends CustomActivity implements
		CompoundButton.OnCheckedChangeListener, CustomActivity.ResponseCallback {
	private Switch switch_dnd;
	private Switch switch_sound;
	private Switch switch_vibration;
	private TextView txt_notification_sound;
	private TextView txt_alarm_sound;
	private TextView txt_dnd_time;

	// for time picker dialog
	private TimePickerDialog.OnTimeSetListener timePickerListenerFrom = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// hr and min are kept so the To picker opens at the chosen start time; dndTimeString
			// is overwritten here, so any earlier range is dropped.
			hr = selectedHour;
			min = selectedMinute;
			dndTimeString = updateTime(hr, min);
			createdToDialog().show();
		}
	};
	private TimePickerDialog.OnTimeSetListener timePickerListenerTo = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hr = selectedHour;
			min = selectedMinute;
			// For example, a start of 22:00 and an end of 6:00 give "10:00 PM to 6:00 AM", which
			// is stored under dndTime.
			dndTimeString += " to " + updateTime(hr, min);
			txt_dnd_time.setText(dndTimeString);
			MyApp.setSharedPrefString("dndTime", txt_dnd_time.getText()
					.toString());
		}
	};

	/**
	 * hr and min start at 0, so the first From picker of a session opens at 12:00 AM rather than
	 * at the stored range.
	 */
	private int hr;
	private int min;
	private String dndTimeString;

	private Dialog createdFromDialog() {
        // false selects the 12-hour picker layout.
        TimePickerDialog dialog = new TimePickerDialog(this, timePickerListenerFrom, hr, min, false);
        dialog.setTitle("From");
        dialog.setMessage("From");
		return dialog;
	}
	
	private Dialog createdToDialog() {
        TimePickerDialog dialog = new TimePickerDialog(
                this, timePickerListenerTo, hr, min, false);
        dialog.setTitle("To");
        dialog.setMessage("To");
		return dialog;
	}

	private void setupViews() {
		setTouchNClick(R.id.btn_back);
		setTouchNClick(R.id.txt_notification_sound);
		setTouchNClick(R.id.txt_alarm_sound);
		setTouchNClick(R.id.txt_dnd_time);
		switch_dnd = findViewById(R.id.switch_dnd);
		switch_sound = findViewById(R.id.switch_sound);
		switch_vibration = findViewById(R.id.switch_vibration);
		txt_notification_sound = findViewById(R.id.txt_notification_sound);
		txt_alarm_sound = findViewById(R.id.txt_alarm_sound);
		txt_dnd_time = findViewById(R.id.txt_dnd_time);

		dndTimeString = MyApp.getSharedPrefString("dndTime");
		txt_dnd_time.setText(dndTimeString);
		// Each switch is set before its listener is attached, so loading the stored values does
		// not trigger onCheckedChanged and write them back.
		switch_dnd.setChecked(MyApp.getStatus("DND"));
		switch_dnd.setOnCheckedChangeListener(this);
		switch_sound.setChecked(MyApp.getStatusDefaultTrue("sound"));
		switch_sound.setOnCheckedChangeListener(this);
		switch_vibration.setChecked(MyApp.getStatusDefaultTrue("vibration"));
		switch_vibration.setOnCheckedChangeListener(this);
		// The time label is dimmed and disabled while DND is off, matching what onCheckedChanged
		// does when DND is toggled.
		if (MyApp.getStatus("DND")) {
			txt_dnd_time.setAlpha(1);
			txt_dnd_time.setEnabled(true);
		} else {
			txt_dnd_time.setAlpha(0.5f);
			txt_dnd_time.setEnabled(false);
		}
	}

	/**
	 * Converts a 24-hour time to a 12-hour string: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
	 * drop by 12 and take PM; only the minutes are zero-padded, so (9, 5) gives "9:05 AM".
	 */
	private String updateTime(int hours, int mins) {

		String timeSet = "AM";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
		} else if (hours == 12) {
			timeSet = "PM";
		} 
		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

        return hours + ":"
				+ minutes + " " + timeSet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// 5 and 6 match the codes used in onClick; a cancelled picker or a null picked URI leaves
		// the label and the stored tone unchanged.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				String title = ringtone.getTitle(this);
				txt_notification_sound.setText(title);
				// The URI string is stored while only the ringtone's title is shown; setupViews
				// does not read this key, so the label is not refilled from it on the next launch.
				MyApp.setSharedPrefString("notificationTone", uri.toString());
			}
		} else if (resultCode == RESULT_OK && requestCode == 6) {
			Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				String title = ringtone.getTitle(this);
				txt_alarm_sound.setText(title);
				MyApp.setSharedPrefString("alarmTone", uri.toString());
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.switch_dnd) {
			MyApp.setStatus("DND", isChecked);
			if (isChecked) {
				txt_dnd_time.setAlpha(1);
				txt_dnd_time.setEnabled(true);
			} else {
				txt_dnd_time.setAlpha(0.5f);
				txt_dnd_time.setEnabled(false);
			}

		} else if (buttonView.getId() == R.id.switch_sound) {
			MyApp.setStatus("sound", isChecked);
		} else if (buttonView.getId() == R.id.switch_vibration) {
			MyApp.setStatus("vibration", isChecked);
		}
		// Re-reads all three flags from storage after saving, so each switch shows what was
		// persisted; setChecked with an unchanged value does not fire this listener again.
		switch_dnd.setChecked(MyApp.getStatus("DND"));
		switch_sound.setChecked(MyApp.getStatusDefaultTrue("sound"));
		switch_vibration.setChecked(MyApp.getStatusDefaultTrue("vibration"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.txt_notification_sound) {

			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select Notification Tone");
			// A null existing URI opens the picker without the current tone preselected.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Uri) null);
			startActivityForResult(intent, 5);

		} else if (v.getId() == R.id.txt_alarm_sound) {

			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select Alarm Tone");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Uri) null);
			startActivityForResult(intent, 6);

		} else if (v.getId() == R.id.txt_dnd_time) {
			createdFromDialog().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sound_vibration);
		setResponseListener(this);
		setupViews();
	}

	@Override
	public void onJsonObjectResponseReceived(JSONObject objJSON,int requestCode) {
		// A true status clears the stored plan, revision-day and topic lists, then shows a message
		// that finishes the activity; otherwise the server's message is shown.
		if (objJSON.optBoolean("status")) {
			MyApp.getApplication().writeMyPlan(new ArrayList<>());
			MyApp.getApplication().writeRevisionDays(
					new ArrayList<>());
			MyApp.getApplication().writeTopics(new ArrayList<>());
			MyApp.popMessageFinish("Message",
					"Your app data has been deleted successfully.", this);

		} else {
			MyApp.popMessage("Error", objJSON.optString("message"), this);
		}
	}

	@Override
	public void onTimeOutRetry(int requestCode) {

	}

	@Override
	public void onErrorReceived(String errorMsg) {

	}

	@Override
	public void onJsonArrayResponseReceived(JSONArray arrJSON, int requestCode) {

	}

}

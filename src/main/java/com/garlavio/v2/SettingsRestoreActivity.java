/*
 * Offers two destructive actions, each behind a confirmation dialog: resetting locally stored
 * preferences to fixed defaults, and asking the server to delete the user's data. setupViews wires
 * the button ids, and onClick dispatches on the clicked view's id. The delete request goes out
 * through postCallAuth. Because onCreate registers this activity as the response listener, the
 * server's JSON reply arrives in onJsonObjectResponseReceived, which clears the local topic, plan
 * and revision-day lists only when the reply's status is true.
 */
package com.garlavio.v2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsRestoreActivity extends CustomActivity implements
		CompoundButton.OnCheckedChangeListener, CustomActivity.ResponseCallback {

	private void setupViews() {
		setTouchNClick(R.id.btn_back);
		setTouchNClick(R.id.txt_restore_default);
		setTouchNClick(R.id.btn_delete);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {
		// Fetched before the dialogs are built so both anonymous listeners can capture it as a
		// final local; it is used only once a positive button is pressed.
		final NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.txt_restore_default) {
			new AlertDialog.Builder(this)
					.setTitle("Reset Settings")
					.setMessage("Do you want to reset your app settings?")
					.setPositiveButton("Reset",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MyApp.showMassage(
											SettingsRestoreActivity.this,
											"Reset settings done");
									// Reset date format
									MyApp.setSharedPrefString("dateFormat",
											"dd/MM/yyyy");

									// Reset snooze
									MyApp.setSharedPrefInteger("snoozeLength",
											15);

									// Reset Receive Notification
									MyApp.setSharedPrefString(
											"receiveNotification", "09:00 AM");

									// Reset DND
									MyApp.setSharedPrefString("dndTime",
											"10:00 PM to 06:00 AM");
									// Stored flags become DND off and sound, vibration and
									// notifications on; the two tone keys are set to empty strings
									// rather than removed.
									MyApp.setStatus("DND", false);
									MyApp.setStatus("sound", true);
									MyApp.setStatus("vibration", true);
									MyApp.setStatus("notification", true);
									MyApp.setSharedPrefString("notificationTone", "");
									MyApp.setSharedPrefString("alarmTone", "");

									// Clears every notification this app has posted, then runs the
									// package manager's clear command on this app's own package;
									// an exception from exec is only printed, and the dialog is
									// already dismissed by then.
									notificationManager.cancelAll();
									dialog.dismiss();
									try {
										Runtime.getRuntime().exec(
												"pm clear com.garlavio.v2");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();

		} else if (v.getId() == R.id.btn_delete) {
			new AlertDialog.Builder(this)
					.setTitle("Delete App Data")
					.setMessage(
							"This action will delete all the plans added by you, all topics added by you and days strategy added by you.\nDo you want to delete all the data?")
					.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									notificationManager.cancelAll();
									// The params are empty, so the request carries no fields; 5 is
									// the request code handed back to the response callbacks.
									RequestParams params = new RequestParams();
									postCallAuth(SettingsRestoreActivity.this,
											"https://api.example/public/api/S1/delete-user-data",
											params,
											"Deleting data..." , 5);
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_restore);
		// Must run before any postCallAuth so that the server's replies reach this activity's
		// callbacks.
		setResponseListener(this);
		setupViews();
	}

	@Override
	public void onJsonObjectResponseReceived(JSONObject objJSON,int requestCode) {
		// optBoolean yields false when status is absent or not a boolean, so such a reply takes
		// the error branch, which shows the message field or an empty string if it is missing.
		if (objJSON.optBoolean("status")) {
			// The local lists are overwritten with empty lists only after the server confirms the
			// deletion.
			MyApp.getApplication().writeTopics(new ArrayList<>());
			MyApp.getApplication().writeMyPlan(new ArrayList<>());
			MyApp.getApplication().writeRevisionDays(
					new ArrayList<>());

			MyApp.popMessageFinish("Acme",
					"Your data has been deleted successfully.", this);
			try {
				Runtime.getRuntime().exec("pm clear com.garlavio.v2");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			MyApp.popMessage("Error", objJSON.optString("message"), this);
		}
	}

	/**
	 * Left empty, so a timeout or error on the delete request produces no action from this
	 * activity.
	 */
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

/*
 * Settings hub screen: opens the sound, backup and general settings screens, seeds default
 * preference values, and offers deletion of the user's data. Deleting cancels all notifications
 * and posts a request with code 5; a true status clears the locally stored topics, plans and
 * revision days before finishing, and anything else shows the server's message. On devices whose
 * manufacturer matches the one isMIUI checks, an extra button opens a vendor permission editor.
 * cancelReminder is a static helper that stops a scheduled reminder by its request code.
 */
package com.garlavio.v2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends CustomActivity implements CompoundButton.OnCheckedChangeListener, CustomActivity.ResponseCallback {

    private Button btn_allow_permission;

    /**
     * Disables AlarmReceiver, then rebuilds a PendingIntent with the same request code and
     * receiver intent as the scheduled one. A PendingIntent with an equal intent and request code
     * matches the existing one, which lets AlarmManager.cancel find and drop the alarm;
     * pendingIntent.cancel then invalidates it. Disabling the component affects every broadcast
     * aimed at AlarmReceiver, not only this request code.
     */
    public static void cancelReminder(Context context, int currentRequestCode) {
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, currentRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Registers the click targets and writes each default only when nothing is stored. An empty
     * string or 0 counts as unset, so a stored snoozeLength of 0 is replaced by 15 on every visit.
     */
    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_sound);
        setTouchNClick(R.id.btn_backup);
        setTouchNClick(R.id.btn_general);
        setTouchNClick(R.id.btn_delete_data);
        if (MyApp.getSharedPrefString("dateFormat").isEmpty())
            MyApp.setSharedPrefString("dateFormat", "dd/MM/yyyy");
        if (MyApp.getSharedPrefInteger("snoozeLength") == 0)
            MyApp.setSharedPrefInteger("snoozeLength", 15);
        if (MyApp.getSharedPrefString("receiveNotification").isEmpty())
            MyApp.setSharedPrefString("receiveNotification", "09:00 AM");
        if (MyApp.getSharedPrefString("dndTime").isEmpty())
            MyApp.setSharedPrefString("dndTime", "10:00 PM to 06:00 AM");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes its checked state straight to its own status key; any other button is
        // ignored.
        if (buttonView.getId() == R.id.switch_dnd) {
            MyApp.setStatus("DND", isChecked);
        } else if (buttonView.getId() == R.id.switch_sound) {
            MyApp.setStatus("sound", isChecked);
        } else if (buttonView.getId() == R.id.switch_vibration) {
            MyApp.setStatus("vibration", isChecked);
        }
    }

    /**
     * Exact, case-sensitive comparison with one manufacturer name; any other spelling returns
     * false.
     */
    private static boolean isMIUI() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.equals("Xiaomi");
    }

    // Opens the MIUI permission editor, falling back to the app's system details page.
    private void onDisplayPopupPermission() {
        if (!isMIUI()) {
            return;
        }
        // The two editor activities are tried in turn; if neither starts, the system application
        // details page for this package opens instead, and that last startActivity sits outside
        // any try.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("exep", "");
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            } catch (Exception ex) {
                Log.e("exep", "");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }
    }

    /**
     * Unlike the course screen, this handler does not call super.onClick. btn_allow_permission is
     * matched by reference because it is the field looked up in onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v == btn_allow_permission) {
            onDisplayPopupPermission();
        } else if (v.getId() == R.id.btn_sound) {
            startActivity(new Intent(this, SettingsSoundsVibrationActivity.class));
        } else if (v.getId() == R.id.btn_backup) {
            startActivity(new Intent(this, SettingsRestoreActivity.class));
        } else if (v.getId() == R.id.btn_general) {
            startActivity(new Intent(this, SettingsGeneralActivity.class));
        } else if (v.getId() == R.id.btn_delete_data) {
            // Delete asks for confirmation first; on Delete, all of the app's notifications are
            // cancelled before the request (code 5) is posted, and local lists are cleared only
            // when that request succeeds.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            new AlertDialog.Builder(this).setTitle("Delete App Data").setMessage("This action will delete all the plans added by you, all topics added by you and days strategy added by you.\nDo you want to delete all the data?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    notificationManager.cancelAll();
                    RequestParams params = new RequestParams();
                    postCallAuth(SettingsActivity.this, "https://api.example/garlavio/public/api/S1/delete-user-data", params, "Deleting data...", 5);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        setResponseListener(this);
        setupViews();
        // Looked up after setupViews; the button gets its click registered only on matching
        // devices, and elsewhere it is GONE and takes no space.
        btn_allow_permission = findViewById(R.id.btn_allow_permission);
        if (isMIUI()) {
            setTouchNClick(R.id.btn_allow_permission);
            btn_allow_permission.setVisibility(View.VISIBLE);
        } else {
            btn_allow_permission.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorReceived(String errorMassage) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // requestCode is not checked, so any JSON object response is treated as the delete result:
        // status true writes empty lists for topics, plans and revision days, then finishes
        // through popMessageFinish.
        if (response.optBoolean("status")) {
            MyApp.getApplication().writeTopics(new ArrayList<>());
            MyApp.getApplication().writeMyPlan(new ArrayList<>());
            MyApp.getApplication().writeRevisionDays(new ArrayList<>());
            MyApp.popMessageFinish("ACME", "Your data has been deleted successfully.", SettingsActivity.this);
        } else {
            MyApp.popMessage("Error", response.optString("message"), SettingsActivity.this);
        }
    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }
}

/*
 * Lets the user add and delete extra reminder times for the revision plan held as SingleInstance's
 * current edit note, and arms local alarms for them. Tapping add opens a date picker and then a
 * time picker. The chosen moment is appended to the plan's existing reminders, and the whole
 * revision status is posted to the update-plan endpoint. deleteAtPos cancels one alarm and posts
 * the plan without that reminder. Both requests use request code 2, and the shared response
 * handler replaces the plan with the server's copy, redraws the list and arms an exact alarm for
 * each reminder still in the future.
 */
package com.garlavio.v2;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.RemindersAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReminderActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private TextView txt_default;
    private RecyclerView rv_reminders;
    /**
     * Last picked time. The next time picker opens on it, and it starts at 0:00.
     */
    private int hr = 0;
    private int min = 0;
    /**
     * Filled from the plan's topic in setupViews and shown in brackets in the notification text;
     * it stays empty if that lookup throws.
     */
    String topic = "";
    /**
     * Built once with the current instant. The picker callbacks overwrite date, hour and minute,
     * while seconds and milliseconds keep their values from creation.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Plan being edited. It is replaced by the server's version after each successful update, so
     * later adds and deletes build on the latest reminder list.
     */
    private MyPlan.Data data;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.txt_add_reminders) {
            final Calendar c = Calendar.getInstance();

            // Seeds the picker with today's date; the chosen date flows to startDate and from
            // there to the time picker.
            DatePickerDialog dpd = new DatePickerDialog(AddReminderActivity.this, startDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));

            dpd.show();
        }
    }
    DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, monthOfYear);
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Placeholder hour only; the time callback overwrites hour and minute before anything
            // is sent.
            selectedDate.set(Calendar.HOUR_OF_DAY, 1);
            // false shows the picker in 12-hour mode, opened at the previously chosen time.
            new TimePickerDialog(AddReminderActivity.this,
                    timePickerListenerReceiveNotification, hr, min, false).show();
        }
    };

    private TimePickerDialog.OnTimeSetListener timePickerListenerReceiveNotification =
            (view, hourOfDay, minute) -> {
                hr = hourOfDay;
                min = minute;
                selectedDate.set(Calendar.HOUR_OF_DAY, hr);
                selectedDate.set(Calendar.MINUTE, min);
                // Display label stored with the reminder; 15:30 gives a label ending in 03:30 PM.
                // The millisecond value sent beside it is what the alarms use.
                String date = MyApp.getDate(selectedDate, "dd MMM, hh:mm a");
                addTimeToServer(date, selectedDate.getTimeInMillis());
            };
    private void addTimeToServer(String date, long timeInMillis) {
        if(date.isEmpty()){
            return;
        }

        try {
            JSONObject object = new JSONObject();
            // revision_status is rebuilt from the current plan, so the fields other than reminders
            // go back to the server as they are.
            object.put("status",data.getRevision_status().getStatus());
            object.put("beforeStart",data.getRevision_status().getBeforeStart());
            // If reading the note throws, an empty note is sent instead.
            try{
                object.put("note",data.getRevision_status().getNote());
            } catch (Exception e){
                object.put("note","");
            }
            JSONArray reminders = new JSONArray();
            JSONArray value = new JSONArray();
            List<MyPlan.StatusValue> values = data.getRevision_status().getValue();
            try {
                List<MyPlan.Reminder> reminderList = new ArrayList<>();
                try {
                     reminderList = data.getRevision_status().getReminders();
                    // size() is called only to make a null list throw, and the catch turns that
                    // into an empty list so the new reminder is still sent.
                    reminderList.size();
                } catch (Exception e){
                    reminderList = new ArrayList<>();
                    e.printStackTrace();
                }
                for (int i = 0; i < reminderList.size(); i++) {
                    JSONObject rem = new JSONObject();
                    rem.put("time",reminderList.get(i).getTime());
                    rem.put("milli",reminderList.get(i).getMili());
                    reminders.put(rem);
                }
                // The new reminder is appended after every existing one, so the list keeps the
                // order in which reminders were added.
                JSONObject rem = new JSONObject();
                rem.put("time",date);
                rem.put("milli",timeInMillis);
                reminders.put(rem);
                object.put("reminders",reminders);
            } catch (Exception e){
                e.printStackTrace();
            }
            for (int i = 0; i < values.size(); i++) {
                JSONObject val = new JSONObject();
                val.put("milli",values.get(i).getMilli());
                val.put("status",values.get(i).getStatus());
                value.put(val);
            }
            object.put("value",value);
            RequestParams params = new RequestParams();
            params.put("plan_id", data.getId());
            params.put("topic_id", data.getTopic_id());
            params.put("sub_topic_name", data.getSub_topic_name());
            params.put("strategy_type", data.getStrategy_type());
            params.put("revision_type", data.getRevision_type());
            params.put("revision_status", object);
            params.put("start_date_time", data.getStart_date_time());
            params.put("end_date_time", data.getEnd_date_time());
            // Request code 2 routes the reply to onJsonObjectResponseReceived, which arms the
            // alarms, so nothing is scheduled locally until the server answers.
            postCallAuth(this, "https://learning-api.example/public/api/S1/update-plan", params, "Please wait...", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        setResponseListener(this);
        // Must run before setupViews, which reads the plan's topic and reminders.
        data = SingleInstance.getInstance().getCurrentEditNote();
        setupViews();

    }

    /**
     * Cancels the alarm that setReminder armed for the same notifId. PendingIntent matching
     * ignores extras, so the same receiver class and request code are enough. It also disables
     * AlarmReceiver for the whole app until setReminder enables it again.
     */
    public static void cancelReminder(Context context, int notifId) {
        // Disable a receiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifId, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well means a later getBroadcast with this id
        // builds a fresh one.
        pendingIntent.cancel();
    }
    private Map<Integer,String> notificationDoneMap = new HashMap<>();


    private void setupNotifications(MyPlan.Data data) {
        // Scheduling is skipped entirely when MyApp.getStatusDefaultTrue("notification") is false.
        if(MyApp.getStatusDefaultTrue("notification")){
            try{
                if(data.getRevision_status().getReminders().size() > 0){
                    for (int i = 0; i < data.getRevision_status().getReminders().size(); i++) {
                        Calendar reminderTime = Calendar.getInstance();
                        reminderTime.setTimeInMillis(data.getRevision_status().getReminders().get(i).getMili());
                        // Zeroing the seconds leaves the milliseconds, so the id can match the one
                        // deleteAtPos computes. A reminder at 125,500 ms becomes 120,500 ms, which
                        // gives notifId 120.
                        reminderTime.set(Calendar.SECOND,0);
                        String text = "Good day!\n"
                                + "You have this revision today for\n"
                                + data.getSub_topic_name()
                                + " ("+topic+")"+" \n"
                                + "Start your revision now.";
                        long currTime = System.currentTimeMillis();
                        // Seconds since the epoch cast to int. Two reminders in the same minute
                        // share an id, and the later setReminder replaces the earlier alarm.
                        int notifId = (int) (reminderTime.getTimeInMillis()/1000);
                        // Past reminders stay in the plan but get no alarm. The test uses the
                        // unrounded time.
                        if(data.getRevision_status().getReminders().get(i).getMili() >= currTime) {
                            setReminder(this, reminderTime, notifId, data.getId(), text);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the list and buttons, then shows the saved reminder labels. A missing topic or
     * reminder list ends the try silently, which leaves the list without an adapter and topic
     * unchanged.
     */
    private void setupViews() {
        txt_default = findViewById(R.id.txt_default);
        rv_reminders = findViewById(R.id.rv_reminders);
        rv_reminders.setLayoutManager(new LinearLayoutManager(this));
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.txt_add_reminders);
        txt_default.setText("Default notification is already has been set on time "+MyApp.getSharedPrefString("receiveNotification"));
        try{
            topic = data.getTopic().getTopic();
            // The adapter is attached only when there is at least one reminder, so an empty plan
            // shows an empty view.
            if(data.getRevision_status().getReminders().size() > 0){
                List<String> reminderList = new ArrayList<>();
                for (int i = 0; i < data.getRevision_status().getReminders().size(); i++) {
                    reminderList.add(data.getRevision_status().getReminders().get(i).getTime());
                }
                RemindersAdapter adapter = new RemindersAdapter(this,reminderList);
                rv_reminders.setAdapter(adapter);
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // requestCode is not checked because add and delete both use code 2. A false or missing
        // status leaves the old plan and list in place.
        if(response.optBoolean("status")){
            // The server's saved plan replaces the local copy, so the next add or delete starts
            // from its reminders.
            data = new Gson().fromJson(response.optJSONObject("data").toString(),MyPlan.Data.class);
            List<String> reminderList = new ArrayList<>();
            for (int i = 0; i < data.getRevision_status().getReminders().size(); i++) {
                reminderList.add(data.getRevision_status().getReminders().get(i).getTime());
            }
            Log.d("reminderListSize", ""+reminderList.size());
            RemindersAdapter adapter = new RemindersAdapter(this,reminderList);
            rv_reminders.setAdapter(adapter);
            // Re-arms alarms for every future reminder. setReminder cancels any alarm with the
            // same id first, so calling this again does not stack duplicates.
            setupNotifications(this.data);
        }
    }
    /**
     * Converts a 24-hour time to a 12-hour label: hour 0 becomes 12 AM, 12 stays 12 PM, and (13,
     * 5) gives "1:05 PM". Minutes below 10 get a leading zero; hours do not.
     */
    private String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        return new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
    }

    /**
     * Cancels any alarm with this id, enables AlarmReceiver and arms an exact wake-up alarm. Its
     * broadcast carries the message, the notification id and the plan id.
     */
    public void setReminder(Context context, Calendar calendar,  int notifId, int planId, String textMessage) {
        // Must come before enabling, because cancelReminder disables the receiver; calling it
        // afterwards would switch the receiver back off.
        cancelReminder(context, notifId);

        // Enable a receiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("message", textMessage);
                alarmIntent.putExtra("notifId", notifId);
                alarmIntent.putExtra("planId", planId);
        // FLAG_UPDATE_CURRENT puts in the new extras when a PendingIntent with this id already
        // exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifId, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {
    }

    @Override
    public void onErrorReceived(String error) {
    }

    @Override
    public void onTimeOutRetry(int requestCode) {
    }

    /**
     * Removes the reminder at position from a copy of the plan's list, cancels its alarm and posts
     * the remaining reminders with request code 2. The field data changes only when the server's
     * reply is applied.
     */
    public void deleteAtPos(int position) {
        try {
            JSONObject object = new JSONObject();
            object.put("status",data.getRevision_status().getStatus());
            object.put("beforeStart",data.getRevision_status().getBeforeStart());
            try{
                object.put("note",data.getRevision_status().getNote());
            } catch (Exception e){
                object.put("note","");
            }
            JSONArray reminders = new JSONArray();
            JSONArray value = new JSONArray();
            List<MyPlan.StatusValue> values = data.getRevision_status().getValue();
            try {
                List<MyPlan.Reminder> reminderList = new ArrayList<>();
                try {
                     // Copying keeps the plan's own list untouched until the server answers.
                     reminderList = new ArrayList<>(data.getRevision_status().getReminders());
                    // Rebuilds the id that setupNotifications used by flooring to whole minutes
                    // and converting to seconds: 125,500 ms gives 2 minutes and id 120.
                    cancelReminder(this, (int) (reminderList.get(position).getMili() / 60000 * 60));
                    reminderList.remove(position);
                    reminderList.size();
                } catch (Exception e){
                    reminderList = new ArrayList<>();
                    e.printStackTrace();
                }
                for (int i = 0; i < reminderList.size(); i++) {
                    JSONObject rem = new JSONObject();
                    rem.put("time",reminderList.get(i).getTime());
                    rem.put("milli",reminderList.get(i).getMili());
                    reminders.put(rem);
                }
                object.put("reminders",reminders);
            } catch (Exception e){
                e.printStackTrace();
            }
            for (int i = 0; i < values.size(); i++) {
                JSONObject val = new JSONObject();
                val.put("milli",values.get(i).getMilli());
                val.put("status",values.get(i).getStatus());
                value.put(val);
            }
            object.put("value",value);
            RequestParams params = new RequestParams();
            params.put("plan_id", data.getId());
            params.put("topic_id", data.getTopic_id());
            params.put("sub_topic_name", data.getSub_topic_name());
            params.put("strategy_type", data.getStrategy_type());
            params.put("revision_type", data.getRevision_type());
            params.put("revision_status", object);
            params.put("start_date_time", data.getStart_date_time());
            params.put("end_date_time", data.getEnd_date_time());
            postCallAuth(this, "https://learning-api.example/public/api/S1/update-plan", params, "Deleting...", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}

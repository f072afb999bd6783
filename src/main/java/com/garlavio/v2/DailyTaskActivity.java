/*
 * Lists the user's daily tasks and lets them add or edit one through a dialog, sending each change
 * to the server. setupViews fills taskList with the stored plans whose strategy type is
 * "DailyTask". The add dialog leads to createPlan, which stores the new plan locally and posts it
 * with action code 2. The edit dialog leads to saveEditedTask, which posts with code 3. The
 * timeToPlay and taskName fields carry the dialog's chosen time and name into those methods, and
 * replies return through onJsonObjectResponseReceived, keyed by those codes.
 */
package com.garlavio.v2;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.DailyTaskAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    /**
     * Rows shown by the adapter: the stored daily tasks first, then any added in this session, so
     * a position from the adapter indexes this list.
     */
    private List<MyPlan.Data> taskList = new ArrayList<>();

    private DailyTaskAdapter dailyTaskAdapter;

    private RecyclerView rv_tasks;
    /**
     * Notification time in "hh:mm AM/PM" form that is sent with a plan; reset from shared
     * preferences or from the edited task each time a dialog opens, then overwritten by whichever
     * time picker fires.
     */
    private String timeToPlay = "09:00 AM";

    /**
     * Shared by both time pickers: it starts at the current time and keeps the last hour and
     * minute picked, so the next picker opens at that value.
     */
    final Calendar calendar = Calendar.getInstance();

    /**
     * Name typed in the last confirmed dialog; createPlan reads it after the add dialog's OK
     * handler sets it.
     */
    private String taskName = "";

    private List<String> DailyTasks() {

        List<String> tasks = new ArrayList<>();

        return tasks;
    }

    /**
     * Shows the add dialog. It is not cancelable, so only its two buttons close it, and OK closes
     * it only when a name was entered.
     */
    private void addNewDailyTask() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_task);
        AutoCompleteTextView edit_topic;
        edit_topic = dialog.findViewById(R.id.edt_topic);
        edit_topic.setAdapter(new ArrayAdapter<>(this, R.layout.exams_spinner, R.id.item, DailyTasks()));
        edit_topic.setThreshold(1);
        Button okButton = dialog.findViewById(R.id.btn_ok);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        TextView txt_notif_time = dialog.findViewById(R.id.txt_notif_time);

        txt_notif_time.setText(MyApp.getSharedPrefString("receiveNotification"));
        // Starts from the stored default notification time, which onCreate makes sure is set, so a
        // task saved without opening the picker still gets a time.
        timeToPlay = MyApp.getSharedPrefString("receiveNotification");
        txt_notif_time.setOnClickListener(view -> showNewTaskTimePicker(txt_notif_time, view));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taskName = edit_topic.getText().toString();
                if (taskName.isEmpty()) {
                    MyApp.popMessage("Alert!", "Please enter task name", DailyTaskActivity.this);
                } else {
                    dialog.dismiss();
                    // createPlan runs after the dialog is gone and reads the taskName set just
                    // above.
                    createPlan();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds a new daily task, or shows a subscription prompt instead. When allowed, it builds the
     * plan, puts it at the front of the stored plan list, appends it to the visible rows, writes
     * the stored list back and then posts it; the reply arrives as action code 2.
     */
    private void createPlan() {

        // Blocks when the user has neither the subscribed nor the free-subscription flag and at
        // least one plan is already stored; with an empty stored list, any user may add a task.
        if (!MyApp.getStatus("isSubscribed") && MyApp.getApplication().readMyPlan().size() >= 1
                && !MyApp.getStatus("isSubscribedFree") && MyApp.getApplication().readMyPlan().size() >= 1) {
            // Get Subscription opens SubscriptionActivity through openSubscription; Cancel only
            // dismisses the prompt.
            new AlertDialog.Builder(this)
                    .setTitle("Subscription Required")
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setMessage("Oh, Snap! Advanced feature requires subscription. \n" +
                            "No issues, you are in luck today! ")

                    .setPositiveButton("Get Subscription", (di, which) -> {
                        openSubscription(di, which);
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {

            MyPlan.Data data = new MyPlan().new Data();
            // Start and end are both set to the current moment in "yyyy-MM-dd HH:mm:ss" form.
            data.setEnd_date_time(MyApp.getDate(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
            data.setStart_date_time(MyApp.getDate(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
            data.setStrategy_type("DailyTask");
            data.setRevision_type("Daily");
            data.setSub_topic_name(taskName);
            data.setTopic_id(392475);
            SingleInstance.getInstance().setCurrentPlan(data);

            List<MyPlan.Data> list = MyApp.getApplication().readMyPlan();
            // Index 0 places the new plan first in the stored list, while taskList.add below puts
            // it last on screen.
            list.add(0, data);

            RequestParams params = new RequestParams();
            JSONObject revisionStatusJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The posted revision status has status and beforeStart "Not Completed", the chosen
            // notification time, and a one-element value array with milli 0.
            try {
                revisionStatusJson.put("status", "Not Completed");
                revisionStatusJson.put("beforeStart", "Not Completed");
                revisionStatusJson.put("notificationTime", timeToPlay);
                JSONObject value = new JSONObject();
                value.put("milli", 0);
                value.put("status", "Not Completed");
                jsonArray.put(value);
                revisionStatusJson.put("value", jsonArray);
            } catch (JSONException e) {
                // On a JSON error the stack trace is printed, and the request is still sent with
                // whatever fields were already put.
                e.printStackTrace();
            }
            params.put("topic_id", data.getTopic_id());
            params.put("sub_topic_name", data.getSub_topic_name());
            params.put("strategy_type", data.getStrategy_type());
            params.put("revision_type", data.getRevision_type());
            params.put("revision_status", revisionStatusJson);
            params.put("start_date_time", data.getStart_date_time());
            params.put("end_date_time", data.getEnd_date_time());

            // here we set values in revision status
            MyPlan.RevisionStatus revisionStatus = new MyPlan().new RevisionStatus();
            revisionStatus.setStatus("Not Completed");
            revisionStatus.setBeforeStart("Not Completed");
            List<MyPlan.StatusValue> statusValueList = new ArrayList<>();
            MyPlan.StatusValue statusValue = new MyPlan().new StatusValue();
            statusValue.setStatus(timeToPlay);
            statusValue.setMilli(0L);
            statusValueList.add(statusValue);
            revisionStatus.setValue(statusValueList);

            revisionStatus.setNotificationTime(timeToPlay);
            data.setRevision_status(revisionStatus);
            taskList.add(data);
            dailyTaskAdapter.notifyDataSetChanged();

            // Local storage is written before the request is sent, so the task stays stored
            // whatever the server answers.
            MyApp.getApplication().writeMyPlan(list);

            String url = "https://learninghub.example/public/api/S1/add-plan";

            // Action code 2 routes the reply to the add branch of onJsonObjectResponseReceived.
            postCallAuth(DailyTaskActivity.this, url, params, "", 2);
        }
    }

    /**
     * Registers click handling for the add and back controls, attaches the list, and loads daily
     * tasks from the stored plans.
     */
    private void setupViews() {
        setTouchNClick(R.id.txt_add_task);
        setTouchNClick(R.id.btn_back);
        rv_tasks = findViewById(R.id.rv_tasks);
        rv_tasks.setLayoutManager(new LinearLayoutManager(this));
        dailyTaskAdapter = new DailyTaskAdapter(this, taskList);
        rv_tasks.setAdapter(dailyTaskAdapter);

        List<MyPlan.Data> list = MyApp.getApplication().readMyPlan();

        for (int i = 0; i < list.size(); i++) {
            // Only plans whose strategy type equals "DailyTask" are shown; other stored plans stay
            // out of taskList.
            if (list.get(i).getStrategy_type().equals("DailyTask")) {
                taskList.add(list.get(i));
            }
        }

        dailyTaskAdapter = new DailyTaskAdapter(this, taskList);
        rv_tasks.setAdapter(dailyTaskAdapter);
    }

    /**
     * Opens the same dialog layout used for adding, retitled and prefilled from the task at this
     * position in taskList, with that task's stored notification time as the starting time.
     */
    public void editDailyTask(int position) {

        MyPlan.Data data = taskList.get(position);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_task);
        AutoCompleteTextView edit_topic;
        edit_topic = dialog.findViewById(R.id.edt_topic);
        edit_topic.setText(taskList.get(position).getSub_topic_name());
        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setText("Update");
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        TextView txt_notif_time = dialog.findViewById(R.id.txt_notif_time);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        txt_title.setText("Update Daily Task");


        txt_notif_time.setText(data.getRevision_status().getNotificationTime());
        // Seeding timeToPlay here means an update made without opening the picker keeps the task's
        // existing notification time.
        timeToPlay = data.getRevision_status().getNotificationTime();
        txt_notif_time.setOnClickListener(view -> showEditTaskTimePicker(txt_notif_time, view));

        okButton.setOnClickListener(view -> saveEditedTask(edit_topic, dialog, position, view));
        cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Converts the picked 24-hour time to 12-hour text and stores it both in timeToPlay and in the
     * dialog's label. For example, 0:05 becomes "12:05 AM", 12:30 becomes "12:30 PM" and 13:07
     * becomes "01:07 PM".
     */
    public void onNewTaskTimeSet(TextView textView, TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Hours 0 and 12 both map to 12, since their remainder is 0.
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        String part = hourOfDay < 12 ? "AM" : "PM";
        timeToPlay = String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + part;
        textView.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + part);
    }

    public void showNewTaskTimePicker(TextView timeToTextView, View view) {

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog;
        // The last argument requests a 24-hour picker, while the label it fills uses 12-hour text.
        timePickerDialog = new TimePickerDialog(DailyTaskActivity.this, (picker, hourOfDay, pickedMinute) -> onNewTaskTimeSet(timeToTextView, picker, hourOfDay, pickedMinute), hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    public void openSubscription(DialogInterface di, int which) {
        startActivity(new Intent(DailyTaskActivity.this, SubscriptionActivity.class));
    }

    public void onEditTaskTimeSet(TextView textView, TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        String part = hourOfDay < 12 ? "AM" : "PM";
        timeToPlay = String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + part;
        textView.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + part);
    }

    public void showEditTaskTimePicker(TextView timeToTextView, View view) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(DailyTaskActivity.this, (picker, hourOfDay, pickedMinute) -> onEditTaskTimeSet(timeToTextView, picker, hourOfDay, pickedMinute), hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Validates the name, then updates the row at this position in the adapter's data and posts
     * the edit with the task's plan id; the reply arrives as action code 3.
     */
    public void saveEditedTask(AutoCompleteTextView editText, Dialog dialog, int position, View view) {

        taskName = editText.getText().toString();
        if (taskName.isEmpty()) {
            MyApp.popMessage("Alert!", "Please enter task name", DailyTaskActivity.this);
        } else {
            dialog.dismiss();
            RequestParams params = new RequestParams();
            JSONObject revisionStatusJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                revisionStatusJson.put("status", "Not Completed");
                revisionStatusJson.put("beforeStart", "Not Completed");
                revisionStatusJson.put("notificationTime", timeToPlay);
                JSONObject value = new JSONObject();
                value.put("milli", 0);
                value.put("status", "Not Completed");
                jsonArray.put(value);
                revisionStatusJson.put("value", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter row changes before the request is sent; its notification time becomes
            // the current timeToPlay.
            dailyTaskAdapter.data.get(position).setSub_topic_name(editText.getText().toString());
            dailyTaskAdapter.data.get(position).getRevision_status().setNotificationTime(timeToPlay);
            // plan_id identifies which server plan to update; the type and date fields are sent
            // unchanged from the stored task.
            params.put("plan_id", taskList.get(position).getId());
            params.put("topic_id", taskList.get(position).getTopic_id());
            params.put("sub_topic_name", editText.getText().toString());
            params.put("strategy_type", taskList.get(position).getStrategy_type());
            params.put("revision_type", taskList.get(position).getRevision_type());
            params.put("revision_status", revisionStatusJson);
            params.put("start_date_time", taskList.get(position).getStart_date_time());
            params.put("end_date_time", taskList.get(position).getEnd_date_time());

            String url = "https://learninghub.example/public/api/S1/update-plan";

            postCallAuth(DailyTaskActivity.this, url, params, "Updating...", 3);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();

        } else if (v.getId() == R.id.txt_add_task) {
            addNewDailyTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        setResponseListener(this);
        setupViews();

        // An empty stored notification time is replaced with "09:00 AM", the default that the add
        // dialog reads.
        if (MyApp.getSharedPrefString("receiveNotification").isEmpty()) {
            MyApp.setSharedPrefString("receiveNotification", "09:00 AM");
        }

        timeToPlay = MyApp.getSharedPrefString("receiveNotification");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onErrorReceived(String errorMessage) {

    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jobjResponse, int actionCode) {
        // Code 2 is the reply to createPlan and code 3 the reply to saveEditedTask. A true
        // "status" shows a success message through popMessageFinish; anything else shows the
        // server's "message".
        if (actionCode == 2) {
            // optBoolean yields false when "status" is missing, so a reply without it is treated
            // as a failure.
            boolean status = jobjResponse.optBoolean("status");
            if (status) {
                if (MyApp.getApplication().readMyPlan().size() == 0) {
                    MyApp.popMessageFinish("Congratulations!", "Your task has been saved successfully.", DailyTaskActivity.this);

                } else {
                    MyApp.popMessageFinish("Congratulations!", "Your task has been saved successfully", DailyTaskActivity.this);

                }
            } else {
                MyApp.popMessage("Error", jobjResponse.optString("message"), DailyTaskActivity.this);
            }
        } else if (actionCode == 3) {
            boolean status = jobjResponse.optBoolean("status");
            if (status) {
                if (MyApp.getApplication().readMyPlan().size() == 0) {
                    MyApp.popMessageFinish("Done!", "Your task has been updated successfully.", DailyTaskActivity.this);

                } else {
                    MyApp.popMessageFinish("Done!", "Your task has been updated successfully", DailyTaskActivity.this);
                }
            } else {
                MyApp.popMessage("Error", jobjResponse.optString("message"), DailyTaskActivity.this);
            }
        }
    }


    @Override
    public void onJsonArrayResponseReceived(JSONArray jArrResponse, int actionCode) {
    }
}

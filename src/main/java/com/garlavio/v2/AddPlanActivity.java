/*
 * Runs the screen where a user builds one study plan: a subject from a spinner (new subjects can
 * be added through a dialog that posts to the server), a subtopic, which preparation options
 * apply, start and end dates, and one of three revision strategies. Each strategy checkbox checks
 * the form and, when it passes, builds a MyPlan.Data draft and hands it to SingleInstance. The OK
 * button reads that draft back, expands its revision gaps into a JSON status with timestamps and
 * posts it. Server replies come back to onJsonObjectResponseReceived by request code: 10 loads
 * topics, 1 adds a topic, 2 saves the plan. A date tap or strategy change clears anythingChecked,
 * and OK refuses to save while it is false.
 */
package com.garlavio.v2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;
import com.garlavio.v2.model.Topic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlanActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    /**
     * Picked dates in epoch milliseconds; 0 means "not chosen yet", and every validation step
     * tests for that value.
     */
    private long startDateMilli = 0, endDateMilli = 0;
    private CheckBox check_assist, check_add_own, check_no_revision;
    private TextView txt_comb1,txt_comb2,txt_comb3,txt_comb_all,start_date_time,end_date_time,txt_why_prepare,txt_rev_strategy;
    private Spinner spinner_topic;
    private EditText edt_subtopic;
    private Button btn_assist,btn_add_own,btn_no_revision;
    /**
     * Flags for the three "preparing for" options plus the select-all option; they pick the Assist
     * revision pattern, and comb1 starts selected to match an option shown as chosen.
     */
    private boolean comb1=true,comb2,comb3,comb_all;
    /**
     * Hold the picked dates between picker openings, so each picker reopens on the last chosen
     * day.
     */
    final Calendar startCalendar = Calendar.getInstance();
    final Calendar endCalendar = Calendar.getInstance();
    /**
     * Dates in the "yyyy-MM-dd hh:mm:ss" form sent to the server; empty until a date is picked.
     */
    private String endDateString="",startDateString="";

    /**
     * The draft plan from the last strategy checkbox that passed its checks; getTopicId writes
     * into it, so it must be assigned before that call.
     */
    private MyPlan.Data myPlan;
    /**
     * Gate for the OK button: true only after the Assist or No Revision checks pass, or after
     * AddOwnActivity returns RESULT_OK; any strategy change, date tap, back or cancel sets it
     * false.
     */
    private boolean anythingChecked;

    /**
     * Start-date picker callback: stores the day at 01:00 and refreshes both the server string and
     * the shown text.
     */
    DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DATE, dayOfMonth);
            // Start is fixed at 01:00 and end at 09:00, so a plan starting and ending on the same
            // day still has start <= end and passes the check in endDate.
            startCalendar.set(Calendar.HOUR_OF_DAY, 1);
            startDateMilli=startCalendar.getTimeInMillis();
            startDateString=MyApp.getDate(startCalendar,"yyyy-MM-dd hh:mm:ss");
            // Shows the date with the user's stored "dateFormat" preference, or "MMM dd, yyyy
            // hh:mm" when that preference is empty.
            start_date_time.setText(MyApp.getDate(startCalendar,MyApp.getSharedPrefString("dateFormat").isEmpty()?"MMM dd, yyyy hh:mm":MyApp.getSharedPrefString("dateFormat")));
        }
    };

    /**
     * End-date picker callback: accepts the day only if it is not before the start; otherwise it
     * clears the end and reopens the picker.
     */
    DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DATE, dayOfMonth);
            endCalendar.set(Calendar.HOUR_OF_DAY, 9);
            endDateMilli = endCalendar.getTimeInMillis();
            // With no start picked, startDateMilli is 0, so any end date passes here; the Assist
            // check still asks for a start date.
            if(startDateMilli<=endDateMilli) {
                endDateString=MyApp.getDate(endCalendar,"yyyy-MM-dd hh:mm:ss");
                end_date_time.setText(MyApp.getDate(endCalendar,MyApp.getSharedPrefString("dateFormat").isEmpty()?"MMM dd, yyyy hh:mm":MyApp.getSharedPrefString("dateFormat")));
            }
            else {
                // Resetting to 0 marks the end as unset so the strategy checks and OK reject it;
                // endDateString and the shown text keep their earlier value.
                endDateMilli = 0;
                // Reopens the same picker on the rejected date, so the user can choose again
                // straight away, and shows the alert above it.
                new DatePickerDialog(AddPlanActivity.this, this, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
                MyApp.popMessage("Alert!","Date selection is not valid, End date must be equal or greater than start date",AddPlanActivity.this);
            }
        }
    };

    /**
     * Builds the views and then asks the server for this user's topics (request code 10), which
     * replace the locally stored list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plan);
        // Registers this activity for the network callbacks before the first request, so the topic
        // reply reaches onJsonObjectResponseReceived.
        super.setResponseListener(this);
        setupViews();
        try {
            // Empty progress text and request code 10; the reply rebuilds the spinner from the
            // server's topics.
            postCallAuth(this, "https://api.planner-service.example/public/api/S1/get-topic", new RequestParams(), "", 10);
        }catch (Exception e){
            // Any exception while sending is treated as an expired session: the user can log in
            // again or leave this screen.
            new AlertDialog.Builder(this)
                    .setTitle("Error!")
                    .setMessage("Your session has been expired please login again.\nThank You!")
                    .setPositiveButton("Login Again!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the logged-in flag first, so the login screen does not skip
                            // straight back in; finishAffinity closes this task's activities below
                            // it.
                            MyApp.setStatus("isLoginApp",false);
                            startActivity(new Intent(AddPlanActivity.this,LoginActivity.class));
                            finishAffinity();
                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds views, wires click routing, fills the subject spinner from stored topics and attaches
     * the three strategy checkbox listeners.
     */
    private void setupViews() {
        check_assist = findViewById(R.id.check_assist);
        txt_comb1 = findViewById(R.id.txt_comb1);
        txt_comb2 = findViewById(R.id.txt_comb2);
        txt_comb3 = findViewById(R.id.txt_comb3);
        txt_comb_all = findViewById(R.id.txt_comb_all);
        check_no_revision = findViewById(R.id.check_no_revision);
        check_add_own = findViewById(R.id.check_add_own);
        spinner_topic = findViewById(R.id.spinner_topic);
        txt_rev_strategy = findViewById(R.id.txt_rev_strategy);
        end_date_time= findViewById(R.id.end_date_time);
        start_date_time= findViewById(R.id.start_date_time);
        edt_subtopic= findViewById(R.id.edt_subtopic);
        btn_assist= findViewById(R.id.btn_assist);
        btn_add_own= findViewById(R.id.btn_add_own);
        btn_no_revision= findViewById(R.id.btn_no_revision);
        txt_why_prepare= findViewById(R.id.txt_why_prepare);

        // Underlines the label through HTML; it is a tappable tips link handled in onClick.
        txt_why_prepare.setText(Html.fromHtml("<u>What are you going to prepare</u>"));

        // Sends these views' clicks to onClick, which branches on the view id or instance.
        setTouchNClick(R.id.txt_comb_all);
        setTouchNClick(R.id.txt_comb2);
        setTouchNClick(R.id.txt_comb1);
        setTouchNClick(R.id.txt_comb3);
        setTouchNClick(R.id.chk_own);
        setTouchNClick(R.id.chk_assist);
        setTouchNClick(R.id.chk_no_revision);
        setTouchNClick(R.id.end_date_time);
        setTouchNClick(R.id.txt_rev_strategy);
        setTouchNClick(R.id.btn_assist);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.start_date_time);
        setTouchNClick(R.id.btn_add_own);
        setTouchNClick(R.id.btn_no_revision);
        setTouchNClick(R.id.btn_cancel);
        setTouchNClick(R.id.btn_ok);

        // The last spinner entry is the "+ Add New Subject" sentinel; choosing it opens the
        // add-topic dialog instead of selecting a subject.
        spinner_topic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the list field when the event fires, so it still finds the sentinel after
                // the topic reply swaps in a new list.
                if(i == list.size()-1){
                    addTopicNew();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner contents: index 0 is the "Select Subject" prompt, then one entry per stored
        // topic name, then the add sentinel. With 3 stored topics the list has 5 entries and the
        // sentinel sits at index 4.
        list = new ArrayList<>();
        list.add("Select Subject");
        List<Topic.Data> data = MyApp.getApplication().readTopics();
        for (int i=0; i<data.size(); i++){
            list.add(data.get(i).getTopic());
        }
        list.add("+ Add New Subject");
        // The adapter wraps this same list, so inserting into list and calling
        // notifyDataSetChanged updates the spinner.
        dataAdapter = new ArrayAdapter(AddPlanActivity.this, R.layout.item_spinner_topics, list);
        spinner_topic.setAdapter(dataAdapter);

        // Assist strategy: checks every field and then builds a draft whose revision gaps depend
        // on the chosen options and on the plan's length.
        check_assist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Cleared first, so unchecking, or being unchecked by a sibling checkbox, always
                // leaves OK blocked.
                anythingChecked=false;
                if (!isChecked) return;
                // Keeps the three strategies mutually exclusive; unchecking a sibling runs its
                // listener, which only clears anythingChecked and returns.
                check_add_own.setChecked(false);
                check_no_revision.setChecked(false);
                anythingChecked=false;
                // Both the prompt entry and the sentinel count as "no subject"; each failed check
                // also unchecks this box so the user can tick it again.
                if(spinner_topic.getSelectedItem().toString().equals("Select Subject") || spinner_topic.getSelectedItem().toString().equals("+ Add New Subject")) {
                    MyApp.showMassage(getContext(), "Select Subject");
                    check_assist.setChecked(false);
                    return;
                }
                if (edt_subtopic.getText().toString().isEmpty()) {
                    MyApp.showMassage(getContext(), "Enter subtopic");
                    check_assist.setChecked(false);
                    return;
                }
                // Assist needs at least one preparing option, since the pattern chosen below
                // depends on them.
                if (!(comb1)&&!(comb2)&&!(comb3)) {
                    MyApp.showMassage(getContext(), "Select preparing for");
                    check_assist.setChecked(false);
                    return;
                }
                if (startDateMilli == 0) {
                    MyApp.showMassage(getContext(),"Select start date");
                    check_assist.setChecked(false);
                    return;
                }
                // Also rejects an empty start string, because both dates are copied into the draft
                // below.
                if (endDateMilli == 0 || startDateString.isEmpty()) {
                    MyApp.showMassage(getContext(),"Select end date");
                    check_assist.setChecked(false);
                    return;
                }
                // Only reached when every check passed; this is what lets OK go ahead for Assist.
                anythingChecked = true;
                // MyPlan.Data is an inner class, so a MyPlan instance is created only to build it.
                myPlan = new MyPlan().new Data();
                myPlan.setEnd_date_time(endDateString);
                myPlan.setStart_date_time(startDateString);
                myPlan.setStrategy_type("Assist");
                // Revision gaps in days after the end date; plans spanning 4+ days get the longer pattern
                String revisionDays="1-1-5-1-12-1-20-1";
                // Span between the 01:00 start and the 09:00 end. Example: start on day 1 and end
                // on day 4 gives 3 days 8 hours = 288,000,000 ms, below the 4-day mark of
                // 345,600,000 ms, so the short pattern is used.
                long planSpan=endDateMilli-startDateMilli;
                // Branches are tested from most options to fewest, so all three selected matches
                // the first branch and never a two-option one.
                if(comb3&&comb2&&comb1){
                    // 1000*60*60*24*4 is evaluated in int and fits (345,600,000), then is compared
                    // with the long span.
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="1-1-5-1-12-1-20-1";
                    else
                        revisionDays="1-5-12-20";
                }else if(comb1&&comb2){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="1-1-7-1-18-1-25-1";
                    else
                        revisionDays="1-7-18-25";
                }else if(comb2&&comb3){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="3-1-10-1-17-1";
                    else
                        revisionDays="3-10-17";
                }else if(comb3&&comb1){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="2-1-8-1-16-1";
                    else
                        revisionDays="2-8-16";
                }else if(comb1){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="1-1-7-1-15-1-30-1";
                    else
                        revisionDays="1-7-15-30";
                }else if(comb2){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="3-1-8-1-15-1";
                    else
                        revisionDays="3-8-15";
                }else if(comb3){
                    if(1000 * 60 * 60 * 24 * 4<=planSpan)
                        revisionDays="2-1-6-1-10-1";
                    else
                        revisionDays="2-6-10";
                }
                // Stored as a dash-separated list of day gaps; OK later splits it and adds each
                // gap cumulatively to the end date.
                myPlan.setRevision_type(revisionDays);
                myPlan.setSub_topic_name(edt_subtopic.getText().toString());
                // getTopicId also sets myPlan's topic object, which is why myPlan is assigned
                // above before this call.
                myPlan.setTopic_id(getTopicId(spinner_topic.getSelectedItem().toString()));
                // Publishes the draft where the OK handler, and AddOwnActivity, read it.
                SingleInstance.getInstance().setCurrentPlan(myPlan);

            }
        });
        // Own strategy: after the field checks it saves a draft with an empty revision type and
        // opens AddOwnActivity to define the revisions.
        check_add_own.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                anythingChecked=false;
                // anythingChecked is not set true here; it becomes true only when AddOwnActivity
                // returns RESULT_OK in onActivityResult.
                if (!isChecked) return;
                check_assist.setChecked(false);
                check_no_revision.setChecked(false);
                anythingChecked=false;
                // Unlike Assist, a failed check leaves this box ticked, and no preparing option is
                // needed.
                if(spinner_topic.getSelectedItem().toString().equals("Select Subject") || spinner_topic.getSelectedItem().toString().equals("+ Add New Subject")) {
                    MyApp.showMassage(getContext(), "Select Subject");
                    return;
                }
                if (edt_subtopic.getText().toString().isEmpty()) {
                    MyApp.showMassage(getContext(), "Enter Chapter");
                    return;
                }
                if (startDateMilli == 0) {
                    MyApp.showMassage(getContext(),"Select start date");
                    return;
                }
                if (endDateMilli == 0) {
                    MyApp.showMassage(getContext(),"Select end date");
                    return;
                }
                myPlan = new MyPlan().new Data();
                myPlan.setEnd_date_time(endDateString);
                myPlan.setStart_date_time(startDateString);
                myPlan.setStrategy_type("Own");
                // Empty revision type for the Own draft.
                myPlan.setRevision_type("");
                myPlan.setSub_topic_name(edt_subtopic.getText().toString());
                myPlan.setTopic_id(getTopicId(spinner_topic.getSelectedItem().toString()));
                SingleInstance.getInstance().setCurrentPlan(myPlan);
                // Passes the shown end date text and the end millis as a string; request code 1 is
                // matched in onActivityResult.
                startActivityForResult(new Intent(getContext(),AddOwnActivity.class).putExtra("endDate",end_date_time.getText().toString()).putExtra("milli",endDateMilli+""),1);
            }
        });
        // No Revision strategy: after the field checks it builds a draft marked with revision type
        // "no".
        check_no_revision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                anythingChecked=false;
                if (!isChecked) return;
                check_assist.setChecked(false);
                check_add_own.setChecked(false);
                // A failed check returns with the box still ticked and anythingChecked false, so
                // OK shows "You missing something".
                if(spinner_topic.getSelectedItem().toString().equals("Select Subject") || spinner_topic.getSelectedItem().toString().equals("+ Add New Subject")) {
                    MyApp.showMassage(getContext(), "Select Subject");
                    return;
                }
                if (edt_subtopic.getText().toString().isEmpty()) {
                    MyApp.showMassage(getContext(), "Enter Chapter");
                    return;
                }
                if (startDateMilli == 0) {
                    MyApp.showMassage(getContext(),"Select start date");
                    return;
                }
                if (endDateMilli == 0) {
                    MyApp.showMassage(getContext(),"Select end date");
                    return;
                }
                // Set before the draft is built; the remaining steps do not fail on validation.
                anythingChecked=true;
                myPlan = new MyPlan().new Data();
                myPlan.setEnd_date_time(endDateString);
                myPlan.setStart_date_time(startDateString);
                myPlan.setStrategy_type("No Revision Required");
                // The literal "no" is matched in the OK handler to send one placeholder revision
                // entry with milli 0.
                myPlan.setRevision_type("no");
                myPlan.setSub_topic_name(edt_subtopic.getText().toString());
                myPlan.setTopic_id(getTopicId(spinner_topic.getSelectedItem().toString()));
                SingleInstance.getInstance().setCurrentPlan(myPlan);

            }
        });
    }

    /**
     * Context for the anonymous listeners, where this would refer to the listener.
     */
    private Context getContext() {
        return AddPlanActivity.this;
    }


    /**
     * Backing list and adapter for the subject spinner; both are replaced when the topic list is
     * reloaded from the server.
     */
    private List<String> list;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Opens a non-cancelable dialog for a new subject name and posts it with request code 1; the
     * reply adds it to storage and to the spinner.
     */
    private void addTopicNew() {
        final Dialog dialog = new Dialog(AddPlanActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through OK or Cancel, and Cancel resets the
        // spinner off the sentinel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_topic);
        final EditText edit_topic = dialog.findViewById(R.id.edt_topic_name);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_topic.getText().toString().isEmpty()) {
                    MyApp.showMassage(AddPlanActivity.this, "Enter topic name");
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("topic", edit_topic.getText().toString());
                // The dialog closes before the request goes out; a failed save shows an error
                // popup and the dialog is not reopened.
                dialog.dismiss();
                AddPlanActivity.this.postCallAuth(AddPlanActivity.this, "https://api.planner-service.example/public/api/S1/add-topic", params, "Adding topic...", 1);
            }
        });
        // Moves the spinner back to the "Select Subject" prompt so the sentinel does not stay
        // selected.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                spinner_topic.setSelection(0);
            }
        });
        dialog.show();
    }

    /**
     * Handles JSON replies by request code: 1 adds a topic, 2 finishes a plan save, 10 reloads
     * topics. Other codes are ignored.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int requestCode) {
        // Add-topic reply: on success the new topic is stored with the current user's id and
        // inserted into the spinner list.
        if(requestCode==1){
            if(jsonObject.optBoolean("status")){
                Topic.Data newTopic= new Topic().new Data();
                // Reads id and name from the reply's "data" object; optInt gives 0 if the id is
                // absent.
                newTopic.setId(jsonObject.optJSONObject("data").optInt("id"));
                newTopic.setTopic(jsonObject.optJSONObject("data").optString("topic"));
                newTopic.setUser_id(MyApp.getApplication().readUser().getId()+"");
                List<Topic.Data> topicsNew = MyApp.getApplication().readTopics();
                topicsNew.add(newTopic);
                MyApp.getApplication().writeTopics(topicsNew);
                // Inserted at size()-1, just before the sentinel, so "+ Add New Subject" stays
                // last. With [prompt, A, sentinel] the result is [prompt, A, New, sentinel].
                list.add(list.size()-1,newTopic.getTopic());
                dataAdapter.notifyDataSetChanged();
            }else{
                MyApp.popMessage("Error",jsonObject.optString("message"),this);
            }
        }else if(requestCode==2){
            // Plan-save reply: on success it shows a success message or the rating dialog, and
            // then stores savingPlans.
            if(jsonObject.optBoolean("status")){

                // ratingNumber 100 means the rate button was used, so only the success message
                // follows. Below 100 it counts saves: from 0, the first two saves move it to 1 and
                // 2, and the third sees 2, resets to 0 and shows the rating dialog.
                int number = MyApp.getSharedPrefInteger("ratingNumber");
                if (number == 100){
                    // The plan list is read here before writeMyPlan below, so a size of 0 marks
                    // the user's first plan and adds the calendar hint.
                    if (MyApp.getApplication().readMyPlan().size() == 0) {
                        MyApp.popMessageFinish("Congratulations!", "Your plan has been saved successfully.\nAn amazing thing just happened!!\nCheckout calendar page to see how I have planned your revisions.\n\nNote: Make sure your application is given special permissions to bypass battery saving to receive timely notifications. Ignore if already done.", this);

                    }else{
                        MyApp.popMessageFinish("Congratulations!","Your plan has been saved successfully.\n\nNote: Make sure your application is given special permissions to bypass battery saving to receive timely notifications. Ignore if already done.",this);
                    }
                }else {
                    // The rating dialog replaces the success popup on that save; its buttons close
                    // the activity themselves.
                    if (number>=2){
                        MyApp.setSharedPrefInteger("ratingNumber", 0);
                        rateAppDialog();
                    }else {
                        MyApp.setSharedPrefInteger("ratingNumber", number +1);
                        if (MyApp.getApplication().readMyPlan().size() == 0) {
                            MyApp.popMessageFinish("Congratulations!", "Your plan has been saved successfully.\nAn amazing thing just happened!!\nCheckout calendar page to see how I have planned your revisions.\n\nNote: Make sure your application is given special permissions to bypass battery saving to receive timely notifications. Ignore if already done.", this);

                        }else{
                            MyApp.popMessageFinish("Congratulations!","Your plan has been saved successfully.\n\nNote: Make sure your application is given special permissions to bypass battery saving to receive timely notifications. Ignore if already done.",this);
                        }
                    }
                }
                // Runs only on a successful reply, so the local plan list changes only after the
                // server has accepted the plan.
                MyApp.getApplication().writeMyPlan(savingPlans);
            }else{
                MyApp.popMessage("Error",jsonObject.optString("message"),this);
            }

        }else if(requestCode==10){
            // Topic reload reply: it is parsed with Gson into a Topic, and the stored topics are
            // replaced by the server list or cleared when status is false.
            topicList=new ArrayList<>();
            Gson gson = new Gson();
            Topic topic = gson.fromJson(jsonObject.toString(), Topic.class);
            if(topic.isStatus()) {
                topicList = topic.getData();
                MyApp.getApplication().writeTopics(topicList);
            }
            else{
                // A false status stores an empty list, so the spinner then holds only the prompt
                // and the sentinel.
                MyApp.getApplication().writeTopics(new ArrayList<>());
            }
            spinner_topic.invalidate();
            // Rebuilds the list in the same order as setupViews and sets a new adapter, so the
            // sentinel index used by the spinner listener stays correct.
            list = new ArrayList<>();
            list.add("Select Subject");
            List<Topic.Data> data = MyApp.getApplication().readTopics();
            for (int i=0; i<data.size(); i++){
                list.add(data.get(i).getTopic());
            }
            list.add("+ Add New Subject");
            dataAdapter = new ArrayAdapter(AddPlanActivity.this, R.layout.item_spinner_topics, list);
            spinner_topic.setAdapter(dataAdapter);
        }
    }

    /**
     * Array replies are not used by this screen.
     */
    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int requestCode) {

    }

    /**
     * Network errors are shown as a popup and leave the form as it is, so the user can retry.
     */
    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error", message, this);
    }

    /**
     * A timeout of any request gets the same popup, whatever the request code.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {
        MyApp.popMessage("Error", "Connection timeout error occurred, please try again later.", this);
    }

   /**
    * Holds the topics from the last reload reply.
    */
   private List<Topic.Data> topicList;
    /** The stored plans with the one being saved, written once the server has saved it. */
    private List<MyPlan.Data> savingPlans;
    /**
     * Looks up a topic id by name in stored topics; returns 0 when no name matches, which OK
     * rejects. A side effect sets myPlan's topic, so myPlan must not be null.
     */
    private int getTopicId(String topicName) {
        List<Topic.Data> list = MyApp.getApplication().readTopics();
        int id=0;
        for (int i=0; i<list.size(); i++){
            // With duplicate names the loop does not stop, so the last match sets both the id and
            // the topic.
            if(topicName.equals(list.get(i).getTopic())){
                id= list.get(i).getId();
                myPlan.setTopic(list.get(i));
            }
        }
        return id;
    }

    /**
     * Routes clicks registered in setupViews: back and cancel, the option toggles, both date
     * pickers, two tip popups and the OK save.
     */
    @Override
    public void onClick(View view) {
        // The parent's handling runs first, then this screen's branches.
        super.onClick(view);
        if (view.getId() == R.id.btn_back){
            anythingChecked=false;
            finish();
        }else if (view.getId() == R.id.txt_comb1) {
            // Each toggle flips its flag and swaps the box background to match; it does not change
            // comb_all or a draft already built.
            comb1=!comb1;
            if(comb1)
            txt_comb1.setBackgroundResource(R.drawable.preference_selected_box);
            else
                txt_comb1.setBackgroundResource(R.drawable.preference_un_selected_box);

        }else if(view.getId() == R.id.txt_comb2) {
            comb2=!comb2;
            if(comb2)
                txt_comb2.setBackgroundResource(R.drawable.preference_selected_box);
            else
                txt_comb2.setBackgroundResource(R.drawable.preference_un_selected_box);

        }else if(view.getId() == R.id.txt_comb3) {
            comb3=!comb3;
            if(comb3)
                txt_comb3.setBackgroundResource(R.drawable.preference_selected_box);
            else
                txt_comb3.setBackgroundResource(R.drawable.preference_un_selected_box);

        }else if(view.getId() == R.id.txt_comb_all) {

            // Select-all sets all three options to its own new state, so turning it off clears
            // every option even if some were on before.
            comb_all=!comb_all;
            if(comb_all){
                comb1=true;
                comb2=true;
                comb3=true;
                txt_comb_all.setBackgroundResource(R.drawable.preference_selected_box);
                txt_comb1.setBackgroundResource(R.drawable.preference_selected_box);
                txt_comb2.setBackgroundResource(R.drawable.preference_selected_box);
                txt_comb3.setBackgroundResource(R.drawable.preference_selected_box);
            }else{
                comb1=false;
                comb2=false;
                comb3=false;
                txt_comb_all.setBackgroundResource(R.drawable.preference_un_selected_box);
                txt_comb1.setBackgroundResource(R.drawable.preference_un_selected_box);
                txt_comb2.setBackgroundResource(R.drawable.preference_un_selected_box);
                txt_comb3.setBackgroundResource(R.drawable.preference_un_selected_box);
            }

        }else if(view == start_date_time) {
            // Changing a date unticks every strategy, whose listeners clear anythingChecked, so a
            // draft built with old dates can't be saved.
            check_no_revision.setChecked(false);
            check_assist.setChecked(false);
            check_add_own.setChecked(false);
            anythingChecked=false;
            // Opens at the last picked start date, or today on first use.
            android.app.DatePickerDialog datepickerdialog = new android.app.DatePickerDialog(AddPlanActivity.this, startDate, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            datepickerdialog.show();
        }else if(view == end_date_time) {
            check_no_revision.setChecked(false);
            check_assist.setChecked(false);
            check_add_own.setChecked(false);
            anythingChecked=false;
            android.app.DatePickerDialog datepickerdialog = new android.app.DatePickerDialog(AddPlanActivity.this, endDate, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
            datepickerdialog.show();
        }else if(view == txt_why_prepare) {
            MyApp.popMessage("Tips","Topics are the major subjects such as Physics, Chemistry etc. These topics can be added directly here which will also appear in your profile section. Alternatively  topics can also be added in the profile section itself.\nTo manage the topics easily (add/remove), kindly do it from profile section. Subtopics are the chapters inside the subject/topic which you can add and will appear in the tracking chart.",AddPlanActivity.this);
        }else if(view == txt_rev_strategy) {
            MyApp.popMessage("Tips","This section plans out your revision and you will be reminded at the time you choose in your Settings. It is recommended to choose  'Assist Me'  option as it is based on millions of data and student behaviour and will be most suited for you. However, if you have a plan in mind, adding your own will be a great choice. \nFor example, many times you may have other things or occupied so you can decide when to revise.",AddPlanActivity.this);
        }else if(view.getId()==R.id.btn_cancel){
            anythingChecked=false;
            finish();
        }else if(view.getId()==R.id.btn_ok){

            // Users with the "isSubscribed" flag, or with no stored plans, go to the else branch
            // and save freely. The others are checked again below.
            if (!MyApp.getStatus("isSubscribed") && MyApp.getApplication().readMyPlan().size() >= 1){
                // Without either subscription flag, a second plan is blocked and the user is
                // offered the subscription screen; with "isSubscribedFree" the save goes on.
                if (!MyApp.getStatus("isSubscribedFree") && MyApp.getApplication().readMyPlan().size() >= 1){
                    new AlertDialog.Builder(AddPlanActivity.this)
                            .setTitle("Subscription Required")
                            .setIcon(R.mipmap.ic_launcher_new_foreground)
                            .setMessage("Oh, Snap! Advanced feature requires subscription. \nNo issues, you are in luck today! ")
                            .setPositiveButton("Get Subscription", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivity(new Intent(AddPlanActivity.this, SubscriptionActivity.class));
                                }
                            })
                            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }else {
                    // Same save path as the else branch below: re-check the fields, read the
                    // draft, build the revision status and post it with request code 2.
                    if (anythingChecked) {
                        if(spinner_topic.getSelectedItem().toString().equals("Select Subject") || spinner_topic.getSelectedItem().toString().equals("+ Add New Subject")) {
                            MyApp.showMassage(AddPlanActivity.this, "Select Subject");
                            return;
                        }
                        if (edt_subtopic.getText().toString().isEmpty()) {
                            MyApp.showMassage(AddPlanActivity.this, "Enter chapter");
                            return;
                        }
                        if (startDateMilli == 0) {
                            MyApp.showMassage(AddPlanActivity.this, "Select start date");
                            return;
                        }
                        if (endDateMilli == 0) {
                            MyApp.showMassage(AddPlanActivity.this, "Select end date");
                            return;
                        }
                        // The draft comes from SingleInstance rather than the myPlan field.
                        MyPlan.Data myPlan = SingleInstance.getInstance().getCurrentPlan();
                        List<MyPlan.Data> data = MyApp.getApplication().readMyPlan();
                        // The new plan is put first in the list, but the list is only stored as
                        // savingPlans and written when the server confirms.
                        data.add(0, myPlan);
                        if (myPlan.getTopic_id() == 0) {
                            MyApp.popMessage("Alert!", "Please select your topic", this);
                            return;
                        }
                        if (myPlan.getSub_topic_name().isEmpty()) {
                            MyApp.popMessage("Alert!", "Please enter subtopic name", this);
                            return;
                        }
                        // Revision status JSON: overall "status" and "beforeStart" markers plus a
                        // "value" array with one entry per revision time.
                        JSONObject status = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        try {
                            status.put("status", "Not Completed");
                            status.put("beforeStart", "Not Completed");
                            // No Revision plans get one placeholder entry with milli 0, since they
                            // have no revision times.
                            if (myPlan.getRevision_type().equals("no")) {
                                JSONObject statusValue = new JSONObject();
                                statusValue.put("milli", 0);
                                statusValue.put("status", "Not Completed");
                                jsonArray.put(statusValue);
                            } else {
                                // Each gap is a day count added to the running time, starting from
                                // the end date. With "1-7-15-30" and end E the entries fall at
                                // E+1, E+8, E+23 and E+53 days.
                                String[] split = myPlan.getRevision_type().split("-");
                                long milli = endDateMilli;
                                for (int i = 0; i < split.length; i++) {
                                    // The day factor is an int (86,400,000) but is multiplied by a
                                    // long, so large gaps do not overflow.
                                    milli += (1000 * 60 * 60 * 24 * Long.parseLong(split[i]));
                                    JSONObject statusValue = new JSONObject();
                                    statusValue.put("milli", milli);
                                    statusValue.put("status", "Not Completed");
                                    jsonArray.put(statusValue);
                                }
                            }
                            status.put("value", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent with the draft's fields as they were when its strategy box was
                        // ticked; the revision status JSONObject goes in as one parameter.
                        RequestParams params = new RequestParams();
                        params.put("topic_id", myPlan.getTopic_id());
                        params.put("sub_topic_name", myPlan.getSub_topic_name());
                        params.put("strategy_type", myPlan.getStrategy_type());
                        params.put("revision_type", myPlan.getRevision_type());
                        params.put("revision_status", status);
                        params.put("start_date_time", myPlan.getStart_date_time());
                        params.put("end_date_time", myPlan.getEnd_date_time());
                        // Kept in a field because the list is written only in the reply handler
                        // for request code 2.
                        savingPlans = data;
                        postCallAuth(this, "https://api.planner-service.example/public/api/S1/add-plan", params, "Saving plan...", 2);

                    } else {
                        MyApp.popMessage("Alert!", "You missing something, please check your entries", this);
                    }
                }
            }else {
                // Same save steps as the subscribed branch above, for users who pass the first
                // check.
                if (anythingChecked) {
                    if (spinner_topic.getSelectedItem().toString().equals("Select Subject") || spinner_topic.getSelectedItem().toString().equals("+ Add New Subject")) {
                        MyApp.showMassage(AddPlanActivity.this, "Select Subject");
                        return;
                    }
                    if (edt_subtopic.getText().toString().isEmpty()) {
                        MyApp.showMassage(AddPlanActivity.this, "Enter chapter");
                        return;
                    }
                    if (startDateMilli == 0) {
                        MyApp.showMassage(AddPlanActivity.this, "Select start date");
                        return;
                    }
                    if (endDateMilli == 0) {
                        MyApp.showMassage(AddPlanActivity.this, "Select end date");
                        return;
                    }
                    // The draft from SingleInstance; the topic id and subtopic are checked again
                    // after the list has been read.
                    MyPlan.Data myPlan = SingleInstance.getInstance().getCurrentPlan();
                    List<MyPlan.Data> data = MyApp.getApplication().readMyPlan();
                    data.add(0, myPlan);
                    if (myPlan.getTopic_id() == 0) {
                        MyApp.popMessage("Alert!", "Please select your topic", this);
                        return;
                    }
                    if (myPlan.getSub_topic_name().isEmpty()) {
                        MyApp.popMessage("Alert!", "Please enter subtopic name", this);
                        return;
                    }
                    // Builds the same revision status JSON as the branch above; see the worked gap
                    // example there.
                    JSONObject status = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        status.put("status", "Not Completed");
                        status.put("beforeStart", "Not Completed");
                        if (myPlan.getRevision_type().equals("no")) {
                            JSONObject statusValue = new JSONObject();
                            statusValue.put("milli", 0);
                            statusValue.put("status", "Not Completed");
                            jsonArray.put(statusValue);
                        } else {
                            // Split on "-" and add each gap in days after the end date, as in the
                            // branch above.
                            String[] split = myPlan.getRevision_type().split("-");
                            long milli = endDateMilli;
                            for (int i = 0; i < split.length; i++) {
                                milli += (1000 * 60 * 60 * 24 * Long.parseLong(split[i]));
                                JSONObject statusValue = new JSONObject();
                                statusValue.put("milli", milli);
                                statusValue.put("status", "Not Completed");
                                jsonArray.put(statusValue);
                            }
                        }
                        status.put("value", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams();
                    params.put("topic_id", myPlan.getTopic_id());
                    params.put("sub_topic_name", myPlan.getSub_topic_name());
                    params.put("strategy_type", myPlan.getStrategy_type());
                    params.put("revision_type", myPlan.getRevision_type());
                    params.put("revision_status", status);
                    params.put("start_date_time", myPlan.getStart_date_time());
                    params.put("end_date_time", myPlan.getEnd_date_time());
                    // Written to storage only once the server reports success for request code 2.
                    savingPlans = data;
                    postCallAuth(this, "https://api.planner-service.example/public/api/S1/add-plan", params, "Saving plan...", 2);

                } else {
                    MyApp.popMessage("Alert!", "You missing something, please check your entries", this);
                }
            }
        }
    }

    /**
     * Handles the return from AddOwnActivity (request code 1): OK enables saving, while cancel
     * leaves anythingChecked false and explains why.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==RESULT_OK) {
                data.getStringExtra("result");
                // This is the only place the Own strategy sets anythingChecked, so OK works for
                // Own only after AddOwnActivity finishes with RESULT_OK.
                anythingChecked=true;
            }
            // Cancelling shows an alert; the Own box stays as it was and saving stays blocked.
            if(resultCode==RESULT_CANCELED) {
                MyApp.popMessage("Alert!","You didn't setup your own strategy. You can go for Assist me or create your own strategy properly",AddPlanActivity.this);
            }
        }
    }

    /**
     * Shows a non-cancelable rating prompt; rating opens the store page, records ratingNumber 100
     * and closes the screen, and tapping the title just closes it.
     */
    private void rateAppDialog() {
        final Dialog dialog = new Dialog(AddPlanActivity.this);
        // Transparent window background, so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_rate_app);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        txt_title.setText("Helpful isn't it?");
        TextView content = dialog.findViewById(R.id.content);
        content.setText(Html.fromHtml("You can also help us by giving a positive review in the app store. Also, you can mail us for any further suggestions to <a href=\"mailto:support@planner-service.example\">support@planner-service.example</a>"));
        // LinkMovementMethod makes the mail link in the HTML text tappable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Inter-word justification exists only from API 26 (Android O), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            content.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        Button btn_rate = dialog.findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                // 100 is the "already rated" mark; the plan-save handler then stops showing this
                // dialog.
                MyApp.setSharedPrefInteger("ratingNumber", 100);
                finish();
            }
        });
        // The title doubles as the close control, since the dialog can't be cancelled with back.
        txt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Any exception from show() is swallowed, so the dialog just doesn't appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }
}

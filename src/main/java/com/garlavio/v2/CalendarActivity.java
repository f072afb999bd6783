/*
 * Lists study plans on a horizontal day strip and shows the plans that fall on the chosen day, and
 * sends delete and update requests for them. Three scans apply the same day rules to the plans
 * stored in MyApp: setupTodayData for today, the calendar's event predicate for the per-day
 * markers, and the onDateSelected listener for a picked day. A plan is on a day if that day lies
 * in its start-to-end range, is one of its revision days counted from its end, or is today and
 * holds an overdue revision that is not Completed. The scans share showingData, showMap and
 * showMapEvent, and each one reassigns them before filling. Network results come back through
 * onJsonObjectResponseReceived by request code (1 delete by list position, 2 update, 3 reload all
 * plans, 4 delete by id), which rewrites the stored plans, refreshes the calendar and rebuilds
 * today's list.
 */
package com.garlavio.v2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.CalendarTopicsAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate registers this activity as the response listener, so every postCallAuth made from this
 * screen reports back to the callback methods below, told apart only by the request code passed
 * with each call.
 */
public class CalendarActivity extends CustomActivity implements CustomActivity.ResponseCallback{

    /**
     * White, read by the calendar builder for the selector, the selected text and every event
     * marker. It must be set before setupViews runs, or the builder receives 0.
     */
    private int textColorSelected;
    /**
     * Light grey, used for unselected text on the strip.
     */
    private int textColorNormal;
    /**
     * The app's yellow, used as the selected colour of the middle (day number) text.
     */
    private int textColorMiddle;
    private RecyclerView rv_list;
    private HorizontalCalendar horizontalCalendar;
    private TextView txt_title;
    /**
     * Replaced with a new adapter each time a scan finishes a plan. deletePlan, updatePlan and
     * response codes 1 and 2 index adapter.data by position, so positions always refer to the list
     * that was set last.
     */
    private CalendarTopicsAdapter adapter;

    /**
     * Captured once in onCreate and never advanced. Revision days at or before this moment count
     * as overdue, and most overdue checks also require the checked day to be this value's calendar
     * day.
     */
    private Calendar myDate;

    /**
     * The plans listed for the day being scanned. Each scan reassigns it and passes this same list
     * object into the adapter it builds.
     */
    private List<MyPlan.Data> showingData=new ArrayList<>();
    /**
     * Used as a set of plan ids already added to showingData; the value is always "". A plan that
     * matches the day through several of its dates is therefore listed only once.
     */
    private Map<Integer,String> showMap;
    /**
     * Used as a set of keys made by appending the checked day's eight-character ddMMyyyy string to
     * the plan id. For example, plan 12 gives "12" followed by those eight digits, so each plan
     * adds at most one marker per day.
     */
    private Map<String,String> showMapEvent=new HashMap<>();


    /**
     * Rebuilds the broadcast PendingIntent for AlarmReceiver with the given request code. Android
     * matches it to an earlier one only when the request code and intent match, and
     * FLAG_UPDATE_CURRENT returns the existing one if there is one. The alarm is cancelled and the
     * PendingIntent is cancelled too. An id with nothing scheduled just creates a fresh
     * PendingIntent and cancels it.
     */
    public static void cancelReminder(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }
    /**
     * Moves the strip to today and fills showingData with the stored plans that land on today,
     * using the same rules as the date listener. A new adapter is built around showingData as each
     * plan's branch finishes.
     */
    private void setupTodayData() {
        // Read once, so every plan is compared against the same year, month and day even if the
        // scan runs across midnight.
        Calendar today=Calendar.getInstance();
        showMapEvent=new HashMap<>();
        showingData=new ArrayList<>();
        showMap=new HashMap<>();
        showMapEvent=new HashMap<>();
        // Moves the strip to today, so the highlighted day matches the list this method builds.
        horizontalCalendar.goToday(true);

        // The full stored plan list; it is re-read on every scan, so changes written by the
        // response handlers show up on the next scan.
        List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
        for (int i = 0; i < plans.size(); i++) {
            if(plans.get(i).getStrategy_type().equals("DailyTask") || plans.get(i).getTopic()==null)
                continue; //Skip daily tasks and plans without a topic
            String end_date=plans.get(i).getEnd_date_time();
            String start_date = plans.get(i).getStart_date_time();
            // A single-moment plan, where start equals end. Its revision days are counted from
            // that moment, and every path in this branch ends in continue, so the ranged code
            // below never sees it.
            if(start_date.equals(end_date)){
                try{
                    // A start string that does not fit this pattern throws ParseException, and the
                    // plan is skipped.
                    java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                    long t1 = startDt.getTime();
                    long t2 = new Date().getTime();
                    java.util.Calendar calDate = java.util.Calendar.getInstance();
                    calDate.setTimeInMillis(startDt.getTime());
                    java.util.Calendar cl1 = java.util.Calendar.getInstance();
                    cl1.setTimeInMillis(startDt.getTime());
                    // A revision type of "no" means the plan has no revisions, so only the start
                    // day itself can match.
                    if(plans.get(i).getRevision_type().equals("no")){
                        if(cl1.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                            if(!showMap.containsKey(plans.get(i).getId())){
                                showMap.put(plans.get(i).getId(),"");
                                showingData.add(plans.get(i));
                            }
                        }
                    }
                    else{
                        // The revision type is a dash-separated list of day gaps that add up. For
                        // example, "1-3-7" from start day S gives revision days S+1, S+4 and S+11.
                        // A part that is not a number makes Long.parseLong throw.
                        String[] revisionDays=plans.get(i).getRevision_type().split("-");
                        cl1.setTimeInMillis(startDt.getTime());
                        // Only the hour and minute are cleared; seconds stay, and the year, month
                        // and day compared next are unchanged.
                        cl1.set(Calendar.HOUR_OF_DAY,0);cl1.set(Calendar.MINUTE,0);
                        if(cl1.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                            if(!showMap.containsKey(plans.get(i).getId())){
                                showMap.put(plans.get(i).getId(),"");
                                showingData.add(plans.get(i));
                            }
                        }
                        // Each gap moves t1 forward from the previous revision. The revision is
                        // listed if it lands today; otherwise it is listed as overdue when it is
                        // already past and not Completed.
                        for (int j = 0; j < revisionDays.length; j++) {
                            long days=Long.parseLong(revisionDays[j]);
                            // The arithmetic stays in long because days is a long. For example, a
                            // gap of 3 adds 3 × 86 400 000 = 259 200 000 ms.
                            t1+=days*24*60*60*1000;
                            cl1.setTimeInMillis(t1);
                            cl1.set(Calendar.HOUR_OF_DAY,0);cl1.set(Calendar.MINUTE,0);
                            if(cl1.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                                if(!showMap.containsKey(plans.get(i).getId())){
                                    showMap.put(plans.get(i).getId(),"");
                                    showingData.add(plans.get(i));
                                }
                            }else{
                                // Past means strictly earlier than myDate. Because the hour and
                                // minute were just cleared, this compares close to the start of
                                // that revision day.
                                if(cl1.getTimeInMillis()<myDate.getTimeInMillis()){
                                    try{
                                        // The j-th entry of the revision status list is taken as
                                        // the status of the j-th gap. A Completed revision or a
                                        // plan that is already listed is passed over.
                                        if(plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed") || showMap.containsKey(plans.get(i).getId())) continue; //already shown
                                        //Check whether this is completed or not
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }catch (Exception e){
                                        // If reading that status throws (for example, when the
                                        // list has fewer entries than gaps, or holds a null), the
                                        // plan is sent for deletion with request code 4. That
                                        // response then removes the plan from storage and rebuilds
                                        // the list.
                                        deletePlanWithId(plans.get(i).getId());
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    // The adapter gets today as its date. It is rebuilt here after each
                    // single-moment plan, so the list on screen grows plan by plan.
                    adapter = new CalendarTopicsAdapter(CalendarActivity.this, showingData,today);
                    rv_list.setAdapter(adapter);
                    continue;
                }catch (ParseException e){
                    e.printStackTrace();
                    continue;
                }
            }
            // A ranged plan. Both ends must parse; any other exception thrown while handling it is
            // caught by the empty catch at the end, which drops the rest of this plan.
            try {
                java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                java.util.Date endDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date);
                long t2 = new Date().getTime();
                long t1 = startDt.getTime();
                long dayDiff= t1-t2;
                java.util.Calendar calDate = java.util.Calendar.getInstance();
                calDate.setTimeInMillis(startDt.getTime());
                java.util.Calendar cl1 = java.util.Calendar.getInstance();
                // cl1 holds the end moment; the revision gaps below are counted from it, not from
                // the start.
                cl1.setTimeInMillis(endDt.getTime());

                java.util.Calendar cl2 = java.util.Calendar.getInstance();
                cl2.setTimeInMillis(dayDiff);

                if(plans.get(i).getRevision_type().equals("no")) {
                    long diff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                    // TimeUnit truncates toward zero, and the +1 counts the start day. For
                    // example, from 09:00 one day to 18:00 two days later is 57 hours, which is 2
                    // whole days, so 3 days are visited.
                    long dys = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
                    for (int g = 0; g < dys; g++) {
                        // Each step adds exactly 24 hours to the start moment; 24L keeps the
                        // product in long.
                        long dayTime = startDt.getTime() + ((g) * 24L * 60 * 60 * 1000);
                        cl2.setTimeInMillis(dayTime);
                        // Only the year, month and day of month are compared, so the time of day
                        // never affects a match.
                        if(cl2.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                            if(!showMap.containsKey(plans.get(i).getId())){
                                showMap.put(plans.get(i).getId(),"");
                                showingData.add(plans.get(i));
                            }
                        }
                    }
                }else{
                    // With revisions, every day of the range can still match, and the gaps are
                    // then counted from the end date.
                    String[] revisionDays=plans.get(i).getRevision_type().split("-");
                    //Show plan for start date and end date and others as per number
                    long ediff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                    long edys = TimeUnit.DAYS.convert(ediff, TimeUnit.MILLISECONDS) + 1;
                    for (int h = 0; h < edys; h++) {
                        long dayTime = startDt.getTime() + ((h) * 24L * 60 * 60 * 1000);
                        cl2.setTimeInMillis(dayTime);
                        // The first day of the range (h == 0) is always listed when it matches.
                        // Later days are listed only while the before-start revision is not
                        // Completed.
                        if(h>0){
                            //Update for before revision if not updated
                            try{
                                // Here continue moves on to the next day. If reading the
                                // before-start status throws, for example with no revision status
                                // stored, the catch below still lists the day, so the plan is
                                // treated as not completed.
                                if(plans.get(i).getRevision_status().getBeforeStart().equals("Completed")) continue; //already completed
                                //if already updated skip this one
                                if(cl2.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }
                            }catch (Exception e){
                                //New and not updated
                                if(cl2.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }
                            }
                        }else{
                            if(cl2.get(java.util.Calendar.YEAR)==today.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==today.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==today.get(java.util.Calendar.DAY_OF_MONTH)){
                                if(!showMap.containsKey(plans.get(i).getId()) ) {
                                    showMap.put(plans.get(i).getId(), "");
                                    showingData.add(plans.get(i));
                                }
                            }
                        }
                    }
                    // Gaps add up from the end moment. For example, end E with "2-5" gives
                    // revision days E+2 and E+7.
                    long etime=cl1.getTimeInMillis();
                    for (int j = 0; j < revisionDays.length; j++) {
                        long days = Long.parseLong(revisionDays[j]);
                        etime += days * 24 * 60 * 60 * 1000;
                        cl2.setTimeInMillis(etime);
                        if (cl2.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH) == today.get(java.util.Calendar.DAY_OF_MONTH)) {
                            if (!showMap.containsKey(plans.get(i).getId())) {
                                showMap.put(plans.get(i).getId(), "");
                                showingData.add(plans.get(i));
                            }
                        } else {
                            // Overdue here means at or before myDate, and only while today is
                            // still myDate's calendar day, that is, while the screen has not
                            // stayed open past midnight.
                            if (cl2.getTimeInMillis() <= myDate.getTimeInMillis() &&  today.get(java.util.Calendar.YEAR)==myDate.get(java.util.Calendar.YEAR) && today.get(java.util.Calendar.MONTH)==myDate.get(java.util.Calendar.MONTH) && today.get(java.util.Calendar.DAY_OF_MONTH)==myDate.get(java.util.Calendar.DAY_OF_MONTH)) {

                                try {
                                    // The status list is indexed by gap position j, as in the
                                    // single-moment branch.
                                    if (plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed")|| showMap.containsKey(plans.get(i).getId()))
                                        continue; //already shown
                                    //Check whether this is completed or not
                                    showMap.put(plans.get(i).getId(), "");
                                    showingData.add(plans.get(i));
                                } catch (Exception e) {
                                    // An unreadable status entry sends the plan for deletion with
                                    // request code 4 and moves on to the next gap.
                                    deletePlanWithId(plans.get(i).getId());
                                    continue;
                                }
                            }
                        }
                    }
                }
                // The adapter is rebuilt after each ranged plan that reaches this point.
                adapter = new CalendarTopicsAdapter(CalendarActivity.this, showingData,today);
                rv_list.setAdapter(adapter);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Finds the views, builds the calendar with its marker predicate, installs the date listener
     * and click targets, and fills today's list last. It needs the colour fields and myDate
     * already set.
     */
    private void setupViews() {
        rv_list=findViewById(R.id.rv_list);
        txt_title=findViewById(R.id.txt_title);

        rv_list.setLayoutManager(new LinearLayoutManager(this));

        // The strip spans from two months before now to six months after now.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 6);

        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -2);

        // The strip opens on the current moment.
        Calendar defaultSelectedDate = Calendar.getInstance();

        // Five dates are visible at once, each shown as month abbreviation, day number and
        // weekday, coloured from the three colour fields.
        horizontalCalendar = new HorizontalCalendar.Builder(this, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .configure()
                .formatTopText("MMM")
                .formatMiddleText("dd")
                .formatBottomText("EEE")
                .showTopText(true)
                .selectorColor(textColorSelected)
                .showBottomText(true)
                .textColor(textColorNormal, textColorSelected)
                .colorTextMiddle(textColorNormal, textColorMiddle)
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .addEvents(new CalendarEventsPredicate() {

                    @Override
                    public List<CalendarEvent> events(Calendar date) {
                        List<CalendarEvent> events = new ArrayList<>();
                        // These assignments replace the shared fields that the list scans also
                        // use. That is why each list scan reassigns them itself before filling.
                        showingData=new ArrayList<>();
                        showMap=new HashMap<>();
                        showMapEvent=new HashMap<>();
                        // The stored plans are read again for every date the calendar asks about.
                        List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
                        for (int i = 0; i < plans.size(); i++) {
                            if(plans.get(i).getStrategy_type().equals("DailyTask") || plans.get(i).getTopic()==null) continue; //Skip daily tasks and plans without a topic
                            String end_date=plans.get(i).getEnd_date_time();
                            String start_date = plans.get(i).getStart_date_time();
                            // Same single-moment rules as setupTodayData, but the result is
                            // recorded in showMapEvent per plan and day, and the hour and minute
                            // are not cleared.
                            if(start_date.equals(end_date)){
                                try{
                                    java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                                    long t1 = startDt.getTime();
                                    long t2 = new Date().getTime();
                                    java.util.Calendar calDate = java.util.Calendar.getInstance();
                                    calDate.setTimeInMillis(startDt.getTime());
                                    java.util.Calendar cl1 = java.util.Calendar.getInstance();
                                    cl1.setTimeInMillis(startDt.getTime());

                                    if(plans.get(i).getRevision_type().equals("no")){
                                        if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)) {
                                            // The key is built by plain concatenation of the id
                                            // and the ddMMyyyy string, as described on
                                            // showMapEvent.
                                            if (!showMapEvent.containsKey(plans.get(i).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                if (!showMapEvent.containsKey(plans.get(i).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                    showMapEvent.put(plans.get(i).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            }
                                        }
                                    }else{
                                        // Gaps add up from the start moment, as in setupTodayData;
                                        // for example, "1-3-7" marks S+1, S+4 and S+11.
                                        String[] revisionDays=plans.get(i).getRevision_type().split("-");
                                        cl1.setTimeInMillis(startDt.getTime());
                                        if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                            if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                events.add(new CalendarEvent(textColorSelected, "event"));
                                            }
                                        }
                                        for (int j = 0; j < revisionDays.length; j++) {
                                            long days=Long.parseLong(revisionDays[j]);
                                            t1+=days*24*60*60*1000;
                                            cl1.setTimeInMillis(t1);
                                            if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                                if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                    showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            }else{
                                                // An overdue revision adds a marker only on myDate's
                                                // calendar day, so past revisions that are not
                                                // Completed show up as a marker on today.
                                                if(cl1.getTimeInMillis()<=myDate.getTimeInMillis() && date.get(java.util.Calendar.YEAR)==myDate.get(java.util.Calendar.YEAR) && date.get(java.util.Calendar.MONTH)==myDate.get(java.util.Calendar.MONTH) && date.get(java.util.Calendar.DAY_OF_MONTH)==myDate.get(java.util.Calendar.DAY_OF_MONTH)) {
                                                    try{
                                                        // The j-th status entry belongs to the j-th gap.
                                                        // Completed revisions, or days that already carry
                                                        // this plan's marker, add nothing.
                                                        if(plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed") || showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy")))
                                                            continue; //already shown
                                                        //Check whether this is completed or not
                                                        showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                        events.add(new CalendarEvent(textColorSelected, "event"));
                                                    }catch (Exception e){
                                                        // This runs during marker lookup, so a plan whose
                                                        // status entry can't be read is sent for deletion by
                                                        // the first date query that reaches this line.
                                                        deletePlanWithId(plans.get(i).getId());
                                                        continue;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every single-moment plan ends its turn here, so the ranged
                                    // code below never runs for it.
                                    continue;
                                }catch (ParseException e){
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            // A ranged plan: every day from start to end can carry a marker, plus
                            // the revision days counted from the end.
                            try {
                                java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                                java.util.Date endDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date);
                                long t1 = startDt.getTime();
                                long t2 = new Date().getTime();
                                long dayDiff= t1-t2;
                                java.util.Calendar calDate = java.util.Calendar.getInstance();
                                calDate.setTimeInMillis(startDt.getTime());
                                java.util.Calendar cl1 = java.util.Calendar.getInstance();
                                cl1.setTimeInMillis(endDt.getTime());

                                java.util.Calendar cl2 = java.util.Calendar.getInstance();
                                cl2.setTimeInMillis(dayDiff);

                                if(plans.get(i).getRevision_type().equals("no")) {
                                    long diff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                                    // The whole-day difference is truncated, and +1 counts the
                                    // start day.
                                    long dys = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
                                    for (int g = 0; g < dys; g++) {
                                        long dayTime = startDt.getTime() + ((g) * 24L * 60 * 60 * 1000);
                                        cl2.setTimeInMillis(dayTime);
                                        if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                            if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                events.add(new CalendarEvent(textColorSelected, "event"));
                                            }
                                        }
                                    }
                                }else{
                                    String[] revisionDays=plans.get(i).getRevision_type().split("-");
                                    //Show plan for start date and end date and others as per number
                                    long ediff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                                    long edys = TimeUnit.DAYS.convert(ediff, TimeUnit.MILLISECONDS) + 1;
                                    for (int h = 0; h < edys; h++) {
                                        long dayTime = startDt.getTime() + ((h) * 24L * 60 * 60 * 1000);
                                        cl2.setTimeInMillis(dayTime);
                                        // Days after the first carry a marker only while the
                                        // before-start revision is not Completed. If the status
                                        // can't be read, the catch still adds the marker.
                                        if(h>0){
                                            //Update for before revision if not updated
                                            try{
                                                if(plans.get(i).getRevision_status().getBeforeStart().equals("Completed")) continue; //already completed
                                                //if already updated skip this one
                                                if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                                    if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                        showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                        events.add(new CalendarEvent(textColorSelected, "event"));
                                                    }
                                                }
                                            }catch (Exception e){
                                                //New and not updated
                                                if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                                    if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                        showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                        events.add(new CalendarEvent(textColorSelected, "event"));
                                                    }
                                                }
                                            }
                                        }else{
                                            if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                                if(!showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"))){
                                                    showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"),"");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            }
                                        }
                                    }

                                    // Gaps add up from the end moment, not from the start.
                                    long etime=cl1.getTimeInMillis();
                                    for (int j = 0; j < revisionDays.length; j++) {
                                        long days = Long.parseLong(revisionDays[j]);
                                        etime += days * 24 * 60 * 60 * 1000;
                                        cl2.setTimeInMillis(etime);
                                        if (cl2.get(java.util.Calendar.YEAR) == date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH) == date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH) == date.get(java.util.Calendar.DAY_OF_MONTH)) {
                                            if (!showMapEvent.containsKey(plans.get(i).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                showMapEvent.put(plans.get(i).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                events.add(new CalendarEvent(textColorSelected, "event"));
                                            }
                                        } else {
                                            // Overdue means at or before myDate, and the marker
                                            // goes only on myDate's calendar day.
                                            if (cl2.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(java.util.Calendar.YEAR) == myDate.get(java.util.Calendar.YEAR) && date.get(java.util.Calendar.MONTH) == myDate.get(java.util.Calendar.MONTH) && date.get(java.util.Calendar.DAY_OF_MONTH) == myDate.get(java.util.Calendar.DAY_OF_MONTH)) {
                                                try {
                                                    if (plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed")|| showMapEvent.containsKey(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy")))
                                                        continue; //already shown
                                                    //Check whether this is completed or not
                                                    showMapEvent.put(plans.get(i).getId()+MyApp.getDate(date, "ddMMyyyy"), "");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                } catch (Exception e) {
                                                    // An unreadable status entry sends this plan for
                                                    // deletion with request code 4.
                                                    deletePlanWithId(plans.get(i).getId());
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                // A date that doesn't parse skips this plan, and the other plans
                                // still get their markers.
                                e.printStackTrace();
                            }
                        }
                        // One CalendarEvent per plan that lands on this date.
                        return events;
                    }
                })
                .build();

        Log.i("Default Date", DateFormat.format("yyyy-MM-dd hh:mm:ss", defaultSelectedDate)+"");


        // Rebuilds the list for the picked day with the same rules as setupTodayData, but compares
        // against the picked date instead of today.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                // The refresh happens before the shared fields are reassigned, so whatever the
                // marker predicate leaves in them does not leak into this list.
                horizontalCalendar.refresh();
                showMapEvent=new HashMap<>();
                showingData=new ArrayList<>();
                showMap=new HashMap<>();
                Log.i("onDateSelected", DateFormat.format("yyyy-MM-dd hh:mm:ss", date)+" - Position = "+position);
                // Stored plans are re-read, so deletions and updates written by the response
                // handlers apply here.
                List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
                for (int i = 0; i < plans.size(); i++) {
                    if(plans.get(i).getStrategy_type().equals("DailyTask") || plans.get(i).getTopic()==null) continue; //Skip daily tasks and plans without a topic
                    String end_date=plans.get(i).getEnd_date_time();
                    String start_date = plans.get(i).getStart_date_time();
                    // A single-moment plan, whose revision gaps are counted from its start; every
                    // path ends in continue.
                    if(start_date.equals(end_date)){
                        try{
                            java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                            long t1 = startDt.getTime();
                            long t2 = new Date().getTime();
                            java.util.Calendar calDate = Calendar.getInstance();
                            calDate.setTimeInMillis(startDt.getTime());
                            java.util.Calendar cl1 = java.util.Calendar.getInstance();
                            cl1.setTimeInMillis(startDt.getTime());
                            if(plans.get(i).getRevision_type().equals("no")){
                                if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }
                            }else{
                                // Gaps add up from the start, for example "1-3-7" gives S+1, S+4
                                // and S+11. Unlike setupTodayData, the hour and minute are not
                                // cleared here.
                                String[] revisionDays=plans.get(i).getRevision_type().split("-");
                                cl1.setTimeInMillis(startDt.getTime());
                                if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }
                                for (int j = 0; j < revisionDays.length; j++) {
                                    long days=Long.parseLong(revisionDays[j]);
                                    t1+=days*24*60*60*1000;
                                    cl1.setTimeInMillis(t1);
                                    if(cl1.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl1.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl1.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                        if(!showMap.containsKey(plans.get(i).getId())){
                                            showMap.put(plans.get(i).getId(),"");
                                            showingData.add(plans.get(i));
                                        }
                                    }else{
                                        // An overdue revision is listed only when the picked day
                                        // is myDate's calendar day. The check uses at-or-before,
                                        // while setupTodayData's single-moment check uses strictly
                                        // before.
                                        if(cl1.getTimeInMillis()<=myDate.getTimeInMillis() &&  date.get(java.util.Calendar.YEAR)==myDate.get(java.util.Calendar.YEAR) && date.get(java.util.Calendar.MONTH)==myDate.get(java.util.Calendar.MONTH) && date.get(java.util.Calendar.DAY_OF_MONTH)==myDate.get(java.util.Calendar.DAY_OF_MONTH)){
                                            try{
                                                // The j-th status entry belongs to the j-th gap;
                                                // Completed revisions and plans that are already
                                                // listed are passed over.
                                                if(plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed") || showMap.containsKey(plans.get(i).getId())) continue; //already shown
                                                //Check whether this is completed or not
                                                showMap.put(plans.get(i).getId(),"");
                                                showingData.add(plans.get(i));
                                            }catch (Exception e){
                                                // An unreadable status entry sends the plan for
                                                // deletion with request code 4, and its response
                                                // rebuilds today's list.
                                                deletePlanWithId(plans.get(i).getId());
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                            // The adapter gets the picked date, so its rows refer to that day.
                            adapter = new CalendarTopicsAdapter(CalendarActivity.this, showingData,date);
                            rv_list.setAdapter(adapter);
                            continue;
                        }catch (ParseException e){
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // A ranged plan; only a ParseException is caught for it here.
                    try {
                        java.util.Date startDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date);
                        java.util.Date endDt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date);
                        long t1 = startDt.getTime();
                        long t2 = new Date().getTime();
                        long dayDiff= t1-t2;
                        java.util.Calendar calDate = java.util.Calendar.getInstance();
                        calDate.setTimeInMillis(startDt.getTime());
                        java.util.Calendar cl1 = java.util.Calendar.getInstance();
                        cl1.setTimeInMillis(endDt.getTime());

                        java.util.Calendar cl2 = java.util.Calendar.getInstance();
                        cl2.setTimeInMillis(dayDiff);
                        // With no revisions, every day from start to end inclusive matches.
                        if(plans.get(i).getRevision_type().equals("no")){
                            long diff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                            long dys = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
                            for (int g = 0; g < dys; g++) {
                                long dayTime = startDt.getTime() + ((g) * 24L * 60 * 60 * 1000);
                                cl2.setTimeInMillis(dayTime);
                                if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }
                            }
                        }else{
                            String[] revisionDays=plans.get(i).getRevision_type().split("-");
                            //Show plan for start date and end date and others as per number
                            long diff = endDt.getTime() - startDt.getTime(); // if diff is zero means it has 1 day soo +1
                            // For example, 2 whole days between start and end gives 3 visited
                            // days.
                            long dys = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
                            for (int h = 0; h < dys; h++) {
                                long dayTime = startDt.getTime() + ((h) * 24L * 60 * 60 * 1000);
                                cl2.setTimeInMillis(dayTime);
                                // Later days of the range are listed only while the before-start
                                // revision is not Completed. If the status can't be read, they are
                                // listed anyway.
                                if(h>0){
                                    //Update for before revision if not updated
                                    try{
                                        if(plans.get(i).getRevision_status().getBeforeStart().equals("Completed")) continue; //already completed
                                        //if already updated skip this one
                                        if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                            if(!showMap.containsKey(plans.get(i).getId())){
                                                showMap.put(plans.get(i).getId(),"");
                                                showingData.add(plans.get(i));
                                            }
                                        }
                                    }catch (Exception e){
                                        //New and not updated
                                        if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                            if(!showMap.containsKey(plans.get(i).getId())){
                                                showMap.put(plans.get(i).getId(),"");
                                                showingData.add(plans.get(i));
                                            }
                                        }
                                    }
                                }else{
                                    if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                        if(!showMap.containsKey(plans.get(i).getId())){
                                            showMap.put(plans.get(i).getId(),"");
                                            showingData.add(plans.get(i));
                                        }
                                    }
                                }
                            }


                            // Gaps add up from the end moment, for example end E with "2-5" gives
                            // E+2 and E+7.
                            long etime=cl1.getTimeInMillis();
                            for (int j = 0; j < revisionDays.length; j++) {
                                long days=Long.parseLong(revisionDays[j]);
                                etime+=days*24*60*60*1000;
                                cl2.setTimeInMillis(etime);
                                if(cl2.get(java.util.Calendar.YEAR)==date.get(java.util.Calendar.YEAR) && cl2.get(java.util.Calendar.MONTH)==date.get(java.util.Calendar.MONTH) && cl2.get(java.util.Calendar.DAY_OF_MONTH)==date.get(java.util.Calendar.DAY_OF_MONTH)){
                                    if(!showMap.containsKey(plans.get(i).getId())){
                                        showMap.put(plans.get(i).getId(),"");
                                        showingData.add(plans.get(i));
                                    }
                                }else{
                                    // An overdue revision is listed only on myDate's day, and only
                                    // if it falls at or before myDate.
                                    if(cl2.getTimeInMillis()<=myDate.getTimeInMillis() && date.get(java.util.Calendar.YEAR)==myDate.get(java.util.Calendar.YEAR) && date.get(java.util.Calendar.MONTH)==myDate.get(java.util.Calendar.MONTH) && date.get(java.util.Calendar.DAY_OF_MONTH)==myDate.get(java.util.Calendar.DAY_OF_MONTH)){
                                        try{
                                            if(plans.get(i).getRevision_status().getValue().get(j).getStatus().equals("Completed") || showMap.containsKey(plans.get(i).getId())) continue; //already shown
                                            //Check whether this is completed or not
                                            showMap.put(plans.get(i).getId(),"");
                                            showingData.add(plans.get(i));
                                        }catch (Exception e){
                                            // An unreadable status entry sends the plan for
                                            // deletion with request code 4.
                                            deletePlanWithId(plans.get(i).getId());
                                            continue;
                                        }
                                    }
                                }
                            }

                        }
                        // The adapter is rebuilt after each ranged plan, with the picked date.
                        adapter = new CalendarTopicsAdapter(CalendarActivity.this, showingData,date);
                        rv_list.setAdapter(adapter);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The clicks are handled in onClick below.
        setTouchNClick(R.id.btn_refresh);
        setTouchNClick(R.id.btn_add);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.txt_title);

        // Runs last, after the listener is installed and myDate is set, so the first list shown is
        // today's.
        setupTodayData();
    }

    /**
     * Deletes the plan at a list position. The position is stored for the code 1 response, which
     * removes that entry from the adapter and from storage. Reminders are cancelled at id, id+10
     * and id+i*100 for each revision gap. For example, id 7 with "1-3-7" cancels 7, 17, 7, 107 and
     * 207. Any exception, such as a position outside the list, is swallowed and nothing further
     * happens.
     */
    public void deletePlan(int position){
        try{
            deletingPosition=position;
            RequestParams params=new RequestParams();
            params.put("plan_id",adapter.data.get(position).getId());
            postCallAuth(this,"https://planner-api.example/garlavio/public/api/S1/delete-plan",params,"Deleting plan...",1);
            cancelReminder(this,adapter.data.get(position).getId());
            cancelReminder(this,adapter.data.get(position).getId()+10);
            // A revision type of "no" splits into one element, so the loop then cancels only id+0.
            String[] revisionDays=adapter.data.get(position).getRevision_type().split("-");
            for (int i = 0; i < revisionDays.length; i++) {
                cancelReminder(this,adapter.data.get(position).getId()+i*100);
            }
        }catch (Exception e){}
    }

    /**
     * Deletes by plan id, with request code 4 and an empty progress message. The id is kept in
     * deletingPlanId for the response. It cancels id, id+10 and id+i*100 for i from 0 to 5
     * whatever the revision count is, so id 7 cancels 7, 17, 7, 107, 207, 307, 407 and 507.
     */
    public void deletePlanWithId(int id){
        try{
            deletingPlanId=id;
            RequestParams params=new RequestParams();
            params.put("plan_id",id);
            postCallAuth(this,"https://planner-api.example/garlavio/public/api/S1/delete-plan",params,"",4);
            cancelReminder(this,id);
            cancelReminder(this,id+10);
            for (int i = 0; i <= 5; i++) {
                cancelReminder(this,id+i*100);
            }
        }catch (Exception e){}
    }

    @Override
    public void onClick(View view) {
        // The parent handles the click first, then this method acts on the view id.
        super.onClick(view);
        if(view.getId()==R.id.btn_back){
            finish();
        }else if(view.getId()==R.id.btn_refresh){
            // Fetches every plan with request code 3; that response replaces the stored plans and
            // redraws.
            postCallAuth(this,"https://planner-api.example/garlavio/public/api/S1/get-plan",new RequestParams(),"Please wait...",3);
        }
        else if(view.getId()==R.id.btn_add){
            startActivity(new Intent(this,AddPlanActivity.class));
        }else if(view.getId()==R.id.txt_title){
            // The marker key set is cleared before jumping back to today.
            showMapEvent=new HashMap<>();
            horizontalCalendar.goToday(true);
        }
    }

    /**
     * The order matters here: the colours and myDate must be set before setupViews, because the
     * calendar builder and every scan read them. The response listener must be set before
     * setupViews, because setupTodayData can already send a delete request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        textColorMiddle=getResources().getColor(R.color.app_yellow);
        textColorSelected=getResources().getColor(R.color.white);
        textColorNormal=Color.LTGRAY;
        
        // Fixed at the moment the screen was created; the overdue rules compare against it.
        myDate=Calendar.getInstance();

        setResponseListener(this);
        setupViews();

        //shown only the first time
        if(!MyApp.getStatus("firstCalendar")){
            // The flag is saved before the popup is shown, so the message appears on the first
            // visit only.
            MyApp.setStatus("firstCalendar",true);
            MyApp.popMessage("Study Mentor","This is where the magic has happened.\nI have planned your revision, based upon your topic and subtopic. So that you need not worry about it.",this);
        }
    }

    /**
     * Array responses are ignored; all four request codes expect an object.
     */
    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }
    /**
     * Set by both deletePlan and updatePlan, and read back by the code 1 and code 2 responses. It
     * stays -1 until one of them runs.
     */
    private int deletingPosition=-1;
    /**
     * Set by deletePlanWithId and read by the code 4 response. A second call before the first
     * response arrives overwrites it.
     */
    private int deletingPlanId;

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // Code 1, a delete by list position. On success, the row is removed from the adapter and
        // the plan from storage, then the strip is refreshed and today's list is rebuilt.
        if(requestCode==1){
            if(response.optBoolean("status")){
                List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
                // The id is read before the row is removed, because the stored list is matched by
                // id, not by position.
                int id=adapter.data.get(deletingPosition).getId();
                adapter.data.remove(deletingPosition);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < plans.size(); i++) {
                    if(plans.get(i).getId()==id)
                        plans.remove(i);
                }
                // The write must come before setupTodayData, which re-reads the stored plans.
                MyApp.getApplication().writeMyPlan(plans);
                horizontalCalendar.refresh();
                setupTodayData();
            }else{
                MyApp.popMessage("Error",response.optString("message"),this);
            }
        }
        else if(requestCode==2){
            // Code 2, an update. On success, the returned plan replaces both the adapter row at
            // deletingPosition and the stored plan with the same id.
            if(response.optBoolean("status")){
                List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
                int id=adapter.data.get(deletingPosition).getId();
                try{
                    MyPlan.Data data=new Gson().fromJson(response.optJSONObject("data").toString(), MyPlan.Data.class);
                    // The topic is copied over from the old row, so the replacement keeps the
                    // topic it had before the update.
                    data.setTopic(adapter.data.get(deletingPosition).getTopic());
                    adapter.data.set(deletingPosition,data);
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < plans.size(); i++) {
                        if(plans.get(i).getId()==id)
                            plans.set(i,data);
                    }
                    MyApp.getApplication().writeMyPlan(plans);
                }catch (Exception e){

                }
            }else{
                MyApp.popMessage("Error",response.optString("message"),this);
            }
            // The full plan list is fetched again (code 3) whether or not the update succeeded.
            postCallAuth(this,"https://planner-api.example/garlavio/public/api/S1/get-plan",new RequestParams(),"Please wait...",3);
        }
        else if(requestCode==3){
            try{
                // Code 3, the full plan list. A body that Gson can't map, or that has no data, is
                // dropped by the empty catch.
                MyPlan plan=new Gson().fromJson(response.toString(), MyPlan.class);
                // An empty plan list leaves the stored plans as they are; a non-empty one replaces
                // them all.
                if(plan.getData().size()>0){
                    List<MyPlan.Data> showingDataDt=new ArrayList<>();
                    showingDataDt.add(plan.getData().get(0));
                    MyApp.getApplication().writeMyPlan(plan.getData());
                }
                // The markers and today's list are redrawn from storage either way.
                horizontalCalendar.refresh();
                setupTodayData();
            }catch (Exception e){}
        }
        else if(requestCode==4){
            // Code 4, a delete by id. On success, the plan matching deletingPlanId is removed from
            // storage and the strip and today's list are redrawn.
            if(response.optBoolean("status")){
                List<MyPlan.Data> plans=MyApp.getApplication().readMyPlan();
                for (int i = 0; i < plans.size(); i++) {
                    if(plans.get(i).getId()==deletingPlanId)
                        plans.remove(i);
                }
                MyApp.getApplication().writeMyPlan(plans);
                horizontalCalendar.refresh();
                setupTodayData();
            }else{
                MyApp.popMessage("Error",response.optString("message"),this);
            }
        }
    }

    /**
     * Error messages produce no feedback on this screen.
     */
    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onTimeOutRetry(int requestCode) {
        // The same message is shown whatever request code timed out; nothing is retried
        // automatically.
        MyApp.popMessage("Error","Connection timed-out, please try again.",this);
    }

    /**
     * Sends the row's current fields plus a new revision status object with request code 2. The
     * position is kept in deletingPosition so the response can replace that row.
     */
    public void updatePlan(final int position, JSONObject statusObj){
        deletingPosition=position;
        RequestParams params=new RequestParams();
        params.put("plan_id",adapter.data.get(deletingPosition).getId());
        params.put("topic_id",adapter.data.get(deletingPosition).getTopic_id());
        params.put("sub_topic_name",adapter.data.get(deletingPosition).getSub_topic_name());
        params.put("strategy_type",adapter.data.get(deletingPosition).getStrategy_type());
        params.put("revision_type",adapter.data.get(deletingPosition).getRevision_type());
        // The status object is sent as given; the code 2 response stores whatever plan the server
        // returns.
        params.put("revision_status",statusObj);
        params.put("start_date_time",adapter.data.get(deletingPosition).getStart_date_time());
        params.put("end_date_time",adapter.data.get(deletingPosition).getEnd_date_time());
        postCallAuth(this,"https://planner-api.example/garlavio/public/api/S1/update-plan",params,"Updating...",2);
    }
}

/*
 * Shows a scrolling date strip and, for one day at a time, a list of study plans read from the
 * app's stored plan list, each labelled as studied, pending or a numbered revision. Three passes
 * walk the stored plans with the same date rules: the strip's event predicate marks days that have
 * any due item, the date listener builds the list for a tapped day, and setupTodayData builds it
 * for the current day. Delete and update requests go out through postCallAuth, and
 * onJsonObjectResponseReceived rewrites storage, refreshes the strip and rebuilds today's list.
 * The passes share adapter, deletingPosition, showingData and the two dedup maps.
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
import com.garlavio.v2.adapter.CalendarTopicsNewAdapter;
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
 * Registers itself as its own ResponseCallback, so every request this screen starts comes back to
 * onJsonObjectResponseReceived tagged with the integer request code passed to postCallAuth: 1
 * delete by list position, 2 update, 3 reload all plans, 4 delete by id.
 */
public class CalendarActivityNew extends CustomActivity implements CustomActivity.ResponseCallback {

    private RecyclerView rv_list;
    /**
     * Replaced with a new instance on every list rebuild. deletePlan, updatePlan and the reply
     * handler all index adapter.data by on-screen position, so those positions are only meaningful
     * for the list that is showing when the request is made.
     */
    private CalendarTopicsNewAdapter adapter;
    /**
     * Registered for clicks in setupViews; tapping it clears the marker dedup map and jumps the
     * strip back to today.
     */
    private TextView txt_title;
    /**
     * Items collected for the list being built. Every pass, and every call of the event predicate,
     * assigns a fresh list here; an adapter built earlier keeps the list object it was handed, so
     * reassigning this field does not empty a list already on screen.
     */
    private List<MyPlan.Data> showingData = new ArrayList<>();
    /**
     * Assigned once in onCreate and never moved forward, so the "today" used by the
     * overdue-revision rules is the moment the activity was created, even if the screen stays open
     * past midnight.
     */
    private Calendar myDate;
    /**
     * Plan ids already added to showingData in the current pass. Because a plan can match on its
     * start day, a study day and a revision day, this keeps each plan to one row per listed day,
     * and whichever matching check runs first decides the label and mark-complete flag.
     */
    private Map<Integer, String> showMap;
    /**
     * Keys are the plan id followed by the day in ddMMyyyy form; id 42 on 5 March gives "42", then
     * "0503", then the year. The date part is always eight characters, so two ids can never build
     * the same key. A key left here from an earlier pass keeps that plan-day from getting another
     * marker until the map is replaced.
     */
    private Map<String, String> showMapEvent = new HashMap<>();
    /**
     * Built once in setupViews; the list builders, the reply handler and onClick all call it to
     * refresh markers or return to today.
     */
    private HorizontalCalendar horizontalCalendar;
    /**
     * The three colour fields are read once by the calendar builder in setupViews, so onCreate
     * must assign them before setupViews runs; values set later would not reach the strip.
     */
    private int textColorSelected;
    private int textColorNormal;
    /**
     * Used with textColorNormal in colorTextMiddle for the day-number text, the normal colour
     * being light grey and this one the selected variant.
     */
    private int textColorMiddle;

    /**
     * Looks up the list and title views, builds the date strip with its event predicate, attaches
     * the date-selection listener, registers the buttons and finally fills the list for today. It
     * reads the colour fields and, through the predicate and listeners, myDate, so onCreate calls
     * it only after setting both.
     */
    private void setupViews() {
        rv_list = findViewById(R.id.rv_list);
        txt_title = findViewById(R.id.txt_title);
        // The list scrolls vertically, one plan per row.
        rv_list.setLayoutManager(new LinearLayoutManager(this));

        // The strip's range runs from two months before now to six months after, roughly eight
        // months around today.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 6);

        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -2);

        Calendar defaultSelectedDate = Calendar.getInstance();

        // Five days are visible at once, each cell showing the short month, the two-digit day and
        // the short weekday. The strip opens with now selected, and the predicate passed to
        // addEvents decides which days carry a marker.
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
                    // Called by the strip for each date it draws; returns one marker per plan that
                    // has an item on that date. It repeats the schedule rules of the list builders
                    // but only needs a yes or no per plan and day, so names and mark-complete
                    // flags are left alone. Single-session plans get a marker on their session day
                    // and on each revision day; multi-day plans get one on every day of the range
                    // and each revision day. A plan whose revision status can't be read while
                    // checking overdue revisions is deleted.
                    @Override
                    public List<CalendarEvent> events(Calendar date) {
                        // One marker per plan at most, because showMapEvent blocks repeats for the
                        // same plan and day; several plans due on one day give several markers.
                        List<CalendarEvent> events = new ArrayList<>();

                        // These reassignments hit the same fields the list builders use (showMapEvent
                        // only keeps repeats of a plan apart within this date), so a
                        // predicate call between collecting items and handing them to an adapter
                        // would start that collection over.
                        showingData = new ArrayList<>();
                        showMap = new HashMap<>();
                        showMapEvent = new HashMap<>();

                        // The stored list is read again for every drawn date, so markers reflect
                        // the latest writeMyPlan without any caching here.
                        List<MyPlan.Data> allData = MyApp.getApplication().readMyPlan();

                        // Each plan is checked on its own; parse failures for one plan are caught
                        // per plan and do not stop the others.
                        for (int t = 0; t < allData.size(); t++) {
                            // Daily tasks and plans with no topic never get a marker. Every other
                            // plan is either a single session (start and end strings equal) or a
                            // day range.
                            if (allData.get(t).getStrategy_type().equals("DailyTask")) {
                                // Daily tasks are not marked on the calendar
                            } else if (allData.get(t).getTopic() == null) {
                                // Plans without a topic are skipped
                            } else {
                                String end_date_time = allData.get(t).getEnd_date_time();
                                String start_date_time = allData.get(t).getStart_date_time();

                                // Equal start and end strings mean one session; its revisions are
                                // counted forward from the start time.
                                if (start_date_time.equals(end_date_time)) {
                                    try {
                                        // now, the difference from it and startDay are computed but
                                        // the date checks below only read cursor and
                                        // planStart.
                                        long now = new Date().getTime();

                                        // Times are stored as text in the pattern "yyyy-MM-dd
                                        // hh:mm:ss" and parsed in the device's default time zone;
                                        // a string that doesn't fit ends in the ParseException
                                        // handler and the plan gets no marker for this date.
                                        Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                                        long startMillis = planStart.getTime();

                                        long untilStart = startMillis - now;

                                        Calendar startDay = Calendar.getInstance();
                                        startDay.setTimeInMillis(planStart.getTime());

                                        // cursor is the moving day that every day comparison
                                        // below reads; it starts at the session time.
                                        Calendar cursor = Calendar.getInstance();
                                        cursor.setTimeInMillis(planStart.getTime());

                                        // "no" means no revisions, so only the session day can
                                        // match; any other value is a dash-separated list of
                                        // whole-day gaps between revisions.
                                        if (allData.get(t).getRevision_type().equals("no")) {
                                            // Days are matched on year, month and day of month
                                            // only, so the time of day never affects a match.
                                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                // The first match for a plan and day adds a marker;
                                                // any later match for the same key is dropped.
                                                if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                    showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            }

                                            // Plans without revisions are done once their session
                                            // day has been checked.
                                            continue;
                                        }

                                        // For example "1-3-7" splits into three gaps of 1, 3 and 7
                                        // days; each part must parse as a whole number of days.
                                        String[] revisionDays = allData.get(t).getRevision_type().split("-");

                                        // Resets the cursor to the session time, because the
                                        // revision walk below starts from there.
                                        cursor.setTimeInMillis(planStart.getTime());

                                        // The session day itself is marked exactly as in the "no"
                                        // case.
                                        if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                            if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                events.add(new CalendarEvent(textColorSelected, "event"));
                                            }
                                        }

                                        // Gaps add up: planStart is moved forward by each gap
                                        // in turn, so a session on the 1st with "1-3-7" gives
                                        // revisions on the 2nd, 5th and 12th.
                                        for (int h = 0; h < revisionDays.length; h++) {
                                            long days = Long.parseLong(revisionDays[h]);

                                            // 86,400,000 ms is 24 hours, turning a whole-day gap
                                            // into milliseconds; the variable is a long, so the
                                            // product does not wrap for gaps of any practical
                                            // size.
                                            days *= 86400000;

                                            // planStart is overwritten here, so after the loop
                                            // it holds the last revision time, not the session
                                            // time.
                                            planStart = new Date(planStart.getTime() + days);
                                            cursor.setTimeInMillis(planStart.getTime());

                                            // A revision that lands on this date is marked; if it
                                            // doesn't, the next branch can still mark the creation
                                            // day for one that is overdue.
                                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                    showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            } else if (cursor.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                                                    date.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)) {
                                                // Revisions due up to today that are still pending are marked on today
                                                try {
                                                    // Only when the drawn date is the day held in myDate
                                                    // and this revision is at or before that instant: if
                                                    // revision h is not Completed it gets a marker on
                                                    // that day, so missed revisions show up on today.
                                                    // Status h is read by position, so the status list
                                                    // must have an entry for every gap; if it is
                                                    // missing, shorter or null the lookup throws and the
                                                    // catch deletes the plan.
                                                    if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {

                                                        if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                            showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                            events.add(new CalendarEvent(textColorSelected, "event"));
                                                        }

                                                    }
                                                } catch (Exception err) {
                                                    // deletePlanWithId posts a delete with request code
                                                    // 4 and cancels the plan's reminders; its reply
                                                    // refreshes the strip and rebuilds today's list.
                                                    deletePlanWithId(allData.get(t).getId());
                                                }
                                            }
                                        }
                                    } catch (ParseException e) {
                                        // A start time that fails to parse only logs a stack
                                        // trace; the plan simply has no marker.
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Multi-day plan: every day from the start through the end is
                                    // a study day, and revisions are counted forward from the end
                                    // time.
                                    try {
                                        Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                                        Date planEnd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date_time);
                                        long now = new Date().getTime();
                                        long startMillis = planStart.getTime();
                                        // This value is a difference between two instants, not a
                                        // date, and cursor is overwritten before any comparison
                                        // reads it.
                                        long untilStart = startMillis - now;

                                        Calendar startDay = Calendar.getInstance();
                                        startDay.setTimeInMillis(planStart.getTime());

                                        Calendar endDay = Calendar.getInstance();
                                        endDay.setTimeInMillis(planEnd.getTime());

                                        Calendar cursor = Calendar.getInstance();
                                        cursor.setTimeInMillis(untilStart);

                                        // Without revisions only the study days in the range can
                                        // match.
                                        if (allData.get(t).getRevision_type().equals("no")) {
                                            long difference = planEnd.getTime() - planStart.getTime();
                                            // Whole days between start and end, rounded down:
                                            // start 10:00 on the 1st and end 10:00 on the 4th is
                                            // 72 hours, so 3, and the loop visits h = 0 to 3, four
                                            // days. A span of 71 hours gives 2.
                                            int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);


                                            // days + 1 so the start day and the day `days` later
                                            // are both included.
                                            for (int h = 0; h < days + 1; h++) {
                                                // The leading 1L makes the product long, so it
                                                // cannot overflow int for a long range.
                                                long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                                cursor.setTimeInMillis(planStart.getTime() + addedDays);

                                                if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                        cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                        cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                    if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                        showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                        events.add(new CalendarEvent(textColorSelected, "event"));
                                                    }
                                                }
                                            }

                                            // Skips the revision walk, since a "no" plan has no
                                            // gaps to split.
                                            continue;
                                        }

                                        String[] revisionDays = allData.get(t).getRevision_type().split("-");

                                        long difference = planEnd.getTime() - planStart.getTime();
                                        // Same whole-day count as in the "no" branch, rounded
                                        // down.
                                        int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                                        // Walks every study day of the range before any revision
                                        // day.
                                        for (int h = 0; h < days + 1; h++) {
                                            long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                            cursor.setTimeInMillis(planStart.getTime() + addedDays);

                                            // The start day (h == 0) is always marked. Later study
                                            // days are marked only while the initial study is not
                                            // Completed, so once it is studied the rest of the
                                            // range loses its markers.
                                            if (h > 0) {
                                                try {
                                                    // getBeforeStart holds the status of the initial
                                                    // study; "Completed" is the only value treated as
                                                    // done.
                                                    if (!(allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                        if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                                cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                                cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                            if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                                showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                                events.add(new CalendarEvent(textColorSelected, "event"));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception err) {
                                                    // When the initial-study status can't be read, the
                                                    // day is treated as not yet studied and marked
                                                    // anyway.
                                                    if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                            cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                            cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                        if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                            showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                            events.add(new CalendarEvent(textColorSelected, "event"));
                                                        }
                                                    }
                                                }
                                            } else {
                                                // The start day is marked whatever the study status.
                                                if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                        cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                        cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                    if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                        showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                        events.add(new CalendarEvent(textColorSelected, "event"));
                                                    }
                                                }
                                            }
                                        }

                                        // Revisions for a range plan count from its end time; the
                                        // running total lives in revisionTime.
                                        long revisionTime = planEnd.getTime();

                                        for (int h = 0; h < revisionDays.length; h++) {
                                            // Gaps accumulate: an end on the 4th with "2-5" gives
                                            // revisions on the 6th and 11th.
                                            revisionTime += Long.parseLong(revisionDays[h]) * 86400000;
                                            cursor.setTimeInMillis(revisionTime);

                                            // A revision on this date is marked; otherwise the
                                            // overdue check below may mark the day held in myDate.
                                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                    showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                    events.add(new CalendarEvent(textColorSelected, "event"));
                                                }
                                            } else if (cursor.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                                                    date.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)) {
                                                // Revisions due up to today that are still pending are marked on today
                                                try {
                                                    // Same overdue rule as for single sessions: a
                                                    // revision at or before myDate that is not Completed
                                                    // puts a marker on the creation day, and a status
                                                    // list with no entry h leads to the catch, which
                                                    // deletes the plan.
                                                    if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                                        if (!showMapEvent.containsKey(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"))) {
                                                            showMapEvent.put(allData.get(t).getId() + MyApp.getDate(date, "ddMMyyyy"), "");
                                                            events.add(new CalendarEvent(textColorSelected, "event"));
                                                        }
                                                    }
                                                } catch (Exception err) {
                                                    deletePlanWithId(allData.get(t).getId());
                                                }
                                            }
                                        }
                                    } catch (ParseException e) {
                                        // A start or end that fails to parse only logs a stack
                                        // trace and leaves this plan unmarked.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // An empty list means this date gets no marker.
                        return events;
                    }
                })
                .build();

        // Logs the initially selected date.
        Log.i("Default Date", DateFormat.format("yyyy-MM-dd hh:mm:ss", defaultSelectedDate).toString());

        // Every tap on a date rebuilds the whole list below the strip for that date.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            // Builds the list for the tapped date. It follows the same schedule rules as the event
            // predicate but also sets each shown plan's display name, as "subtopic (topic) -
            // status", and whether its row offers a mark-complete action. showMap limits it to one
            // row per plan, and a plan whose revision status can't be read while checking overdue
            // revisions is deleted.
            @Override
            public void onDateSelected(Calendar date, int position) {

                // Replacing showMapEvent lets markers be drawn again for plan-days that were
                // already marked; showingData and showMap start empty for the new list.
                horizontalCalendar.refresh();
                showMapEvent = new HashMap<>();
                showingData = new ArrayList<>();
                showMap = new HashMap<>();

                // The formatted string is only used for the log line.
                String selectedDateStr = DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
                Log.i("onDateSelected", selectedDateStr + " - Position = " + position);
                // The stored list is read fresh on every tap, so updates written by the reply
                // handler show up on the next selection.
                List<MyPlan.Data> allData = MyApp.getApplication().readMyPlan();

                for (int t = 0; t < allData.size(); t++) {
                    // Daily tasks and plans without a topic never appear in this list.
                    if (allData.get(t).getStrategy_type().equals("DailyTask")) {
                        // Daily tasks are not listed in the calendar
                    } else if (allData.get(t).getTopic() == null) {
                        // Plans without a topic are skipped
                    } else {
                        String end_date_time = allData.get(t).getEnd_date_time();
                        String start_date_time = allData.get(t).getStart_date_time();

                        // Single-session plan: revisions are counted forward from its start time.
                        if (start_date_time.equals(end_date_time)) {
                            try {
                                long now = new Date().getTime();

                                // Parsed with the same "yyyy-MM-dd hh:mm:ss" pattern as in the
                                // predicate; a parse failure drops only this plan from the list.
                                Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                                long startMillis = planStart.getTime();


                                long untilStart = startMillis - now;

                                Calendar startDay = Calendar.getInstance();
                                startDay.setTimeInMillis(planStart.getTime());

                                Calendar cursor = Calendar.getInstance();
                                cursor.setTimeInMillis(planStart.getTime());

                                // A single session without revisions is listed only on its own
                                // day, as Studied or Study pending; a pending one always offers
                                // mark-complete, even when the session lies in the future.
                                if (allData.get(t).getRevision_type().equals("no")) {
                                    if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                            cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                            cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                        // The id goes into showMap before the label is chosen, so
                                        // no later check in this pass can add the same plan again.
                                        if (!showMap.containsKey(allData.get(t).getId())) {
                                            showMap.put(allData.get(t).getId(), "");
                                            if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                // For example subtopic "Limits" under topic
                                                // "Calculus" becomes "Limits (Calculus) - Studied".
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                                // Rows already studied hide the mark-complete
                                                // action.
                                                allData.get(t).setShowMarkComplete(false);
                                            } else {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                                allData.get(t).setShowMarkComplete(true);
                                            }
                                            // The same MyPlan.Data object from the stored list is
                                            // added; setName and setShowMarkComplete changed it in
                                            // place.
                                            showingData.add(allData.get(t));
                                        }
                                    }

                                    // A new adapter is set after every plan that reaches this
                                    // point. All of them wrap the same showingData, so the one set
                                    // last shows every item collected so far for the date.
                                    adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                                    rv_list.setAdapter(adapter);
                                    // Goes straight to the next plan, since a "no" plan has no
                                    // revision days to walk.
                                    continue;
                                }

                                // Gaps such as "1-3-7", counted in days.
                                String[] revisionDays = allData.get(t).getRevision_type().split("-");

                                cursor.setTimeInMillis(planStart.getTime());
                                // Zeroing the hour keeps the calendar day but moves the instant
                                // early in that day, so the "before now" test below treats
                                // anything due today as already started: due 18:30 becomes 00:30,
                                // and with now at 10:00 the row offers mark-complete.
                                cursor.set(Calendar.HOUR_OF_DAY, 0);

                                // The session day is listed as Studied, or Study pending when the
                                // initial study is not Completed.
                                if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                        cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                        cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                    if (!showMap.containsKey(allData.get(t).getId())) {
                                        showMap.put(allData.get(t).getId(), "");
                                        if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                            allData.get(t).setShowMarkComplete(false);
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                        } else {
                                            // Pending study offers mark-complete only once its day
                                            // has begun; a future session is listed without the
                                            // action.
                                            if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                allData.get(t).setShowMarkComplete(true);
                                            } else {
                                                allData.get(t).setShowMarkComplete(false);
                                            }
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                        }
                                        showingData.add(allData.get(t));
                                    }
                                }

                                // Same cumulative walk as in the predicate: each gap is added to
                                // the previous revision time, with the hour zeroed for the "before
                                // now" test.
                                for (int h = 0; h < revisionDays.length; h++) {

                                    long days = Long.parseLong(revisionDays[h]);

                                    // 86,400,000 ms per day.
                                    days *= 86400000;

                                    // planStart keeps the running total, so each revision is
                                    // measured from the previous one, not from the session.
                                    planStart = new Date(planStart.getTime() + days);
                                    cursor.setTimeInMillis(planStart.getTime());
                                    cursor.set(Calendar.HOUR_OF_DAY, 0);

                                    // A revision due on the tapped date is listed as Revised when
                                    // its status is Completed, otherwise with its ordinal.
                                    if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                            cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                            cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                        if (!showMap.containsKey(allData.get(t).getId())) {
                                            showMap.put(allData.get(t).getId(), "");

                                            // Status index h belongs to gap h, so the first
                                            // revision uses index 0; a plan missing this entry is
                                            // skipped by the catch at the end of the plan.
                                            if ((allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                                allData.get(t).setShowMarkComplete(false);
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                            } else {
                                                // A pending revision offers mark-complete only once
                                                // its day has started.
                                                if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                    allData.get(t).setShowMarkComplete(true);
                                                } else {
                                                    allData.get(t).setShowMarkComplete(false);
                                                }

                                                // With more than five gaps, pairs of revisions share
                                                // an ordinal: h 0–1 First, 2–3 Second, 4–5 Third,
                                                // 6–7 Fourth, 8 and above Final. With five or fewer,
                                                // h 0–3 are First to Fourth and 4 and above Fifth.
                                                // Six gaps and h = 3 give "Second revision"; four
                                                // gaps and h = 3 give "Fourth revision".
                                                if (revisionDays.length > 5) {
                                                    if (h == 0) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                    } else if (h == 1) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                    } else if (h == 2) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                    } else if (h == 3) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                    } else if (h == 4) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                    } else if (h == 5) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                    } else if (h == 6) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                    } else if (h == 7) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                    } else {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision");
                                                    }
                                                } else {
                                                    // Five or fewer gaps: one ordinal per revision.
                                                    if (h == 0) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                    } else if (h == 1) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                    } else if (h == 2) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                    } else if (h == 3) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                    } else {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision");
                                                    }
                                                }
                                            }
                                            showingData.add(allData.get(t));
                                        }
                                    } else if (cursor.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                                            date.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)) {
                                        // Revisions due up to today that are still pending are listed on today
                                        try {
                                            // Only when the tapped date is the day held in myDate:
                                            // a revision at or before that instant that is not
                                            // Completed is listed as "… revision pending", so
                                            // missed revisions gather on today. If status h can't
                                            // be read, the catch deletes the plan on the server.
                                            if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {


                                                // The overdue row takes the plan's single slot for
                                                // today, so a later revision of the same plan that
                                                // also falls due cannot add a second row.
                                                if (!showMap.containsKey(allData.get(t).getId())) {
                                                    showMap.put(allData.get(t).getId(), "");
                                                    cursor.set(Calendar.HOUR_OF_DAY, 0);
                                                    // The hour is already zeroed from the walk above; a
                                                    // past revision always passes this test, so overdue
                                                    // rows offer mark-complete.
                                                    if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                        allData.get(t).setShowMarkComplete(true);
                                                    } else {
                                                        allData.get(t).setShowMarkComplete(false);
                                                    }
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                                    // Ordinals follow the same mapping as above, with
                                                    // "pending" appended.
                                                    if (revisionDays.length > 5) {
                                                        if (h == 0) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                        } else if (h == 1) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                        } else if (h == 2) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                        } else if (h == 3) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                        } else if (h == 4) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                        } else if (h == 5) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                        } else if (h == 6) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                        } else if (h == 7) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                        } else {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision pending");
                                                        }
                                                    } else {
                                                        if (h == 0) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                        } else if (h == 1) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                        } else if (h == 2) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                        } else if (h == 3) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                        } else {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision pending");
                                                        }
                                                    }
                                                    // Added after the name has been set to one of the
                                                    // pending labels.
                                                    showingData.add(allData.get(t));
                                                }
                                            }
                                        } catch (Exception err) {
                                            // A plan whose status list has no entry for this
                                            // revision is deleted on the server and its reminders
                                            // cancelled.
                                            deletePlanWithId(allData.get(t).getId());
                                        }
                                    }
                                }

                                // Set once per single-session plan with revisions; the last
                                // adapter set holds every item collected for the date.
                                adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                                rv_list.setAdapter(adapter);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Plans with malformed data are skipped
                            }
                        } else {
                            try {
                                // Multi-day plan: each day from start to end is a study day, then
                                // revisions count forward from the end time.
                                Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                                Date planEnd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date_time);
                                long now = new Date().getTime();
                                long startMillis = planStart.getTime();
                                long untilStart = startMillis - now;

                                Calendar startDay = Calendar.getInstance();
                                startDay.setTimeInMillis(planStart.getTime());

                                Calendar endDay = Calendar.getInstance();
                                endDay.setTimeInMillis(planEnd.getTime());

                                Calendar cursor = Calendar.getInstance();
                                cursor.setTimeInMillis(untilStart);

                                // A range plan without revisions is listed on each day of the
                                // range as Studied or Study pending; pending rows always offer
                                // mark-complete.
                                if (allData.get(t).getRevision_type().equals("no")) {
                                    long difference = planEnd.getTime() - planStart.getTime();
                                    int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                                    // days + 1 covers both ends: a 72-hour range gives days = 3
                                    // and four listed days.
                                    for (int h = 0; h < days + 1; h++) {
                                        long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                        cursor.setTimeInMillis(planStart.getTime() + addedDays);

                                        if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                            if (!showMap.containsKey(allData.get(t).getId())) {
                                                // The id is stored before the status is read, so
                                                // when reading fails the plan stays out of the list
                                                // and also blocks any later match in this pass.
                                                try {
                                                    showMap.put(allData.get(t).getId(), "");
                                                    if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                                        allData.get(t).setShowMarkComplete(false);
                                                    } else {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                                        allData.get(t).setShowMarkComplete(true);
                                                    }
                                                    showingData.add(allData.get(t));
                                                } catch (Exception err) {
                                                    // Entries with incomplete status data are left out
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Gaps after the end time, such as "2-5".
                                    String[] revisionDays = allData.get(t).getRevision_type().split("-");

                                    long difference = planEnd.getTime() - planStart.getTime();
                                    int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                                    // Study days first, revision days afterwards.
                                    for (int h = 0; h < days + 1; h++) {
                                        long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                        cursor.setTimeInMillis(planStart.getTime() + addedDays);
                                        // Hour zeroed for the "before now" test; the day fields
                                        // stay the same.
                                        cursor.set(Calendar.HOUR_OF_DAY, 0);

                                        // Days after the start are listed only while the initial
                                        // study is not Completed, labelled "Not studied", and
                                        // offer mark-complete once that day has begun. After the
                                        // study is marked Completed only the start day and
                                        // revision days list the plan.
                                        if (h > 0) {
                                            try {
                                                // A null or unreadable before-start status throws,
                                                // and the catch below only logs it, so that day
                                                // shows nothing.
                                                if (!(allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                    if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                            cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                            cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                        if (!showMap.containsKey(allData.get(t).getId())) {
                                                            showMap.put(allData.get(t).getId(), "");

                                                            if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                                allData.get(t).setShowMarkComplete(true);
                                                            } else {
                                                                allData.get(t).setShowMarkComplete(false);
                                                            }
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Not studied");
                                                            showingData.add(allData.get(t));
                                                        }
                                                    }
                                                }
                                            } catch (Exception err) {
                                                // Failures on later study days are logged, with no
                                                // other effect.
                                                err.printStackTrace();
                                            }
                                        } else {
                                            // The start day is listed as Studied or Not Studied
                                            // whatever its date.
                                            cursor.set(Calendar.HOUR_OF_DAY, 0);
                                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                try {
                                                    if (!showMap.containsKey(allData.get(t).getId())) {
                                                        showMap.put(allData.get(t).getId(), "");
                                                        // A Completed initial study hides the mark-complete
                                                        // action.
                                                        if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                                            allData.get(t).setShowMarkComplete(false);
                                                        } else {
                                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Not Studied");
                                                            if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                                allData.get(t).setShowMarkComplete(true);
                                                            } else {
                                                                allData.get(t).setShowMarkComplete(false);
                                                            }
                                                        }
                                                        showingData.add(allData.get(t));
                                                    }
                                                } catch (Exception err) {
                                                    // Entries with incomplete status data are left out
                                                }
                                            }
                                        }
                                    }

                                    // Revision times start from the end and add up: end on the 4th
                                    // with "2-5" gives the 6th and 11th.
                                    long revisionTime = planEnd.getTime();

                                    for (int h = 0; h < revisionDays.length; h++) {

                                        // Gap in days times 86,400,000 ms per day.
                                        revisionTime += Long.parseLong(revisionDays[h]) * 86400000;
                                        cursor.setTimeInMillis(revisionTime);
                                        // Zeroing the hour lets a revision due today count as
                                        // started.
                                        cursor.set(Calendar.HOUR_OF_DAY, 0);

                                        // Same labelling as for single sessions: Revised when
                                        // status h is Completed, otherwise the ordinal from the
                                        // mapping below.
                                        if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                            try {
                                                if (!showMap.containsKey(allData.get(t).getId())) {
                                                    showMap.put(allData.get(t).getId(), "");
                                                    // Status h is read by position; a missing entry
                                                    // falls into the empty catch and the plan stays out
                                                    // of the list.
                                                    if ((allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                                        allData.get(t).setShowMarkComplete(false);
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                                    } else {
                                                        if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                            allData.get(t).setShowMarkComplete(true);
                                                        } else {
                                                            allData.get(t).setShowMarkComplete(false);
                                                        }

                                                        // More than five gaps pair ordinals: h 0–1 First,
                                                        // 2–3 Second, 4–5 Third, 6–7 Fourth, 8 and above
                                                        // Final; otherwise First to Fourth, then Fifth.
                                                        if (revisionDays.length > 5) {
                                                            if (h == 0) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                            } else if (h == 1) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                            } else if (h == 2) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                            } else if (h == 3) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                            } else if (h == 4) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                            } else if (h == 5) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                            } else if (h == 6) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                            } else if (h == 7) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                            } else {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision");
                                                            }
                                                        } else {
                                                            if (h == 0) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                            } else if (h == 1) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                            } else if (h == 2) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                            } else if (h == 3) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                            } else {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision");
                                                            }
                                                        }
                                                    }

                                                    // One row per plan: showMap was set above, so later
                                                    // revision days can't add this plan again.
                                                    showingData.add(allData.get(t));
                                                }
                                            } catch (Exception err) {
                                                // Entries with incomplete status data are left out
                                            }
                                        } else if (cursor.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                                                date.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)) {
                                            // Revisions due up to today that are still pending are listed on today
                                            try {
                                                // Overdue revisions of a range plan are listed on
                                                // the day held in myDate when not Completed; an
                                                // unreadable status leads to the catch, which
                                                // deletes the plan.
                                                if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                                    if (!showMap.containsKey(allData.get(t).getId())) {
                                                        showMap.put(allData.get(t).getId(), "");
                                                        cursor.set(Calendar.HOUR_OF_DAY, 0);
                                                        if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                            allData.get(t).setShowMarkComplete(true);
                                                        } else {
                                                            allData.get(t).setShowMarkComplete(false);
                                                        }
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                                        if (revisionDays.length > 5) {
                                                            if (h == 0) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                            } else if (h == 1) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                            } else if (h == 2) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                            } else if (h == 3) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                            } else if (h == 4) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                            } else if (h == 5) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                            } else if (h == 6) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                            } else if (h == 7) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                            } else {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision pending");
                                                            }
                                                        } else {
                                                            if (h == 0) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                            } else if (h == 1) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                            } else if (h == 2) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                            } else if (h == 3) {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                            } else {
                                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision pending");
                                                            }
                                                        }
                                                        showingData.add(allData.get(t));
                                                    }
                                                }
                                            } catch (Exception err) {
                                                // Deletes through request code 4, which also cancels
                                                // the plan's reminders.
                                                deletePlanWithId(allData.get(t).getId());
                                            }
                                        }
                                    }
                                }

                                // Set after each range plan; all adapters share the same
                                // showingData.
                                adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                                rv_list.setAdapter(adapter);
                            } catch (ParseException e) {
                                // Parse failures are logged; any other exception for this plan is
                                // swallowed by the next handler.
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Plans with malformed data are skipped
                            }
                        }
                    }
                }
            }
        });

        // setTouchNClick registers these views with the base class; their clicks arrive in
        // onClick.
        setTouchNClick(R.id.btn_refresh);
        setTouchNClick(R.id.btn_add);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.txt_title);

        // The first list is for today, built last so that the strip already exists when
        // setupTodayData moves it back to today.
        setupTodayData();
    }

    /**
     * Builds the list for the current day, and runs at startup and after every server reply that
     * changes plans. The rules match onDateSelected with the date fixed to now. One difference:
     * for single-session plans the hour and minute are both zeroed, and an overdue revision is
     * collected whenever it lies before myDate, with no check on the day being shown. A plan whose
     * revision status can't be read in an overdue check is deleted.
     */
    private void setupTodayData() {
        // The day listed is always now, whatever the strip had selected.
        Calendar date = Calendar.getInstance();
        // Clears both dedup maps and the item list for a fresh pass; showMapEvent is replaced
        // twice, which leaves the same empty map.
        showMapEvent = new HashMap<>();
        showingData = new ArrayList<>();
        showMap = new HashMap<>();
        showMapEvent = new HashMap<>();

        // Moves the strip's selection back to today so it agrees with the list built here.
        horizontalCalendar.goToday(true);
        // Read fresh, so a list just written by the reply handler is what gets shown.
        List<MyPlan.Data> allData = MyApp.getApplication().readMyPlan();

        for (int t = 0; t < allData.size(); t++) {
            if (allData.get(t).getStrategy_type().equals("DailyTask")) {
                // Daily tasks are not listed in the calendar
            } else if (allData.get(t).getTopic() == null) {
                // Plans without a topic are skipped
            } else {
                String end_date_time = allData.get(t).getEnd_date_time();
                String start_date_time = allData.get(t).getStart_date_time();

                // Single session: revisions count forward from the start time.
                if (start_date_time.equals(end_date_time)) {
                    try {
                        long now = new Date().getTime();

                        Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                        long startMillis = planStart.getTime();


                        long untilStart = startMillis - now;

                        Calendar startDay = Calendar.getInstance();
                        startDay.setTimeInMillis(planStart.getTime());

                        Calendar cursor = Calendar.getInstance();
                        cursor.setTimeInMillis(planStart.getTime());

                        // Without revisions the plan is listed only on its session day, and a
                        // pending one always offers mark-complete.
                        if (allData.get(t).getRevision_type().equals("no")) {
                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                if (!showMap.containsKey(allData.get(t).getId())) {
                                    showMap.put(allData.get(t).getId(), "");
                                    if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                        allData.get(t).setShowMarkComplete(false);
                                    } else {
                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                        allData.get(t).setShowMarkComplete(true);
                                    }

                                    showingData.add(allData.get(t));
                                }
                            }

                            // A new adapter over the same showingData; the last one set shows
                            // everything collected.
                            adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                            rv_list.setAdapter(adapter);
                            continue;
                        }

                        // Dash-separated whole-day gaps.
                        String[] revisionDays = allData.get(t).getRevision_type().split("-");

                        cursor.setTimeInMillis(planStart.getTime());
                        // Hour and minute both zeroed: due 18:30 becomes 00:00 of that day, so
                        // anything due today counts as started for the mark-complete test.
                        cursor.set(Calendar.HOUR_OF_DAY, 0);
                        cursor.set(Calendar.MINUTE, 0);

                        // The session day is listed as Studied or Study pending.
                        if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) && cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) && cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                            if (!showMap.containsKey(allData.get(t).getId())) {
                                showMap.put(allData.get(t).getId(), "");
                                if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                    allData.get(t).setShowMarkComplete(false);
                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                } else {
                                    // Pending study offers mark-complete only if its day has
                                    // begun.
                                    if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                        allData.get(t).setShowMarkComplete(true);
                                    } else {
                                        allData.get(t).setShowMarkComplete(false);
                                    }
                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                }
                                showingData.add(allData.get(t));
                            }
                        }

                        // Cumulative walk: each gap moves planStart forward from the previous
                        // revision.
                        for (int h = 0; h < revisionDays.length; h++) {

                            long days = Long.parseLong(revisionDays[h]);

                            days *= 86400000;

                            // Running total; after the loop it holds the last revision time.
                            planStart = new Date(planStart.getTime() + days);
                            cursor.setTimeInMillis(planStart.getTime());
                            // Same hour and minute zeroing for each revision day.
                            cursor.set(Calendar.HOUR_OF_DAY, 0);
                            cursor.set(Calendar.MINUTE, 0);

                            // A revision due today is Revised when its status h is Completed,
                            // otherwise labelled with its ordinal.
                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                if (!showMap.containsKey(allData.get(t).getId())) {
                                    showMap.put(allData.get(t).getId(), "");

                                    // Status h is read by position; a plan missing this entry is
                                    // skipped.
                                    if ((allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                        allData.get(t).setShowMarkComplete(false);
                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                    } else {
                                        if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                            allData.get(t).setShowMarkComplete(true);
                                        } else {
                                            allData.get(t).setShowMarkComplete(false);
                                        }

                                        // More than five gaps pair ordinals: h 0–1 First, 2–3
                                        // Second, 4–5 Third, 6–7 Fourth, 8 and above Final;
                                        // otherwise First to Fourth, then Fifth.
                                        if (revisionDays.length > 5) {
                                            if (h == 0) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                            } else if (h == 1) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                            } else if (h == 2) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                            } else if (h == 3) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                            } else if (h == 4) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                            } else if (h == 5) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                            } else if (h == 6) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                            } else if (h == 7) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                            } else {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision");
                                            }
                                        } else {
                                            if (h == 0) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                            } else if (h == 1) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                            } else if (h == 2) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                            } else if (h == 3) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                            } else {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision");
                                            }
                                        }
                                    }
                                    // The plan keeps its one row for today.
                                    showingData.add(allData.get(t));
                                }
                            } else if (cursor.getTimeInMillis() < myDate.getTimeInMillis()) {
                                // Revisions due before now that are still pending are listed on today
                                try {
                                    // Any revision time before myDate that is not Completed is
                                    // listed today as pending, with no day check, since the day
                                    // shown here is always now. When status h can't be read, the
                                    // catch deletes the plan.
                                    if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {


                                        if (!showMap.containsKey(allData.get(t).getId())) {
                                            showMap.put(allData.get(t).getId(), "");
                                            // Already zeroed above; an overdue time is in the
                                            // past, so mark-complete is offered.
                                            cursor.set(Calendar.HOUR_OF_DAY, 0);
                                            if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                allData.get(t).setShowMarkComplete(true);
                                            } else {
                                                allData.get(t).setShowMarkComplete(false);
                                            }
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                            if (revisionDays.length > 5) {
                                                if (h == 0) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                } else if (h == 1) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                } else if (h == 2) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                } else if (h == 3) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                } else if (h == 4) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                } else if (h == 5) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                } else if (h == 6) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                } else if (h == 7) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                } else {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision pending");
                                                }
                                            } else {
                                                if (h == 0) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                } else if (h == 1) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                } else if (h == 2) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                } else if (h == 3) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                } else {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision pending");
                                                }
                                            }
                                            showingData.add(allData.get(t));
                                        }
                                    }
                                } catch (Exception err) {
                                    // Deletes through request code 4, whose reply rebuilds this
                                    // list.
                                    deletePlanWithId(allData.get(t).getId());
                                }
                            }
                        }

                        // Set after each single-session plan with revisions.
                        adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                        rv_list.setAdapter(adapter);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Plans with malformed data are skipped
                    }
                } else {
                    try {
                        // Range plan: study days from start to end, then revisions from the end
                        // time.
                        Date planStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start_date_time);
                        Date planEnd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end_date_time);
                        long now = new Date().getTime();
                        long startMillis = planStart.getTime();
                        long untilStart = startMillis - now;

                        Calendar startDay = Calendar.getInstance();
                        startDay.setTimeInMillis(planStart.getTime());

                        Calendar endDay = Calendar.getInstance();
                        endDay.setTimeInMillis(planEnd.getTime());

                        Calendar cursor = Calendar.getInstance();
                        cursor.setTimeInMillis(untilStart);

                        // A range plan without revisions lists today as Studied or Study pending
                        // when today falls inside the range.
                        if (allData.get(t).getRevision_type().equals("no")) {
                            long difference = planEnd.getTime() - planStart.getTime();
                            int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                            // Visits every day from the start through the whole-day count after
                            // it; a 72-hour range gives four days.
                            for (int h = 0; h < days + 1; h++) {
                                long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                cursor.setTimeInMillis(planStart.getTime() + addedDays);

                                if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                        cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                        cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                    if (!showMap.containsKey(allData.get(t).getId())) {
                                        showMap.put(allData.get(t).getId(), "");
                                        if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                            allData.get(t).setShowMarkComplete(false);
                                        } else {
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Study pending");
                                            allData.get(t).setShowMarkComplete(true);
                                        }
                                        showingData.add(allData.get(t));
                                    }
                                }
                            }

                        } else {
                            // Gaps after the end time.
                            String[] revisionDays = allData.get(t).getRevision_type().split("-");

                            long difference = planEnd.getTime() - planStart.getTime();
                            int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                            // Study days first; the hour is zeroed each time for the "before now"
                            // test.
                            for (int h = 0; h < days + 1; h++) {
                                long addedDays = 1L * h * 24 * 60 * 60 * 1000;
                                cursor.setTimeInMillis(planStart.getTime() + addedDays);
                                cursor.set(Calendar.HOUR_OF_DAY, 0);

                                // Days after the start appear only while the initial study is not
                                // Completed.
                                if (h > 0) {
                                    try {
                                        if (!(allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                            if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                                    cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                                    cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                                if (!showMap.containsKey(allData.get(t).getId())) {
                                                    showMap.put(allData.get(t).getId(), "");

                                                    if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                        allData.get(t).setShowMarkComplete(true);
                                                    } else {
                                                        allData.get(t).setShowMarkComplete(false);
                                                    }
                                                    // Later study days say "Not studied" and offer
                                                    // mark-complete once their day has begun.
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Not studied");
                                                    showingData.add(allData.get(t));
                                                }
                                            }
                                        }
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                } else {
                                    // The start day is listed whatever its study status.
                                    cursor.set(Calendar.HOUR_OF_DAY, 0);
                                    if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                            cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                            cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                        if (!showMap.containsKey(allData.get(t).getId())) {
                                            showMap.put(allData.get(t).getId(), "");
                                            if ((allData.get(t).getRevision_status().getBeforeStart()).equals("Completed")) {
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Studied");
                                                allData.get(t).setShowMarkComplete(false);
                                            } else {
                                                // The start day uses "Not Studied", capitalised
                                                // differently from later days.
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Not Studied");
                                                if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                    allData.get(t).setShowMarkComplete(true);
                                                } else {
                                                    allData.get(t).setShowMarkComplete(false);
                                                }
                                            }
                                            showingData.add(allData.get(t));
                                        }
                                    }
                                }
                            }

                            // Revisions count from the end time, each gap added to the previous
                            // revision.
                            long revisionTime = planEnd.getTime();

                            for (int h = 0; h < revisionDays.length; h++) {

                                // Gap in days times 86,400,000 ms per day.
                                revisionTime += Long.parseLong(revisionDays[h]) * 86400000;
                                cursor.setTimeInMillis(revisionTime);
                                cursor.set(Calendar.HOUR_OF_DAY, 0);

                                // A revision due today is labelled Revised or with its ordinal, as
                                // in the single-session case.
                                if (cursor.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                        cursor.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                        cursor.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                                    if (!showMap.containsKey(allData.get(t).getId())) {
                                        showMap.put(allData.get(t).getId(), "");
                                        // Status h is read by position; a missing entry reaches
                                        // the outer generic catch and drops this plan for the
                                        // pass.
                                        if ((allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                            allData.get(t).setShowMarkComplete(false);
                                            allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                        } else {
                                            if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                allData.get(t).setShowMarkComplete(true);
                                            } else {
                                                allData.get(t).setShowMarkComplete(false);
                                            }

                                            if (revisionDays.length > 5) {
                                                if (h == 0) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                } else if (h == 1) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                } else if (h == 2) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                } else if (h == 3) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                } else if (h == 4) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                } else if (h == 5) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                } else if (h == 6) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                } else if (h == 7) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                } else {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision");
                                                }
                                            } else {
                                                if (h == 0) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision");
                                                } else if (h == 1) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision");
                                                } else if (h == 2) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision");
                                                } else if (h == 3) {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision");
                                                } else {
                                                    allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision");
                                                }
                                            }
                                        }

                                        showingData.add(allData.get(t));
                                    }
                                } else if (cursor.getTimeInMillis() <= myDate.getTimeInMillis() && date.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                                        date.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)) {
                                    // Revisions due up to today that are still pending are listed on today
                                    try {
                                        // Overdue check for range plans: only when today is the
                                        // day held in myDate, a revision at or before that instant
                                        // that is not Completed is listed as pending; an
                                        // unreadable status deletes the plan.
                                        if (!(allData.get(t).getRevision_status().getValue().get(h).getStatus()).equals("Completed")) {
                                            if (!showMap.containsKey(allData.get(t).getId())) {
                                                showMap.put(allData.get(t).getId(), "");
                                                // The hour was zeroed when the cursor was set, so
                                                // any overdue time passes and the row offers
                                                // mark-complete.
                                                if (cursor.getTimeInMillis() < System.currentTimeMillis()) {
                                                    allData.get(t).setShowMarkComplete(true);
                                                } else {
                                                    allData.get(t).setShowMarkComplete(false);
                                                }
                                                allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Revised");
                                                if (revisionDays.length > 5) {
                                                    if (h == 0) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                    } else if (h == 1) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                    } else if (h == 2) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                    } else if (h == 3) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                    } else if (h == 4) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                    } else if (h == 5) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                    } else if (h == 6) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                    } else if (h == 7) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                    } else {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Final revision pending");
                                                    }
                                                } else {
                                                    if (h == 0) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - First revision pending");
                                                    } else if (h == 1) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Second revision pending");
                                                    } else if (h == 2) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Third revision pending");
                                                    } else if (h == 3) {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fourth revision pending");
                                                    } else {
                                                        allData.get(t).setName(allData.get(t).getSub_topic_name() + " (" + allData.get(t).getTopic().getTopic() + ") - Fifth revision pending");
                                                    }
                                                }
                                                showingData.add(allData.get(t));
                                            }
                                        }
                                    } catch (Exception err) {
                                        // Request code 4 delete, which also cancels this plan's
                                        // reminders.
                                        deletePlanWithId(allData.get(t).getId());
                                    }
                                }
                            }
                        }

                        // The last adapter set shows every plan collected for today.
                        adapter = new CalendarTopicsNewAdapter(CalendarActivityNew.this, showingData, date);
                        rv_list.setAdapter(adapter);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Plans with malformed data are skipped
                    }
                }
            }
        }
    }

    /**
     * Cancels the alarm whose PendingIntent was built for AlarmReceiver with request code `code`.
     * Android matches a PendingIntent by its intent and request code, so recreating the same
     * broadcast intent with the same code finds the existing one; cancelling both the alarm and
     * the PendingIntent stops it from firing.
     */
    public static void cancelReminder(Context context, int code) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent if one exists rather than creating
        // a separate one.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is removed first, then the PendingIntent itself is cancelled.
        alarmManager.cancel(sender);
        sender.cancel();
    }

    /**
     * Asks the server to delete the plan in the given list row and cancels its reminders right
     * after starting the request, without waiting for the reply. Reminder codes are the id, id +
     * 10, and id + h·100 for each gap h, so id 7 with three gaps cancels 7, 17, 7, 107 and 207.
     * Any exception, such as a position outside the list, is swallowed.
     */
    public void deletePlan(int position) {
        try {
            // The reply for request code 1 uses this position to remove the same row, so the
            // adapter must not be replaced before that reply arrives.
            deletingPosition = position;
            RequestParams params = new RequestParams();
            params.put("plan_id", adapter.data.get(position).getId());
            // Request code 1 routes the reply to the delete-by-position branch, which also removes
            // the plan from storage.
            postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/delete-plan", params, "Deleting plan...", 1);

            cancelReminder(CalendarActivityNew.this, adapter.data.get(position).getId()); //Cancel the old pending intent
            cancelReminder(CalendarActivityNew.this, adapter.data.get(position).getId() + 10);

            // One extra reminder code per revision gap.
            String[] revisionDays = adapter.data.get(position).getRevision_type().split("-");

            for (int h = 0; h < revisionDays.length; h++) {
                // h = 0 gives the id itself again; later gaps give id + 100, id + 200 and so on.
                cancelReminder(CalendarActivityNew.this, adapter.data.get(position).getId() + (h * 100));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Deletes a plan by id without touching the list, used when a plan's revision status can't be
     * read. The request has no progress text, and its reply (code 4) rebuilds today's list.
     * Exceptions are swallowed.
     */
    public void deletePlanWithId(int id) {
        try {
            deletingPlanId = id;
            RequestParams params = new RequestParams();
            params.put("plan_id", id);
            // Request code 4 routes the reply to the branch that refreshes the strip and today's
            // list.
            postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/delete-plan", params, "", 4);

            cancelReminder(CalendarActivityNew.this, id); //Cancel the old pending intent
            cancelReminder(CalendarActivityNew.this, id + 10);

            // Cancels id + h·100 for h from 0 to 5, whatever the plan's actual number of gaps; id
            // 7 gives 7, 107, 207, 307, 407 and 507.
            for (int h = 0; h <= 5; h++) {
                cancelReminder(CalendarActivityNew.this, id + (h * 100));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Request code 456 reloads all plans with code 3, which rewrites storage and rebuilds today's
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 456) {
            postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/get-plan", new RequestParams(), "", 3);
        }
    }

    /**
     * Nothing is reloaded on resume; the list only changes through explicit reloads and the reply
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Order matters here: the layout must be set before views are looked up, the colours and
     * myDate before setupViews reads them, and the response listener before any request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Assigned before setupViews, because the calendar builder reads the colours only once.
        textColorMiddle = getResources().getColor(R.color.app_yellow);
        textColorSelected = getResources().getColor(R.color.white);
        textColorNormal = Color.LTGRAY;

        // Fixed "now" for every overdue-revision check for as long as this activity lives.
        myDate = Calendar.getInstance();

        // Replies to postCallAuth calls come back to this activity's callback methods.
        setResponseListener(this);
        // Builds the strip and fills today's list from storage; no server call happens on open.
        setupViews();

        // Shows the introduction message only the first time; the flag is stored through
        // MyApp.setStatus and checked on every open.
        if (!MyApp.getStatus("firstCalendar")) {
            MyApp.setStatus("firstCalendar", true);
            MyApp.popMessage("Acme", "This is where the magic has happened.\nI have planned your revision, based upon your topic and subtopic. So that you need not worry about it.", CalendarActivityNew.this);
        }
    }

    /**
     * Sends the complete plan record for the given row with a new revision_status object; the
     * reply (code 2) replaces the row and the stored plan, then all plans are reloaded.
     * deletingPosition is reused to remember which row the reply applies to.
     */
    public void updatePlan(int position, JSONObject revision_status) {
        deletingPosition = position;
        RequestParams params = new RequestParams();
        params.put("plan_id", adapter.data.get(position).getId());
        // Reads from deletingPosition, which was just set to position, so it is the same row.
        params.put("topic_id", adapter.data.get(deletingPosition).getTopic_id());
        params.put("sub_topic_name", adapter.data.get(position).getSub_topic_name());
        params.put("strategy_type", adapter.data.get(position).getStrategy_type());
        params.put("revision_type", adapter.data.get(position).getRevision_type());
        // The status object is sent as given; its shape must match what the server expects for
        // revision_status.
        params.put("revision_status", revision_status);
        params.put("start_date_time", adapter.data.get(position).getStart_date_time());
        params.put("end_date_time", adapter.data.get(position).getEnd_date_time());
        // Request code 2 routes the reply to the update branch.
        postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/update-plan", params, "Updating...", 2);
    }

    /**
     * Row position waiting on a delete or update reply; -1 until the first request. Both request
     * kinds share it, so a second request sent before the first reply changes which row the first
     * reply applies to.
     */
    private int deletingPosition = -1;
    private int deletingPlanId;

    /**
     * Dispatches server replies by request code: 1 delete by position, 2 update, 3 reload, 4
     * delete by id. Success comes from the boolean "status" field, and on failure the server's
     * "message" is shown in a dialog.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            // optBoolean returns false when "status" is missing, so a reply without it is treated
            // as a failure.
            if (response.optBoolean("status")) {

                try {
                    List<MyPlan.Data> allPlans = MyApp.getApplication().readMyPlan();
                    // The id is read before the row is removed, because the row can't be looked up
                    // afterwards.
                    int id = adapter.data.get(deletingPosition).getId();

                    // Removes the row from the adapter's own list and redraws at once, before
                    // storage is rewritten.
                    adapter.data.remove(deletingPosition);
                    adapter.notifyDataSetChanged();

                    // Removes every stored plan with this id.
                    for (int t = 0; t < allPlans.size(); t++) {
                        if (allPlans.get(t).getId() == id) {
                            allPlans.remove(t);
                        }
                    }

                    // Storage without the deleted plan is written, then the markers and today's
                    // list are rebuilt from it.
                    MyApp.getApplication().writeMyPlan(allPlans);

                    // Refresh first so the markers recompute, then today's list is rebuilt and the
                    // strip moves to today.
                    horizontalCalendar.refresh();
                    setupTodayData();

                } catch (Exception e) {

                }
            } else {
                MyApp.popMessage("Error", response.optString("message"), CalendarActivityNew.this);
            }

        } else if (requestCode == 2) {
            // On success the row and the stored plan are replaced; either way the plans are
            // reloaded below.
            if (response.optBoolean("status")) {
                List<MyPlan.Data> allPlans = MyApp.getApplication().readMyPlan();
                // Read before parsing so the stored copy can be replaced by id.
                int id = adapter.data.get(deletingPosition).getId();

                try {
                    // The updated plan arrives under "data"; a missing object throws into the
                    // empty catch, leaving the row and storage unchanged.
                    MyPlan.Data data = new Gson().fromJson(response.optJSONObject("data").toString(), MyPlan.Data.class);
                    // The topic object is carried over from the old row, so the new row keeps the
                    // topic that labels read and that the list filters on.
                    data.setTopic(adapter.data.get(deletingPosition).getTopic());
                    adapter.data.set(deletingPosition, data);
                    adapter.notifyDataSetChanged();

                    for (int t = 0; t < allPlans.size(); t++) {
                        if (allPlans.get(t).getId() == id) {
                            // Replaces every stored plan with this id by the updated one.
                            allPlans.set(t, data);
                        }
                    }

                    MyApp.getApplication().writeMyPlan(allPlans);

                } catch (Exception e) {

                }
            } else {
                MyApp.popMessage("Error", response.optString("message"), CalendarActivityNew.this);
            }

            // The reload runs whether or not the update succeeded, so the screen resyncs with the
            // server either way.
            postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/get-plan", new RequestParams(), "Please wait...", 3);
        } else if (requestCode == 3) {
            try {
                // Parse failures are ignored; the strip and list are then left as they were.
                MyPlan myPlan = new Gson().fromJson(response.toString(), MyPlan.class);
                // An empty data list leaves stored plans untouched, and the strip and today's list
                // are still rebuilt from storage.
                if (myPlan.getData().size() > 0) {
                    List<MyPlan.Data> allPlans = new ArrayList<>();
                    allPlans.add(myPlan.getData().get(0));

                    // The server's whole plan list replaces storage.
                    MyApp.getApplication().writeMyPlan(myPlan.getData());
                }

                // Markers and today's list are rebuilt from the newly written storage.
                horizontalCalendar.refresh();
                setupTodayData();
            } catch (Exception err) {

            }
        } else if (requestCode == 4) {
            // Reply to deletePlanWithId: on success the plan is removed from storage, then the strip
            // and today's list are rebuilt.
            if (response.optBoolean("status")) {

                List<MyPlan.Data> allPlans = MyApp.getApplication().readMyPlan();
                for (int i = 0; i < allPlans.size(); i++) {
                    if (allPlans.get(i).getId() == deletingPlanId)
                        allPlans.remove(i);
                }
                MyApp.getApplication().writeMyPlan(allPlans);

                horizontalCalendar.refresh();
                setupTodayData();

            } else {
                MyApp.popMessage("Error", response.optString("message"), CalendarActivityNew.this);
            }
        }
    }

    /**
     * Any timed-out request just shows a message; nothing is retried here.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {
        MyApp.popMessage("Error", "Connection timed-out, please try again.", CalendarActivityNew.this);
    }

    /**
     * Array replies are not used by this screen.
     */
    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    /**
     * Error messages from the base class get no extra handling here.
     */
    @Override
    public void onErrorReceived(String message) {

    }

    /**
     * The base class handles its own clicks first, then this screen handles back, refresh, add and
     * title.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.btn_back) {
            // Closes the screen; nothing is saved here.
            finish();
        } else if (view.getId() == R.id.btn_refresh) {
            try {
                // Reloads every plan with request code 3. If starting the call throws, the session
                // is treated as broken: the login flag is cleared, the login screen opens and
                // every activity in this task is finished.
                postCallAuth(CalendarActivityNew.this, "https://api.example/public/api/S1/get-plan", new RequestParams(), "Please wait...", 3);
            } catch (Exception e) {
                // The login flag is cleared before the login screen starts, so the app does not
                // treat the user as logged in afterwards.
                MyApp.showMassage(CalendarActivityNew.this, "Session error!");
                MyApp.setStatus("isLoginApp", false);
                startActivity(new Intent(CalendarActivityNew.this, LoginActivity.class));
                finishAffinity();
            }
        } else if (view.getId() == R.id.btn_add) {
            // Started without a result, so returning from it does not trigger the reload in
            // onActivityResult; the list updates on the next reload.
            startActivity(new Intent(CalendarActivityNew.this, AddPlanActivity.class));
        } else if (view.getId() == R.id.txt_title) {
            // Replacing showMapEvent lets markers be drawn again before the strip jumps back to
            // today.
            showMapEvent = new HashMap<>();
            horizontalCalendar.goToday(true);
        }
    }
}

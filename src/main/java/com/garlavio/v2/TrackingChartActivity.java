/*
 * Shows the user's saved study plan as a tracking chart, filtered and sorted through three
 * spinners. setupViews builds the spinners and ends with setupData("", "", ""), which lists every
 * plan entry except "DailyTask" ones. The status spinner and the subject spinner each rebuild the
 * adapter through setupData. For Completed, Ongoing, Pending and Upcoming, setupData calls
 * getFilteredData, which rereads the plan and sorts entries into groups by their revision status
 * and revision dates. The sort spinner only reorders the adapter that is currently shown.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.TrackingChartAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;
import com.garlavio.v2.model.Topic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackingChartActivity extends CustomActivity {

    private RecyclerView rv_data;
    private Spinner spinner_show, spinner_sorting, spinner_topics;
    /**
     * A new adapter is created on every setupData call, and the sort spinner works on whichever
     * one is current.
     */
    private TrackingChartAdapter adapter;

    private void setupViews() {
        spinner_show = findViewById(R.id.spinner_show);
        rv_data = findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new LinearLayoutManager(TrackingChartActivity.this));
        spinner_sorting = findViewById(R.id.spinner_sorting);
        spinner_topics = findViewById(R.id.spinner_topics);
        setTouchNClick(R.id.btn_back);
        List<String> showsList = new ArrayList<>();
        // Position 0 is a prompt that the listener ignores, which also covers the selection event
        // a Spinner fires for position 0 when its adapter is first set.
        showsList.add("Show");
        showsList.add("All");
        showsList.add("Completed");
        showsList.add("Ongoing");
        showsList.add("Pending");
        showsList.add("Upcoming");
        ArrayAdapter<String> showAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_topics, showsList);
        spinner_show.setAdapter(showAdapter);
        List<String> sorting = new ArrayList<>();
        sorting.add("Sort By");
        sorting.add("Subjects");
        sorting.add("Date");
        ArrayAdapter<String> sortingAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_topics, sorting);
        spinner_sorting.setAdapter(sortingAdapter);

        spinner_show.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A status choice passes an empty topic, so any subject picked earlier is dropped
                // from the filter.
                if (position != 0) setupData(spinner_show.getSelectedItem().toString(), "", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {

                } else if (position == 1) {
                    // Sorting reorders only the current adapter; choosing a new filter builds a
                    // fresh adapter, so this order is not carried over.
                    adapter.sortListAlphabetically();
                } else {
                    adapter.sortListDate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Topics with a null name are skipped, so spinner positions do not line up with indexes in
        // topics; the selected entry is therefore matched by its name.
        List<Topic.Data> topics = MyApp.getApplication().readTopics();
        List<String> topicNames = new ArrayList<>();
        topicNames.add("Select Subject");
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getTopic() != null) topicNames.add(topics.get(i).getTopic());
        }
        ArrayAdapter<String> adapter_topics = new ArrayAdapter<String>(TrackingChartActivity.this, R.layout.item_spinner_topics, topicNames);
        spinner_topics.setAdapter(adapter_topics);
        spinner_topics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A subject choice passes an empty status, and setupData checks topic first, so
                // the subject alone decides the list.
                if (position != 0) setupData("", "", spinner_topics.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // First fill with no filters; it reaches the final else branch of setupData and shows the
        // whole non-"DailyTask" plan.
        setupData("", "", "");
    }


    /**
     * Precedence: a non-empty topic wins, then the show value. "All" and any unrecognised value,
     * including the empty string, list every non-"DailyTask" entry with no status filter.
     */
    private void setupData(String show, String sort, String topic) {
        final List<MyPlan.Data> list = MyApp.getApplication().readMyPlan();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStrategy_type().equals("DailyTask")) {
                // Stepping i back after a removal revisits the index the next element moved into;
                // without it, in ["DailyTask", "DailyTask", X] only the first would be removed.
                list.remove(i);
                i--;
            }
        }

        if (!topic.isEmpty()) {
            List<MyPlan.Data> data = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Entries whose topic object is null never match; the comparison is an exact,
                // case-sensitive name match.
                if (!list.get(i).getStrategy_type().equals("DailyTask") && list.get(i).getTopic() != null && topic.equals(list.get(i).getTopic().getTopic())) {
                    data.add(list.get(i));
                }
            }
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, data, "");
            rv_data.setAdapter(adapter);
        } else if (show.equals("All")) {
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, list, "");
            rv_data.setAdapter(adapter);
        } else if (show.equals("Completed")) {
            // getFilteredData reads the plan again itself rather than using list.
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, getFilteredData("Completed"), "Completed");
            rv_data.setAdapter(adapter);
        } else if (show.equals("Ongoing")) {
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, getFilteredData("Ongoing"), "Ongoing");
            rv_data.setAdapter(adapter);
        } else if (show.equals("Pending")) {
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, getFilteredData("Pending"), "Pending");
            rv_data.setAdapter(adapter);
        } else if (show.equals("Upcoming")) {
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, getFilteredData("Upcoming"), "Upcoming");
            rv_data.setAdapter(adapter);
        } else {
            adapter = new TrackingChartAdapter(TrackingChartActivity.this, list, "");
            rv_data.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Only btn_back is registered for clicks here.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_chart);
        setupViews();
        // The "firstTrack" flag is set before the popup is shown, so the explanation appears only
        // the first time the screen is opened.
        if (!MyApp.getStatus("firstTrack")) {
            MyApp.setStatus("firstTrack", true);
            MyApp.popMessage("Acme", "Tracking chart is used to track your revisions. As you go on revising tracking chart will show that with green color.", TrackingChartActivity.this);
        }
    }

    /**
     * Returns the plan entries, other than "DailyTask" ones, that have a non-null topic and match
     * key. Completed and Pending compare the overall revision status. Upcoming and Ongoing
     * consider only entries whose overall status is neither of those, and walk each entry's
     * revision schedule. Any other key returns an empty list.
     */
    private List<MyPlan.Data> getFilteredData(String key) {
        // Captured once, so every entry and revision is compared against the same moment.
        Calendar today = Calendar.getInstance();
        List<MyPlan.Data> updatedList = new ArrayList<>();
        List<MyPlan.Data> plannerList = MyApp.getApplication().readMyPlan();

        for (int i = 0; i < plannerList.size(); i++) {
            if (plannerList.get(i).getStrategy_type().equals("DailyTask")) {
                plannerList.remove(i);
                i--;
            }
        }


        if (key.equals("Completed")) {
            for (int i = 0; i < plannerList.size(); i++) {
                try {
                    // An exception here, such as a null revision status, leaves the entry out of
                    // Completed.
                    if (plannerList.get(i).getTopic() != null) {
                        if (plannerList.get(i).getRevision_status().getStatus().equals("Completed")) {
                            updatedList.add(plannerList.get(i));
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (key.equals("Pending")) {
            for (int i = 0; i < plannerList.size(); i++) {
                try {
                    if (plannerList.get(i).getTopic() != null) {
                        if (plannerList.get(i).getRevision_status().getStatus().equals("Not Completed")) {
                            updatedList.add(plannerList.get(i));
                        }
                    }
                } catch (Exception e) {
                    // Unlike Completed, an entry whose status cannot be read, for example because
                    // the revision status is null, is counted as Pending.
                    updatedList.add(plannerList.get(i));
                }
            }
        } else if (key.equals("Upcoming")) {
            // Keyed by plan id so that an entry with several qualifying revisions appears once;
            // the result follows HashMap key order, not plan order.
            Map<Integer, MyPlan.Data> data = new HashMap<>();
            for (int i = 0; i < plannerList.size(); i++) {
                if (plannerList.get(i).getTopic() != null) {
                    try {
                        // Entries whose overall status is already Completed or Not Completed are
                        // skipped here; only other status values are checked against the schedule.
                        if (plannerList.get(i).getRevision_status().getStatus().equals("Completed") || plannerList.get(i).getRevision_status().getStatus().equals("Not Completed")) {

                        } else {
                            try {
                                // the start date must parse too, although only the end date is used
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                // If either date fails to parse, the ParseException catch below
                                // skips the entry without any message.
                                sdf1.parse(plannerList.get(i).getStart_date_time());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                Date endDate = sdf.parse(plannerList.get(i).getEnd_date_time());
                                long timeLeft = endDate.getTime() - (new Date().getTime());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(timeLeft);
                                long newDate = endDate.getTime();
                                if (data.containsKey(plannerList.get(i).getId())) {

                                } else {
                                    // Offsets are joined with "-". For example, "1-3-7" gives
                                    // revision dates 1, 4 and 11 days after the end date, and "no"
                                    // means no revisions. A part that is not a number makes
                                    // parseLong throw, the outer catch drops the entry, and the
                                    // rest of its schedule is not checked.
                                    String[] dates = plannerList.get(i).getRevision_type().split("-");
                                    if (plannerList.get(i).getRevision_type().equals("no")) {

                                    } else {
                                        for (int k = 0; k < dates.length; k++) {
                                            // revision offsets in days add up from the end date
                                            newDate += Long.parseLong(dates[k]) * 24 * 60 * 60 * 1000;
                                            calendar.setTimeInMillis(newDate);

                                            try {
                                                // A revision qualifies if its date is later than the
                                                // captured now and its own status at index k is not
                                                // Completed; a missing index k throws into the catch
                                                // below, so only that revision is skipped.
                                                if (calendar.getTimeInMillis() > today.getTimeInMillis()) {
                                                    if (!plannerList.get(i).getRevision_status().getValue().get(k).getStatus().equals("Completed")) {
                                                        try {
                                                            data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            for (Object id : data.keySet()) {
                updatedList.add(data.get(id));
            }
        } else if (key.equals("Ongoing")) {
            // Uses the same schedule walk as Upcoming, but a revision counts only when its date
            // falls on today's calendar day and its status is exactly "Not Completed".
            Map<Integer, MyPlan.Data> data = new HashMap<>();
            for (int i = 0; i < plannerList.size(); i++) {
                if (plannerList.get(i).getTopic() != null) {
                    try {
                        if (plannerList.get(i).getRevision_status().getStatus().equals("Completed") || plannerList.get(i).getRevision_status().getStatus().equals("Not Completed")) {

                        } else {
                            try {
                                // the start date must parse too, although only the end date is used
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                sdf1.parse(plannerList.get(i).getStart_date_time());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                Date endDate = sdf.parse(plannerList.get(i).getEnd_date_time());
                                long timeLeft = endDate.getTime() - (new Date().getTime());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(timeLeft);
                                long newDate = endDate.getTime();
                                if (data.containsKey(plannerList.get(i).getId())) {
                                } else {
                                    String[] dates = plannerList.get(i).getRevision_type().split("-");
                                    if (plannerList.get(i).getRevision_type().equals("no")) {

                                    } else {
                                        for (int k = 0; k < dates.length; k++) {
                                            // revision offsets in days add up from the end date
                                            newDate += Long.parseLong(dates[k]) * 24 * 60 * 60 * 1000;
                                            calendar.setTimeInMillis(newDate);
                                            // Year, month and day are compared separately, so the
                                            // time of day does not matter. With offsets "2", the
                                            // entry matches on the day two days after its end
                                            // date, in the default time zone.
                                            if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                                                if (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                                                    if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                                                        // Every branch reads the status at index k, so each
                                                        // k is handled the same way.
                                                        if (k == 0) {
                                                            // If index k is missing, the exception is caught
                                                            // only by the outer catch, which stops the walk for
                                                            // this entry; a match already stored for the entry
                                                            // stays in data.
                                                            if (plannerList.get(i).getRevision_status().getValue().get(0).getStatus().equals("Not Completed")) {
                                                                data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                            }
                                                        } else if (k == 1) {
                                                            if (plannerList.get(i).getRevision_status().getValue().get(1).getStatus().equals("Not Completed")) {
                                                                data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                            }
                                                        } else if (k == 2) {
                                                            if (plannerList.get(i).getRevision_status().getValue().get(2).getStatus().equals("Not Completed")) {
                                                                data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                            }
                                                        } else if (k == 3) {
                                                            if (plannerList.get(i).getRevision_status().getValue().get(3).getStatus().equals("Not Completed")) {
                                                                data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                            }
                                                        } else {
                                                            if (plannerList.get(i).getRevision_status().getValue().get(k).getStatus().equals("Not Completed")) {
                                                                data.put(plannerList.get(i).getId(), plannerList.get(i));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            for (Object id : data.keySet()) {
                updatedList.add(data.get(id));
            }
        }

        // Empty when nothing matches or when key is not one of the four names.
        return updatedList;
    }

}

/*
 * Shows one day's study plans as expandable calendar rows and turns row taps into plan changes
 * made through the host activity. onBindViewHolder fills each row from a MyPlan.Data entry: the
 * title, a yellow background when a note exists, and a date summary built from the end date plus
 * cumulative revision day offsets. MyViewHolder handles the taps: it toggles expansion on the
 * shared data list, opens the reminder and notes screens through SingleInstance, deletes plans,
 * and marks revisions done. Deleting and marking done depend on the host being a
 * CalendarActivityNew, whose deletePlan and updatePlan receive the row position.
 */
package com.garlavio.v2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.AddReminderActivity;
import com.garlavio.v2.CalendarActivityNew;
import com.garlavio.v2.NotesActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list of plans. It shares the list and the selected day with the host activity.
 */
public class CalendarTopicsNewAdapter extends RecyclerView.Adapter<CalendarTopicsNewAdapter.MyViewHolder> {

    /**
     * Entries are mutated in place when a row is expanded or a revision is marked done, so the
     * host's list sees the same changes.
     */
    public List<MyPlan.Data> data;
    private Activity activity;
    /**
     * The calendar day being shown. It decides whether the mark-done button appears and which
     * revision dates count as due.
     */
    private Calendar selectedDate;

    public CalendarTopicsNewAdapter(Activity activity, List<MyPlan.Data> data, Calendar selectedDate) {
        this.data = data;
        this.selectedDate = selectedDate;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Giving each position its own view type means RecyclerView keeps a separate holder pool per
     * row, so a holder is never reused for another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_calendar_topics, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {
        MyPlan.Data model = data.get(listPosition);

        try {
            boolean studied = model.getRevision_status().getBeforeStart().equals("Completed");
        } catch(Exception e) {

        }

        holder.txt_topic_subtopic.setText(model.getName());

        // The row starts white on every bind. Any exception while reading notes, such as no note
        // stored for this id, leaves it white.
        try {
            holder.rl_top_bg.setBackgroundColor(Color.WHITE);
            String notes = MyApp.getApplication().readNotes().get(model.getId());
            if(notes.length() > 0)
                holder.rl_top_bg.setBackgroundColor(Color.parseColor("#fedd69"));

        } catch (Exception e) {
        }
        // The mark-done button shows only for plans flagged for it, and only once the selected
        // day's time is not later than now.
        if(model.isShowMarkComplete()) {
            if (System.currentTimeMillis() < this.selectedDate.getTimeInMillis()) {
                holder.txt_done.setVisibility(View.GONE);
            } else {
                holder.txt_done.setVisibility(View.VISIBLE);
            }
        } else {
            holder.txt_done.setVisibility(View.GONE);
        }
        // The clicked flag is the expanded state. It lives on the model, so it survives rebinding.
        if(model.isClicked()) {
            holder.ll_hidden.setVisibility(View.VISIBLE);
            holder.btn_expand_collapse.setImageResource(R.drawable.ic_collapse);
        } else {
            holder.ll_hidden.setVisibility(View.GONE);
            holder.btn_expand_collapse.setImageResource(R.drawable.ic_expand);

        }

        final String start = data.get(listPosition).getStart_date_time();
        final String end = data.get(listPosition).getEnd_date_time();
        // The summary starts with a blank line. If either date fails to parse, only that newline
        // is shown.
        String result = "\n";
        try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(start);
            Date endDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end);
            // A date-format preference that is empty falls back to dd/MM/yyyy. The same rule is
            // used for every date printed below.
            result += "Start Date : " + MyApp.getDateByMilli(startDate.getTime(), MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
            result += "\nEnd Date : " + MyApp.getDateByMilli(endDate.getTime(), MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
            result += "\n" + "Strategy Type : " + data.get(listPosition).getStrategy_type() + "\n";
            // Revision dates are counted from the plan's end date, not its start.
            long baseMillis = endDate.getTime();
            Calendar day = Calendar.getInstance();
            // Revision type is a dash-separated list of day gaps, each added to the previous
            // revision date. For example, 1-3-7 with end day E gives E+1, E+4 and E+11. The value
            // "no" means no revisions.
            final String[] values = data.get(listPosition).getRevision_type().split("-");
            if (data.get(listPosition).getRevision_type().equals("no")) {
                result += "\nNo revision required\n";
                holder.txt_dates.setText(result);
            } else {
                for (int i = 0; i < values.length; i++) {
                    long value = Long.parseLong(values[i]);
                    // Days are converted to milliseconds as 24*60*60*1000 per day, so each step is
                    // an exact multiple of 24 hours.
                    baseMillis += value * 24 * 60 * 60 * 1000;
                    day.setTimeInMillis(baseMillis);
                    if (day.get(Calendar.YEAR) == this.selectedDate.get(Calendar.YEAR) &&
                            day.get(Calendar.MONTH) == this.selectedDate.get(Calendar.MONTH) &&
                            day.get(Calendar.DATE) == this.selectedDate.get(Calendar.DATE)) {
                        result += "" + MyApp.getDateByMilli(baseMillis, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                    } else {
                        result += "" + MyApp.getDateByMilli(baseMillis, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txt_dates.setText(result);
    }

    /**
     * Holds one row's views and sends every clickable child to the single onClick below, which
     * tells them apart by view identity.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_topic_subtopic;
        public ImageButton btn_delete, add_reminder;
        public TextView txt_notes;
        public TextView txt_dates, txt_done;
        public LinearLayout ll_hidden;
        public ImageButton btn_expand_collapse;
        public RelativeLayout rl_top_bg;

        public MyViewHolder(View itemView) {
            super(itemView);
            btn_expand_collapse = itemView.findViewById(R.id.btn_expand_collapse);
            rl_top_bg = itemView.findViewById(R.id.rl_top_bg);
            txt_notes = itemView.findViewById(R.id.txt_notes);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            add_reminder = itemView.findViewById(R.id.add_reminder);
            txt_dates = itemView.findViewById(R.id.txt_dates);
            ll_hidden = itemView.findViewById(R.id.ll_hidden);
            txt_done = itemView.findViewById(R.id.txt_done);
            txt_topic_subtopic = itemView.findViewById(R.id.txt_topic_subtopic);
            txt_topic_subtopic.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_expand_collapse.setOnClickListener(this);
            txt_done.setOnClickListener(this);
            txt_notes.setOnClickListener(this);
            add_reminder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == txt_topic_subtopic) {
                // Toggling expansion and calling notifyDataSetChanged rebinds every row, so the
                // hidden panel and the expand icon follow the new flag.
                data.get(getLayoutPosition()).setClicked(!data.get(getLayoutPosition()).isClicked());
                notifyDataSetChanged();
            } else if(v == add_reminder) {
                // The plan being edited is handed to the reminder screen through the
                // SingleInstance holder, not through the intent. The notes button below does the
                // same, and both use request code 456.
                SingleInstance.getInstance().setCurrentEditNote(data.get(getLayoutPosition()));
                activity.startActivityForResult(new Intent(activity, AddReminderActivity.class), 456);
            } else if(v == txt_notes) {
                SingleInstance.getInstance().setCurrentEditNote(data.get(getLayoutPosition()));
                activity.startActivityForResult(new Intent(activity, NotesActivity.class), 456);
            } else if (v == btn_expand_collapse) {
                data.get(getLayoutPosition()).setClicked(!data.get(getLayoutPosition()).isClicked());
                notifyDataSetChanged();
            } else if (v == btn_delete) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("Delete Plan")
                        .setMessage("Do you want to delete this plan from calendar ?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((CalendarActivityNew) activity).deletePlan(getLayoutPosition());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            } else if (v == txt_done) {
                // Mark-done works in two stages. The first press only records beforeStart as
                // Completed. Later presses mark due revisions.
                long baseMillis = 0L;
                final String[] values = data.get(getLayoutPosition()).getRevision_type().split("-");
                String end = data.get(getLayoutPosition()).getEnd_date_time();

                try {
                    Date endDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(end);
                    baseMillis = endDate.getTime();
                    Date currentDate = new Date();
                    long diff = endDate.getTime() - currentDate.getTime();
                    // This calendar is overwritten by setTimeInMillis in the revision loop before
                    // it is read.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(diff);
                    c.set(Calendar.HOUR, 0);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    // The JSON sent to updatePlan holds status, beforeStart, note, and a value
                    // array of milli/status pairs copied from the model's status values.
                    JSONObject revisionStatus = new JSONObject();

                    try {
                        boolean studied = data.get(getLayoutPosition()).getRevision_status().getBeforeStart().equals("Completed");
                        // First stage: keep the current overall status and revision values, and
                        // only set beforeStart to Completed.
                        if (!studied) {
                            try {
                                revisionStatus.put("status", data.get(getLayoutPosition()).getRevision_status().getStatus());
                                revisionStatus.put("beforeStart", "Completed");
                                try {
                                    // A note that cannot be read is stored as an empty string, so
                                    // the key is always present.
                                    revisionStatus.put("note", data.get(getLayoutPosition()).getRevision_status().getNote());
                                } catch(Exception e) { revisionStatus.put("note", ""); }
                                JSONArray arr = new JSONArray();
                                List<MyPlan.StatusValue> statusValues = data.get(getLayoutPosition()).getRevision_status().getValue();
                                for (int j = 0; j < statusValues.size(); j++) {
                                    JSONObject statusValue = new JSONObject();
                                    statusValue.put("milli", statusValues.get(j).getMilli());
                                    statusValue.put("status", statusValues.get(j).getStatus());
                                    arr.put(statusValue);
                                }
                                revisionStatus.put("value", arr);
                                ((CalendarActivityNew) activity).updatePlan(getLayoutPosition(), revisionStatus);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // done makes sure only the first due revision that is not yet
                            // completed is marked on this press.
                            boolean done = false;
                            // The walk repeats the cumulative day offsets used in binding. A
                            // revision is due when its date is at or before the selected day.
                            for (int i = 0; i < values.length; i++) {
                                long value = Long.parseLong(values[i]);
                                baseMillis += value * 24 * 60 * 60 * 1000;
                                c.setTimeInMillis(baseMillis);
                                if (c.getTimeInMillis() <= selectedDate.getTimeInMillis()) {
                                    int last = values.length - 1;
                                    int completedRevisions = i + 1;
                                    // With six or more offsets, the completed count is halved by
                                    // integer division when above 1. Revision 4 of 6 is reported
                                    // as "2 Completed", and revision 1 stays "1 Completed".
                                    if(values.length >= 6) {
                                        if(completedRevisions > 1) {
                                            completedRevisions = completedRevisions / 2;
                                        }
                                    }
                                    // The overall status is overwritten for every due revision, so
                                    // it ends up reflecting the last due one. For offsets 1-2-4,
                                    // with all three due and statuses [Completed, pending,
                                    // pending], the result is "3 Completed" while only index 1 is
                                    // newly marked.
                                    data.get(getLayoutPosition()).getRevision_status().setStatus("" + completedRevisions + " Completed");
                                    // The model's value list needs an entry for each offset. A
                                    // shorter list throws, the outer catch takes it, and
                                    // updatePlan is not called.
                                    String status = data.get(getLayoutPosition()).getRevision_status().getValue().get(i).getStatus();
                                    if (!done && !status.equals("Completed")) {
                                        done = true;
                                        if (values.length >= 6) { //apply logic to update actual revisions
                                            // When the newly marked revision is the last one, the
                                            // plan's overall status becomes plain "Completed".
                                            if(i == last) {
                                                data.get(getLayoutPosition()).getRevision_status().setStatus("Completed");
                                                // With six or more offsets, an odd last index also
                                                // marks the entry before it, so the final pair
                                                // completes together.
                                                if(i % 2 == 0) {
                                                    data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                                } else {
                                                    data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                                    data.get(getLayoutPosition()).getRevision_status().getValue().get(i - 1).setStatus("Completed");
                                                }
                                            } else {
                                                data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                            }
                                        } else {
                                            if(i == last) {
                                                data.get(getLayoutPosition()).getRevision_status().setStatus("Completed");
                                                data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                            } else {
                                                data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                            }
                                        }
                                    }
                                } else {
                                    Log.d("beforeStart", "mark complete button for not revision");
                                }
                            }
                            try {
                                // The JSON is built from the model after the in-place status
                                // changes above, so the host receives the updated state.
                                revisionStatus.put("status", data.get(getLayoutPosition()).getRevision_status().getStatus());
                                revisionStatus.put("beforeStart", "Completed");
                                try {
                                    revisionStatus.put("note", data.get(getLayoutPosition()).getRevision_status().getNote());
                                } catch(Exception e) { revisionStatus.put("note", ""); }
                                JSONArray arr = new JSONArray();
                                List<MyPlan.StatusValue> statusValues = data.get(getLayoutPosition()).getRevision_status().getValue();
                                for (int j = 0; j < statusValues.size(); j++) {
                                    JSONObject statusValue = new JSONObject();
                                    statusValue.put("milli", statusValues.get(j).getMilli());
                                    statusValue.put("status", statusValues.get(j).getStatus());
                                    arr.put(statusValue);
                                }
                                revisionStatus.put("value", arr);
                                ((CalendarActivityNew) activity).updatePlan(getLayoutPosition(), revisionStatus);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Binds study plans to rows of a calendar day list. Each row shows a subtopic title with a
 * progress label, an expandable block of start, end and revision dates, and Done and Delete
 * controls. Revision dates come from the plan's end time plus the dash-separated day offsets in
 * its revision type. Each date is compared with the selected day and with today to choose the
 * label and whether Done shows. Tapping the title or expand button flips a per-plan clicked flag
 * that binding reads to expand or collapse the row. Delete and Done pass the row position to the
 * hosting CalendarActivity; Done first builds a JSON status object from the plan's updated
 * revision statuses.
 */
package com.garlavio.v2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.CalendarActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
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
 * Neither selectedDate nor today is reassigned after construction, so every row is judged against
 * the same two points in time.
 */
public class CalendarTopicsAdapter extends RecyclerView.Adapter<CalendarTopicsAdapter.MyViewHolder> {

    /**
     * Plans in row order. A row's position indexes this list directly, and Delete and Done pass
     * that same index to CalendarActivity.
     */
    public List<MyPlan.Data> data;
    /**
     * Used to inflate rows and build dialogs. It must be a CalendarActivity, because Delete and
     * Done cast it to reach deletePlan and updatePlan.
     */
    private Context context;
    /**
     * selectedDate is the day the list is for. today is taken at construction with only its hour
     * cleared, so the minutes and seconds of that moment remain.
     */
    private Calendar selectedDate, today;

    /**
     * Sends the four tappable views to one listener, which branches on the tapped view.
     * getLayoutPosition is read at tap time, so each action uses the row's current place in the
     * list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txt_topic_subtopic, txt_dates, txt_done;
        public ImageButton btn_expand_collapse, btn_delete;
        public LinearLayout ll_hidden;

        /**
         * Looks up the row's views once, so binding does not repeat findViewById for each update.
         */
        public MyViewHolder(View view) {
            super(view);
            btn_expand_collapse = view.findViewById(R.id.btn_expand_collapse);
            btn_delete = view.findViewById(R.id.btn_delete);
            txt_dates = view.findViewById(R.id.txt_dates);
            ll_hidden = view.findViewById(R.id.ll_hidden);
            txt_done = view.findViewById(R.id.txt_done);
            txt_topic_subtopic = view.findViewById(R.id.txt_topic_subtopic);

            txt_topic_subtopic.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_expand_collapse.setOnClickListener(this);
            txt_done.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            //Topic clicked
            if (v == txt_topic_subtopic) {
                // The title and the expand button flip the same clicked flag. The full refresh
                // rebinds every row, and binding shows or hides ll_hidden from that flag.
                data.get(getLayoutPosition()).setClicked(!data.get(getLayoutPosition()).isClicked());
                notifyDataSetChanged();
            }
            //Expand/collapse clicked
            if (v == btn_expand_collapse) {
                // Same toggle as the title, so either control expands or collapses the row.
                data.get(getLayoutPosition()).setClicked(!data.get(getLayoutPosition()).isClicked());
                notifyDataSetChanged();
            }
            //Delete clicked
            if (v == btn_delete) {
                // Nothing is deleted until the positive button is pressed. The position is read
                // inside that callback and handed to CalendarActivity.deletePlan.
                new AlertDialog.Builder(context)
                        .setTitle("Delete Plan")
                        .setMessage("Do you want to delete this plan from calendar ?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CalendarActivity) context).deletePlan(getLayoutPosition());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog and leaves the plan and list
                                // unchanged.
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }

            //Done clicked
            if (v == txt_done) {

                // Revision type holds day offsets joined by dashes, for example 1-3-7. The value
                // no splits into a single non-numeric piece.
                String revision_type = data.get(getLayoutPosition()).getRevision_type();
                String[] revision = revision_type.split("-");

                // The plan's end time is the base from which the revision offsets count.
                String planEndDateTime = data.get(getLayoutPosition()).getEnd_date_time();

                // If the end time does not match the yyyy-MM-dd hh:mm:ss pattern, the whole Done
                // action is skipped and no update reaches the activity.
                try {
                    //Parsing
                    final long millisecond = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(planEndDateTime).getTime();
                    long currentMilli = millisecond - new Date().getTime();
                    Calendar dateTimeCalendar = Calendar.getInstance();
                    dateTimeCalendar.setTimeInMillis(currentMilli);
                    dateTimeCalendar.set(Calendar.HOUR, 0);
                    dateTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);

                    // Limits one tap to ticking at most one revision: the earliest due revision
                    // that is not yet Completed.
                    boolean oneCompleted = false;
                    try {
                        // Offsets accumulate onto the end time at 86400000 ms per day. With the
                        // end on day 0 and type 1-3-7, the revisions fall on day 1, day 4 and day
                        // 11.
                        long revisionMillisecond = millisecond;
                        for (int i = 0; i < revision.length; i++) {
                            revisionMillisecond += Long.parseLong(revision[i]) * 86400000L;
                            dateTimeCalendar.setTimeInMillis(revisionMillisecond);
                            // Only revisions on or before the selected moment count as due; later
                            // ones are just logged.
                            if (dateTimeCalendar.getTimeInMillis() <= selectedDate.getTimeInMillis()) {
                                // Schedules of six or more offsets count two steps per revision
                                // number. With six offsets, i = 3 gives (3+1)/2 = 2 and the text 2
                                // Completed, while i = 0 gives 1 Completed. Shorter schedules
                                // count one per step, so i = 2 gives 3 Completed. This overall
                                // status is rewritten on every due step, so it ends with the last
                                // due one.
                                if (revision.length >= 6 && (i + 1) > 1) {
                                    data.get(getLayoutPosition()).getRevision_status().setStatus(((i + 1) / 2) + " Completed");
                                } else {
                                    data.get(getLayoutPosition()).getRevision_status().setStatus((i + 1) + " Completed");
                                }
                                // A revision is ticked only once the plan itself is marked studied
                                // (beforeStart Completed). Ticking the last offset also sets the
                                // plan's overall status to Completed.
                                if (!oneCompleted && data.get(getLayoutPosition()).getRevision_status().getBeforeStart().equals("Completed")
                                        && !data.get(getLayoutPosition()).getRevision_status().getValue().get(i).getStatus().equals("Completed")) {
                                    if (i == (revision.length - 1)) {
                                        data.get(getLayoutPosition()).getRevision_status().setStatus("Completed");
                                        data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                    } else {
                                        data.get(getLayoutPosition()).getRevision_status().getValue().get(i).setStatus("Completed");
                                    }
                                    oneCompleted = true;
                                }
                            } else {
                                Log.d("beforeStart", "mark complete button for not revision");
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Builds the object for updatePlan. It holds status, beforeStart always
                    // Completed, and value with one {milli, status} entry per stored revision in
                    // stored order. A first Done on an unstudied plan therefore records it as
                    // studied without ticking any revision, because the loop needs beforeStart to
                    // be Completed already. If the plan has no revision status, the exception is
                    // caught below and nothing is sent.
                    JSONObject strategyStatus = new JSONObject();
                    try {
                        strategyStatus.put("status", data.get(getLayoutPosition()).getRevision_status().getStatus());
                        strategyStatus.put("beforeStart", "Completed");

                        JSONArray revisionList = new JSONArray();
                        List<MyPlan.StatusValue> statusValues = data.get(getLayoutPosition()).getRevision_status().getValue();
                        for (int i = 0; i < statusValues.size(); i++) {
                            JSONObject statusValue = new JSONObject();
                            statusValue.put("milli", statusValues.get(i).getMilli());
                            statusValue.put("status", statusValues.get(i).getStatus());
                            revisionList.put(statusValue);
                        }
                        strategyStatus.put("value", revisionList);
                        ((CalendarActivity) context).updatePlan(getLayoutPosition(), strategyStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later edits appear
     * only after a notify call.
     */
    public CalendarTopicsAdapter(Context context, List<MyPlan.Data> data, Calendar selectedDate) {
        this.data = data;
        this.selectedDate = selectedDate;
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView then reuses a holder
     * only for the same position, so effectively each row gets its own holder.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Rebuilds the whole row from the plan on each bind. It sets a base title, then the expanded
     * state and date text, then per-revision rules that may replace the title and show Done. Later
     * steps overwrite earlier ones, so their order decides the final label.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final MyPlan.Data plan = data.get(position);
        boolean beforeStart = false;
        try {
            // A missing revision status counts as not studied, because the swallowed exception
            // leaves beforeStart false.
            beforeStart = plan.getRevision_status().getBeforeStart().equals("Completed");
        } catch (Exception ignored) {
        }
        // Rows without a topic keep whatever title text the view already had.
        if (plan.getTopic() != null) {
            holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ")" + (beforeStart ? " - Studied" : " - Not Studied Yet"));
            try {
                // A completed first revision turns Studied into Revised. A missing or empty value
                // list keeps the base label.
                if (plan.getRevision_status().getValue().get(0).getStatus().equals("Completed"))
                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ")" + (beforeStart ? " - Revised" : " - Not Studied Yet"));
            } catch (Exception ignored) {
            }
        }

        // Done starts hidden on each bind and only the rules below can show it, so its visibility
        // depends on this bind alone.
        holder.txt_done.setVisibility(View.GONE);

        if (data.get(position).isClicked()) {
            holder.ll_hidden.setVisibility(View.VISIBLE);
            holder.btn_expand_collapse.setImageResource(R.drawable.ic_collapse);
        } else {
            holder.ll_hidden.setVisibility(View.GONE);
            holder.btn_expand_collapse.setImageResource(R.drawable.ic_expand);
        }

        String startDate = data.get(position).getStart_date_time();
        String completionDate = data.get(position).getEnd_date_time();

        SimpleDateFormat format;
        Date datePlanStart, datePlanEnd;
        // Starts with a newline. If either date fails to parse, only this newline is shown.
        String msg = "\n";

        try {
            format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            datePlanStart = format.parse(startDate);
            datePlanEnd = format.parse(completionDate);

            // An empty dateFormat preference falls back to dd/MM/yyyy. The same choice is made
            // again for every date appended below.
            msg += "Start Date : " + MyApp.getDateByMilli(datePlanStart.getTime(), MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
            msg += "\nEnd Date : " + MyApp.getDateByMilli(datePlanEnd.getTime(), MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
            msg += "\nStrategy Type : " + data.get(position).getStrategy_type() + "\n";

            // Running total for revision dates, starting from the plan's end time and advanced by
            // each offset in the loop.
            long completionDateMillisSec = datePlanEnd.getTime();
            long currentMilli = completionDateMillisSec - new Date().getTime();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(currentMilli);
            String revisionType = data.get(position).getRevision_type();
            String[] revisionDays = revisionType.split("-");

            //Check if revision type is No
            if (data.get(position).getRevision_type().equals("no")) {
                msg += "\nNo revision required\n";
                holder.txt_dates.setText(msg);

                try {
                    if (data.get(position).getRevision_status().getBeforeStart().equals("Not Completed")) {
                        if (datePlanStart.getTime() <= System.currentTimeMillis())
                            holder.txt_done.setVisibility(View.VISIBLE);
                    } else
                        holder.txt_done.setVisibility(View.GONE);
                } catch (Exception e) {
                    holder.txt_done.setVisibility(View.VISIBLE);
                }

                return;
            }

            // Same studied check for plans with revisions. The loop below can still show or hide
            // Done for each revision date.
            try {
                if (data.get(position).getRevision_status().getBeforeStart().equals("Not Completed")) {
                    if (datePlanStart.getTime() <= System.currentTimeMillis())
                        holder.txt_done.setVisibility(View.VISIBLE);
                } else
                    holder.txt_done.setVisibility(View.GONE);
            } catch (Exception e) {
                holder.txt_done.setVisibility(View.VISIBLE);
            }

            // Walks the revisions in order, so each date depends on all earlier offsets.
            for (int i = 0; i < revisionDays.length; i++) {

                completionDateMillisSec += Long.parseLong(revisionDays[i]) * 86400000L;
                mCalendar.setTimeInMillis(completionDateMillisSec);

                // A revision that falls on the selected calendar day takes this branch. Other
                // revisions are listed in the date text and the loop moves on.
                if (mCalendar.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                        mCalendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        mCalendar.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)) {
                    // The revision is on the selected day. Done shows if that day is today or
                    // earlier in today's month, and is hidden if it is later. For example, a
                    // revision on day 10 viewed when today is day 12 of the same month shows Done.
                    if (mCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && mCalendar.get(Calendar.DATE) == today.get(Calendar.DATE))
                        holder.txt_done.setVisibility(View.VISIBLE);
                    else if (mCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && mCalendar.get(Calendar.DATE) <= today.get(Calendar.DATE))
                        holder.txt_done.setVisibility(View.VISIBLE);
                    else if (today.getTimeInMillis() <= mCalendar.getTimeInMillis())
                        holder.txt_done.setVisibility(View.GONE);
                } else {
                    // Revision not on the selected day: list its date and flag it as pending if overdue
                    msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                    // An overdue revision flags the row only when the selected day is today,
                    // compared as ddMMyyyy, and that revision is not Completed. Indices pair up: 0
                    // or 1 reads First Revision - Pending, 2 or 3 Second, and so on up to 8 for
                    // Fifth; later indices read Final. Each match overwrites the title, so the
                    // latest pending index wins.
                    if (mCalendar.getTimeInMillis() <= today.getTimeInMillis()) {
                        try {
                            if (!plan.getRevision_status().getValue().get(i).getStatus().equals("Completed")
                                    && MyApp.getDate(selectedDate.getTimeInMillis(), "ddMMyyyy").equals(MyApp.getDate(today.getTimeInMillis(), "ddMMyyyy"))) {
                                holder.txt_done.setVisibility(View.VISIBLE);
                                if (i == 0 || i == 1)
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - First Revision - Pending");
                                else if (i == 2 || i == 3)
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - Second Revision - Pending");
                                else if (i == 4 || i == 5)
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - Third Revision - Pending");
                                else if (i == 6 || i == 7)
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - Fourth Revision - Pending");
                                else if (i == 8)
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - Fifth Revision - Pending");
                                else
                                    holder.txt_topic_subtopic.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ") - Final Revision - Pending");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Skips the per-index labels, which apply only to the revision on the selected
                    // day.
                    continue;
                }

                // Each index appends its date. If that revision is Completed, the title reads
                // Revised and Done is hidden; otherwise the title names the revision. Schedules of
                // five or fewer offsets count one per index, and longer ones pair indices. So
                // index 3 reads Fourth in a short schedule and Second in a long one.
                if (i == 0) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(0).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - First Revision");
                    } catch (Exception ignored) {
                    }
                } else if (i == 1) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(1).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else if (revisionDays.length <= 5) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Second Revision");
                        } else {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - First Revision");
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 2) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(2).getStatus().equals("Completed")) {
                            holder.txt_done.setVisibility(View.GONE);
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                        } else {
                            boolean secondRevision = false;
                            try {
                                if (revisionDays.length > 5) {
                                    secondRevision = true;
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Second Revision");
                                }
                            } catch (Exception ignored) {
                            }
                            if (!secondRevision) {
                                try {
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Third Revision");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 3) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(3).getStatus().equals("Completed")) {
                            holder.txt_done.setVisibility(View.GONE);
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                        } else {
                            boolean sizeNotFive = false;
                            try {
                                if (revisionDays.length > 5) {
                                    sizeNotFive = true;
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Second Revision");
                                }
                            } catch (Exception ignored) {
                            }
                            if (!sizeNotFive) {
                                try {
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fourth Revision");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                } else if (i == 4) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(4).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else {
                            boolean thirdRevision = false;
                            try {
                                if (revisionDays.length > 5) {
                                    thirdRevision = true;
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Third Revision");
                                }
                            } catch (Exception ignored) {
                            }
                            if (!thirdRevision) {
                                try {
                                    // In a five-offset schedule index 4 is the fifth revision;
                                    // longer schedules call it the third.
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fifth Revision");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 5) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(5).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else {
                            boolean thirdRevision = false;
                            try {
                                if (revisionDays.length > 5) {
                                    thirdRevision = true;
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Third Revision");

                                }
                            } catch (Exception ignored) {
                            }
                            if (!thirdRevision) {
                                try {
                                    holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fifth Revision");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 6) {
                    // Indices 6 to 8 exist only in long schedules and follow the pairing: 6 and 7
                    // are Fourth, 8 is Fifth. Indices past 8 get neither a label nor a listed date
                    // in this branch.
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(6).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fourth Revision");
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 7) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(7).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fourth Revision");
                        }
                    } catch (Exception ignored) {
                    }
                } else if (i == 8) {
                    try {
                        msg += "" + MyApp.getDateByMilli(completionDateMillisSec, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                        if (data.get(position).getRevision_status().getValue().get(8).getStatus().equals("Completed")) {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Revised");
                            holder.txt_done.setVisibility(View.GONE);
                        } else {
                            holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Fifth Revision");
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Checked after each selected-day revision. An overall Completed status replaces
                // any revision label and hides Done.
                try {
                    if (data.get(position).getRevision_status().getStatus().equals("Completed")) {
                        holder.txt_done.setVisibility(View.GONE);
                        holder.txt_topic_subtopic.setText(data.get(position).getSub_topic_name() + " (" + data.get(position).getTopic().getTopic() + ") - Completed");
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (ParseException e) {
            // A parse failure leaves the row with its base title and an empty date block.
            e.printStackTrace();
        }

        // Reached for every plan except type no, which set its text and returned earlier.
        holder.txt_dates.setText(msg);
    }


    @Override
    public CalendarTopicsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView adds the view itself. With one view
        // type per position, this runs at least once for each position shown.
        View v = LayoutInflater.from(context).inflate(R.layout.item_calendar_topics, parent, false);
        return new MyViewHolder(v);
    }
}

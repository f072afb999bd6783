/*
 * Binds a list of plan entries to rows that show an underlined sub-topic name, a colored revision
 * marker string and a status label, and opens a details popup with start, end and computed
 * revision dates when the name is tapped. onBindViewHolder fills the status label in steps: first
 * the raw revision status, then a label derived from the end date, unless a non-empty status given
 * to the constructor overrides it. The two sort methods reorder the same list the adapter
 * displays, in place, and then rebind every row.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackingChartAdapter extends RecyclerView.Adapter<TrackingChartAdapter.MyViewHolder> {
    /**
     * When non-empty, every row shows this text as its status instead of a label derived from
     * dates.
     */
    private String status;
    public List<MyPlan.Data> data;
    private Context context;

    /**
     * Captured once when the adapter is created, so each date comparison in onBindViewHolder uses
     * that instant, not the time a row is bound.
     */
    private Calendar todayDate = Calendar.getInstance();

    public TrackingChartAdapter(Context context, List<MyPlan.Data> data, String status) {

        this.data = data;
        this.status = status;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type. RecyclerView pools holders per
        // type, so a holder is only rebound to the position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyPlan.Data plan = data.get(position);
        String startDateStr = plan.getStart_date_time();
        String endDateStr = plan.getEnd_date_time();

        holder.txt_subtopic.setText(Html.fromHtml("<u>" + plan.getSub_topic_name()));
        holder.txt_revisions.setText(plan.getRevision_type());

        String revisionType = "";
        plan.getRevision_type();

        try {
            // Any exception here, such as a null revision status, leaves the status text as it
            // was.
            holder.txt_status.setText(plan.getRevision_status().getStatus());
        } catch (Exception e) {
        }

        try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(startDateStr);
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endDateStr);

            if (status.isEmpty()) {
                if (plan.getRevision_type().equals("no")) {
                    if (plan.getRevision_status().getBeforeStart().equals("Completed")) {
                        holder.txt_status.setText("Completed");
                    } else if (endDate.getTime() <= todayDate.getTimeInMillis()) {
                        holder.txt_status.setText("Not Completed");
                    }
                } else if (endDate.getTime() > todayDate.getTimeInMillis()) {
                    holder.txt_status.setText("Upcoming");
                } else if (endDate.getTime() <= todayDate.getTimeInMillis()) {
                    if (plan.getRevision_status().getStatus().equals("Not Completed")) {
                        holder.txt_status.setText("Pending");
                    } else if (plan.getRevision_status().getStatus().equals("Completed")) {
                        holder.txt_status.setText("Completed");
                    }
                }
            } else {
                holder.txt_status.setText(status);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        try {

            // Each status value becomes a number wrapped in a font tag, using red when the value
            // is not "Completed". Example: [Completed, Not Completed, Completed] gives 1, 2 and 3
            // joined by "-", with only 2 in red. An empty list leaves the string empty.
            List<MyPlan.StatusValue> statusValues = plan.getRevision_status().getValue();
            if (statusValues.size() == 1) {
                revisionType = "--";
            } else {
                // with more than five entries only every second one is shown
                for (int i = 0; i < statusValues.size(); i++) {
                    if (statusValues.size() > 5) {
                        // Example with 8 values: indices 0, 2, 4 and 6 are shown and numbered 1 to
                        // 4 by i / 2 + 1.
                        if (i % 2 == 0) {
                            if (statusValues.get(i).getStatus().equals("Completed")) {
                                revisionType += "<font color='#0B78D0'>" + (i / 2 + 1) + "</font>-";
                            } else {
                                revisionType += "<font color='red'>" + (i / 2 + 1) + "</font>-";
                            }
                        }
                    } else {
                        if (statusValues.get(i).getStatus().equals("Completed")) {
                            revisionType += "<font color='#0B78D0'>" + (i + 1) + "</font>-";
                        } else {
                            revisionType += "<font color='red'>" + (i + 1) + "</font>-";
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        // Drops the trailing "-" left by the loop. If an exception stopped the loop early, the
        // partial string built so far is still shown.
        if (!revisionType.isEmpty())
            holder.txt_revisions.setText(Html.fromHtml(revisionType.substring(0, revisionType.lastIndexOf("-"))));

    }

    @Override
    public TrackingChartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every position inflates the same row layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tracking_chart, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_subtopic,txt_status;
        public TextView txt_revisions;

        public MyViewHolder(View view) {
            super(view);
            txt_subtopic = view.findViewById(R.id.txt_subtopic);
            txt_status= view.findViewById(R.id.txt_status);
            txt_revisions = view.findViewById(R.id.txt_revisions);
            // Only the sub-topic text opens the details popup; the rest of the row has no click
            // handler.
            txt_subtopic.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String details = "\n";
            if (view == txt_subtopic) {

                MyPlan.Data plan = data.get(getLayoutPosition());

                String startDateStr = data.get(getLayoutPosition()).getStart_date_time();
                String endDateStr = data.get(getLayoutPosition()).getEnd_date_time();
                try {
                    Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(startDateStr);
                    Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endDateStr);

                    details = "\n";
                    // Uses the "dateFormat" shared preference and falls back to dd/MM/yyyy when it
                    // is empty.
                    details += "Start Date : " + MyApp.getDateByMilli(startDate.getTime(),MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
                    details += "\nEnd Date : " + MyApp.getDateByMilli(endDate.getTime(),MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat"));
                    details += "\nStrategy Type : " + data.get(getLayoutPosition()).getStrategy_type() + "\n";

                    long epoch = endDate.getTime();
                    long timeLeft = epoch - new Date().getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeLeft);
                    // A revision type such as "1-3-7" splits into day offsets. The value "no"
                    // instead produces the fixed message below.
                    String[] revisionDays = data.get(getLayoutPosition()).getRevision_type().split("-");
                    if (data.get(getLayoutPosition()).getRevision_type().equals("no")) {
                        details += "\nNo revision required\n";
                    } else {
                        // each part is a number of days added to the previous revision date
                        for (int i = 0; i < revisionDays.length; i++) {
                            try {
                                // Offsets add up from the end date, one day being 86,400,000 ms
                                // computed in long arithmetic. Example: "1-3-7" lists end+1, end+4
                                // and end+11 days. A part that does not parse as a number is
                                // skipped, and epoch keeps its value.
                                epoch += (Long.parseLong(revisionDays[i]) * 24 * 60 * 60 * 1000);
                                calendar.setTimeInMillis(epoch);
                                if (i == 0) {
                                    details += "" + MyApp.getDateByMilli(epoch, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                                } else if (i == 1) {
                                    details += "" + MyApp.getDateByMilli(epoch, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                                } else if (i == 2) {
                                    details += "" + MyApp.getDateByMilli(epoch, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                                } else if (i == 3) {
                                    details += "" + MyApp.getDateByMilli(epoch, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                                } else {
                                    details += "" + MyApp.getDateByMilli(epoch, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")) + "\n";
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                MyApp.popMessage("Details", details, context);
            }
        }
    }

    /**
     * Orders rows by sub-topic name, ignoring case. The list passed to the constructor is sorted
     * in place.
     */
    public void sortListAlphabetically() {
        Collections.sort(data, new Comparator<MyPlan.Data>() {
            @Override
            public int compare(MyPlan.Data o1, MyPlan.Data o2) {
                return o1.getSub_topic_name().compareToIgnoreCase(o2.getSub_topic_name());
            }
        });
        notifyDataSetChanged();
    }

    public void sortListDate() {
        Collections.sort(data, new StringDateComparator());
        notifyDataSetChanged();
    }

    /**
     * Orders rows by start_date_time, earliest first. The text is parsed with the device's default
     * locale, and a pair that fails to parse compares as equal (0).
     */
    public static class StringDateComparator implements Comparator<MyPlan.Data> {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public int compare(MyPlan.Data lhs, MyPlan.Data rhs) {
            try {
                return sdf.parse(lhs.getStart_date_time()).compareTo(sdf.parse((rhs.getStart_date_time())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}

/*
 * Lists daily plan entries by sub-topic name and reminder time and handles the edit and delete
 * buttons of each row. Edit passes the row position to the hosting DailyTaskActivity, while delete
 * sends a request with the plan id, cancels that plan's local reminder and removes the row from
 * the list. Both click paths cast the context to DailyTaskActivity, so the adapter must be created
 * with that activity.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.CalendarActivity;
import com.garlavio.v2.DailyTaskActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.model.MyPlan;

import java.util.List;

public class DailyTaskAdapter extends RecyclerView.Adapter<DailyTaskAdapter.MyViewHolder> {

    /**
     * Public, and changed in place when a row is deleted, so the list the caller handed in loses
     * the entry too.
     */
    public List<MyPlan.Data> data;
    private Context context;

    public DailyTaskAdapter(Context context, List<MyPlan.Data> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily_task, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MyPlan.Data task = data.get(position);
        holder.txt_name.setText(task.getSub_topic_name());
        // Each entry needs a revision status object for its time text to be filled.
        holder.txt_time.setText(task.getRevision_status().getNotificationTime());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_name;
        public TextView txt_time;
        public ImageButton btn_delete;
        public ImageButton btn_edit;

        public MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            txt_time = view.findViewById(R.id.txt_time);

            btn_delete = view.findViewById(R.id.btn_delete);
            btn_edit = view.findViewById(R.id.btn_edit);
            // Both buttons share one listener; onClick compares the view by reference to tell them
            // apart.
            btn_delete.setOnClickListener(this);
            btn_edit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == btn_edit) {
                DailyTaskActivity parent = (DailyTaskActivity) context;
                parent.editDailyTask(this.getLayoutPosition());
            } else if (view == btn_delete) {
                RequestParams rp = new RequestParams();
                // The request is queued before the list changes, so it still reads the id of the
                // clicked row.
                rp.put("plan_id", data.get(this.getLayoutPosition()).getId());
                ((DailyTaskActivity) context).postCallAuth(context, "https://learning-portal.example/garlavio/public/api/S1/delete-plan", rp, "", 1);

                // This must run before the removal below, which would otherwise make this position
                // point at the next row or past the end.
                CalendarActivity.cancelReminder(context, data.get(getLayoutPosition()).getId());

                data.remove(this.getLayoutPosition());
                // Rebinds every row, so the positions shown under the removed entry shift up by
                // one.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never reused for a different row.
        return position;
    }
}

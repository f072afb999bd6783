/*
 * Lists the user's plans with a formatted start date, a sub-topic and topic title and the note
 * saved for each plan. Notes come from a map keyed by plan id that is read on every bind. A tap
 * stores the chosen plan in the shared SingleInstance holder before starting
 * MyNotesDetailsActivity, so the plan has to be set before that start.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.MyNotesDetailsActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyNotesAdapter extends RecyclerView.Adapter<MyNotesAdapter.MyViewHolder> {

    public List<MyPlan.Data> data;

    private Context context;

    public MyNotesAdapter(Context context, List<MyPlan.Data> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_notes, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MyPlan.Data plan = data.get(position);

        try {
            // The locale is fixed to English so the stored start time parses the same whatever the
            // device language.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = f.parse(plan.getStart_date_time());
            long startMillis = date.getTime();

            // The user's chosen display format; an empty stored value falls back to
            // day/month/year.
            String format = MyApp.getSharedPrefString("dateFormat");
            if (format.isEmpty())
                format = "dd/MM/yyyy";

            String formattedDate = MyApp.getDateByMilli(startMillis, format);
            holder.txt_date.setText(formattedDate);

            // Set inside the try, so a start time that fails to parse leaves both date and title
            // unset for this row.
            holder.txt_title.setText(plan.getSub_topic_name() + " (" + plan.getTopic().getTopic() + ")");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        HashMap<Integer, String> notes = MyApp.getApplication().readNotes();
        int planId = plan.getId();
        // The int id is boxed to an Integer key; a plan with no saved note gets null, which
        // TextView shows as empty text.
        String strNotes = notes.get(planId);
        holder.txt_note.setText(strNotes);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_title;
        public TextView txt_date;
        public TextView txt_note;
        public ImageButton btn_go;

        public MyViewHolder(View view) {
            super(view);
            txt_title = view.findViewById(R.id.txt_title);
            txt_date = view.findViewById(R.id.txt_date);
            txt_note = view.findViewById(R.id.txt_note);
            btn_go = view.findViewById(R.id.btn_go);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            MyPlan.Data planData = data.get(this.getLayoutPosition());
            // The plan is stored before the activity starts, so the details screen can read it
            // from the holder.
            SingleInstance.getInstance().setCurrentPlan(planData);
            Intent i = new Intent(context, MyNotesDetailsActivity.class);
            context.startActivity(i);
        }
    }

}

/*
 * Lists reminder strings in a RecyclerView and lets the user delete one through a confirm dialog.
 * The list is bound by position, and the deletion itself is handed to the hosting
 * AddReminderActivity, so that activity must be the context the adapter is built with.
 */
package com.garlavio.v2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.AddReminderActivity;
import com.garlavio.v2.R;

import java.util.List;

public class RemindersAdapter extends RecyclerView.Adapter<RemindersAdapter.MyViewHolder> {


    /**
     * The list is assigned, not copied, so the adapter shows whatever the caller's list holds. It
     * must not be null, because getItemCount calls size() on it.
     */
    public List<String> data;
    private Context context;

    public RemindersAdapter(Context context, List<String> reminderTimes) {
        this.data = reminderTimes;
        this.context = context;
    }

    @Override
    public RemindersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        return new RemindersAdapter.MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {


        public TextView txt_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            // The whole row is the click target, so a tap anywhere on it asks to delete that
            // reminder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            new AlertDialog.Builder(context)
                    .setMessage("Delete reminder?")
                    .setTitle("Delete")
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddReminderActivity act=(AddReminderActivity) context;
                            // The position is read when Delete is pressed, not when the row was
                            // tapped. Any context other than AddReminderActivity throws
                            // ClassCastException at the cast.
                            act.deleteAtPos(getLayoutPosition());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();


        }

    }


    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a holder is reused only for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final RemindersAdapter.MyViewHolder holder, int position) {

        holder.txt_name.setText(data.get(position));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}

/*
 * Lists topic names in a RecyclerView and lets the user delete one after confirming in a dialog.
 * Rows are bound by position from the list passed in. The delete step is handed to the hosting
 * ProfileActivity, so the adapter must be built with that activity as its context.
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

import com.garlavio.v2.ProfileActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.model.Topic;

import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.MyViewHolder> {


    /**
     * The list is assigned, not copied, and must not be null, since getItemCount calls size() on
     * it.
     */
    public List<Topic.Data> data;
    private Context context;

    public TopicsAdapter(Context context, List<Topic.Data> topics) {
        this.data = topics;
        this.context = context;
    }

    @Override
    public TopicsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        return new TopicsAdapter.MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {


        public TextView txt_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            // A tap anywhere on the row opens the delete dialog for that topic.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The topic name in the message is read from the list at the moment the row is tapped.
            new AlertDialog.Builder(context)
                    .setMessage("Do you want to delete topic ("+data.get(getLayoutPosition()).getTopic()+")")
                    .setTitle("Delete")
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        // On Delete, the row's current layout position goes to
                        // ProfileActivity.deleteTopic. A context of any other type throws
                        // ClassCastException at the cast.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ProfileActivity) context).deleteTopic(getLayoutPosition());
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
    public void onBindViewHolder(final TopicsAdapter.MyViewHolder holder, int position) {

        Topic.Data topic= data.get(position);
        // Only the topic text is shown in the row.
        holder.txt_name.setText(topic.getTopic());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}

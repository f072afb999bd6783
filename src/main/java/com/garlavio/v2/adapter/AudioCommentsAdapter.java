/*
 * Shows a read-only list of book comments, binding each BookComments.Data to its comment text,
 * user name and a post time formatted by MyApp.parseDateTime.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.BookComments;

import java.util.List;

public class AudioCommentsAdapter extends RecyclerView.Adapter<AudioCommentsAdapter.MyViewHolder> {
    public List<BookComments.Data> data;
    private Context appContext;
    private int selectedPosition = 0;

    public AudioCommentsAdapter(Context context, List<BookComments.Data> dataList) {
        data = dataList;
        appContext = context;

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public AudioCommentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.item_audio_comment, parent, false);
        return new AudioCommentsAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the row they were
        // created for.
        return position;
    }

    @Override
    public void onBindViewHolder(AudioCommentsAdapter.MyViewHolder holder, int position) {
        // Rows are bound straight from the list, so changes to data show up only after the adapter
        // is notified.
        final BookComments.Data dataModel = data.get(position);
        holder.txt_comment.setText(dataModel.getComment());
        holder.txt_user_name.setText(dataModel.getUsername());
        // The raw date string goes through MyApp.parseDateTime before display, so the shown text
        // is whatever that helper returns for it.
        holder.txt_post_time.setText(MyApp.parseDateTime(dataModel.getDate()));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_comment;
        public TextView txt_user_name;
        public TextView txt_post_time;

        public MyViewHolder(View view) {
            super(view);

            txt_comment = view.findViewById(R.id.txt_comment);
            txt_user_name = view.findViewById(R.id.txt_user_name);
            txt_post_time = view.findViewById(R.id.txt_post_time);

        }

        @Override
        public void onClick(View v) {
        }
    }
}

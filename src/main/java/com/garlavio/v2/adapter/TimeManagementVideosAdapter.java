/*
 * Lists time-management videos with thumbnails and lock icons. Position 0 always plays; later
 * videos need either subscription flag and must be watched in order. Order is tracked by a
 * shared-preference integer holding the furthest position allowed, raised by one position after
 * each play. Playback runs through MyApp's decideToPlay with the context cast to
 * TimeManagementActivity, so that activity must host the list.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlavio.v2.R;
import com.garlavio.v2.SubscriptionActivity;
import com.garlavio.v2.TimeManagementActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.VideoWrapper;

import java.util.List;

public class TimeManagementVideosAdapter extends RecyclerView.Adapter<TimeManagementVideosAdapter.MyViewHolder> {


    public List<VideoWrapper> data;
    private Context context;

    public TimeManagementVideosAdapter(Context context, List<VideoWrapper> videos) {
        this.data = videos;
        this.context = context;
    }

    @Override
    public TimeManagementVideosAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_english_videos, parent, false);
        return new TimeManagementVideosAdapter.MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView img_thumb, img_lock;

        public TextView txt_title;
        public ImageButton btn_play;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            img_lock = itemView.findViewById(R.id.img_lock);
            txt_title = itemView.findViewById(R.id.txt_title);
            btn_play = itemView.findViewById(R.id.btn_play);
            itemView.setOnClickListener(this);
            btn_play.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (getLayoutPosition() > 0) {

                // Either subscription flag is enough. With neither set, the subscription screen
                // opens and nothing is played or saved.
                if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                    context.startActivity(new Intent(context, SubscriptionActivity.class));
                    return;
                }

                // Stored position keeps the user watching the videos in order
                int pos = MyApp.getSharedPrefInteger("timePos");

                // Here a stored 0 or 1 becomes 1, so after subscribing only position 1 is open at
                // first. For example, tapping position 2 then saves 2 and shows the message
                // without playing.
                if(pos<=1) {
                    pos=1;
                    MyApp.setSharedPrefInteger("timePos", pos);
                }

                if (getLayoutPosition() > pos) {
                    MyApp.setSharedPrefInteger("timePos", getLayoutPosition());
                    MyApp.popMessage("ISA","Make sure you seeing videos in sequence (one after another) to learn effectively.\n", context);
                } else {
                    // Tapping position 1 with pos 1 saves max(1, 2) = 2 and plays, which opens
                    // position 2.
                    MyApp.setSharedPrefInteger("timePos", Math.max(pos, getLayoutPosition()+1));
                    String videoId = data.get(getLayoutPosition()).getId();
                    TimeManagementActivity activity = (TimeManagementActivity) context;
                    MyApp.getApplication().decideToPlay(videoId,activity);
                }


            } else {
                // Position 0 plays without any subscription or order check.
                String videoId = data.get(getLayoutPosition()).getId();
                TimeManagementActivity activity = (TimeManagementActivity) context;
                MyApp.getApplication().decideToPlay(videoId,activity);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final TimeManagementVideosAdapter.MyViewHolder holder, int position) {
        VideoWrapper video = data.get(position);
        holder.txt_title.setText(video.getTitle());
        Glide.with(context).load(video.getUrl()).into(holder.img_thumb);
        if (position == 0) {
            holder.img_lock.setImageResource(R.drawable.unlock);

        }
        // A lock image is opened if either subscription flag is set, matching the check in
        // onClick.
        if (MyApp.getStatus("isSubscribed")||MyApp.getStatus("isSubscribedFree")) {

            holder.img_lock.setImageResource(R.drawable.unlock);

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}

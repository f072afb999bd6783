/*
 * Lists study videos with thumbnails and lock icons, and controls which ones play. The first video
 * always plays; later ones play only once the purchase flag is set, and only in order. The order
 * is kept in a shared-preference integer marking the furthest position the user may open, and
 * playing a video raises it to the next position. An unpaid tap on a later video clicks the
 * hosting activity's subscribe button. Playback goes through MyApp's decideToPlay, so the context
 * must be a SecretsToStudyActivity.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlavio.v2.R;
import com.garlavio.v2.SecretsToStudyActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.VideoWrapper;

import java.util.List;

public class SecretsToStudyVideosAdapter extends RecyclerView.Adapter<SecretsToStudyVideosAdapter.MyViewHolder> {


    public List<VideoWrapper> data;
    private Context context;

    public SecretsToStudyVideosAdapter(Context context, List<VideoWrapper> videos) {
        this.data = videos;
        this.context = context;
    }

    @Override
    public SecretsToStudyVideosAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_english_videos, parent, false);
        return new SecretsToStudyVideosAdapter.MyViewHolder(view);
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

            // Position 0 skips the purchase and order checks and plays straight away in the else
            // branch.
            if (getLayoutPosition() > 0) {

                if (MyApp.getStatus("secretsToStudy_buy")) {

                    // Stored position keeps the user watching the videos in order
                    int pos = MyApp.getSharedPrefInteger("secretStudyViewPos");
                    // A stored value of 0 or 1, as on first use, is raised to 2, so after purchase
                    // positions 1 and 2 always play.
                    if(pos<=1) {
                        pos=2;
                        MyApp.setSharedPrefInteger("secretStudyViewPos", pos);
                    }
                    // When the tap is too far ahead, say position 4 with pos 2, the code saves 4
                    // and shows the message without playing. A second tap on position 4 then sees
                    // pos 4 and plays.
                    if (getLayoutPosition() > pos) {
                       MyApp.setSharedPrefInteger("secretStudyViewPos", getLayoutPosition());
                       MyApp.popMessage("ISA","Make sure you seeing videos in sequence (one after another) to learn effectively.\nYou can take part in Telegram Group, as per your group schedule.",context);
                    } else {
                        // Playing opens the next video: with pos 3, tapping position 3 saves 4.
                        // Tapping an earlier position leaves pos unchanged through max.
                        MyApp.setSharedPrefInteger("secretStudyViewPos", Math.max(pos, getLayoutPosition()+1));
                        String videoId = data.get(getLayoutPosition()).getId();
                        SecretsToStudyActivity activity = (SecretsToStudyActivity) context;
                        MyApp.getApplication().decideToPlay(videoId,activity);
                    }
                } else {
                    View button = ((SecretsToStudyActivity) context).findViewById(R.id.btn_subscribe_now);
                    // An unpaid user goes through the activity's own subscribe button, found by
                    // id, so that button's click handler decides what follows.
                    button.performClick();
                }

            } else {
                String videoId = data.get(getLayoutPosition()).getId();
                SecretsToStudyActivity activity = (SecretsToStudyActivity) context;
                MyApp.getApplication().decideToPlay(videoId,activity);
            }


        }

    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final SecretsToStudyVideosAdapter.MyViewHolder holder, int position) {
        VideoWrapper video = data.get(position);
        holder.txt_title.setText(video.getTitle());
        Glide.with(context).load(video.getUrl()).into(holder.img_thumb);
        // Row 0 always shows the open lock. Other rows keep the layout's lock image unless the
        // purchase flag is set.
        if (position == 0) {
            holder.img_lock.setImageResource(R.drawable.unlock);

        }
        if (MyApp.getStatus("secretsToStudy_buy")) {

            holder.img_lock.setImageResource(R.drawable.unlock);

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}

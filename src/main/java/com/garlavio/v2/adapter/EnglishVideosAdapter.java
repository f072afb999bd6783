/*
 * Shows English course videos with a title, thumbnail and lock icon, and decides what a tap does.
 * The first two rows always play; later rows need the "eng_done_" status and are watched in order
 * through a stored index under "engPos" that marks the furthest row allowed. Without that status a
 * tap on a later row clicks the subscribe button of the hosting EnglishCourseActivity, whose type
 * the click path casts to.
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
import com.garlavio.v2.EnglishCourseActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.VideoWrapper;

import java.util.List;

public class EnglishVideosAdapter extends RecyclerView.Adapter<EnglishVideosAdapter.MyViewHolder> {

    public List<VideoWrapper> data;
    private Context context;

    public EnglishVideosAdapter(Context c, List<VideoWrapper> data) {
        this.data = data;
        this.context = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_english_videos, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        VideoWrapper vw = data.get(position);
        holder.txt_title.setText(vw.getTitle());
        Glide.with(context).load(vw.getUrl()).into(holder.img_thumb);
        // The icon is only ever switched to unlock here; the locked image comes from the layout
        // and stays right because per-position view types keep holders from moving between rows.
        if (position == 0 || position == 1) {
            holder.img_lock.setImageResource(R.drawable.unlock);
        }

        if (MyApp.getStatus("eng_done_")) {
            holder.img_lock.setImageResource(R.drawable.unlock);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_title;
        public ImageView img_thumb;
        public ImageView img_lock;
        public ImageButton btn_play;

        public MyViewHolder(View view) {
            super(view);
            img_thumb = view.findViewById(R.id.img_thumb);
            img_lock = view.findViewById(R.id.img_lock);
            txt_title = view.findViewById(R.id.txt_title);
            btn_play = view.findViewById(R.id.btn_play);
            view.setOnClickListener(this);
            btn_play.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Rows 0 and 1 skip all gating and play straight away.
            if (this.getLayoutPosition() > 1) {
                if (MyApp.getStatus("eng_done_")) {
                    int maxPos = MyApp.getSharedPrefInteger("engPos");
                    // Raises a stored index of 1 or less to 2, so the first gated row can play.
                    if (maxPos <= 1) {
                        maxPos = 2;
                        MyApp.setSharedPrefInteger("engPos", maxPos);
                    }
                    // Example: engPos 4 and a tap on row 6 stores 6 and only shows the message;
                    // tapping row 6 again passes, stores 7 and plays. Row 3 stores max(4, 4) = 4
                    // and plays.
                    if (this.getLayoutPosition() > maxPos) {
                        MyApp.setSharedPrefInteger("engPos", this.getLayoutPosition());
                        MyApp.popMessage("LearnPoint", "Make sure you seeing videos in sequence (one after another) to learn effectively.\nYou can take part in Telegram Group, as per your group schedule.", context);
                    } else {
                        // Moves the index one past the played row, so the next row in sequence is
                        // allowed.
                        MyApp.setSharedPrefInteger("engPos", Math.max(maxPos, this.getLayoutPosition() + 1));
                        String id = data.get(this.getLayoutPosition()).getId();
                        MyApp.getApplication().decideToPlay(id, ((EnglishCourseActivity) context));
                    }
                } else {
                    ((EnglishCourseActivity) context).findViewById(R.id.btn_subscribe_now).performClick();
                }
            } else {
                String id = data.get(this.getLayoutPosition()).getId();
                MyApp.getApplication().decideToPlay(id, ((EnglishCourseActivity) context));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

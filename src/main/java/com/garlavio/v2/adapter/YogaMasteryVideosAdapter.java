/*
 * Lists yoga videos with a title and a Glide thumbnail. Only position 0 is free; every other
 * position plays only when the "yoga_buy" status is set, and otherwise triggers the activity's
 * subscribe button. The context must be a YogaMasteryActivity, because click handling casts to it.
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
import com.garlavio.v2.YogaMasteryActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.VideoWrapper;

import java.util.List;

public class YogaMasteryVideosAdapter extends RecyclerView.Adapter<YogaMasteryVideosAdapter.MyViewHolder> {
    public List<VideoWrapper> data;
    private Context context;

    public YogaMasteryVideosAdapter(Context context, List<VideoWrapper> data) {

        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoWrapper video = data.get(position);

        holder.txt_title.setText(video.getTitle());
        Glide.with(context).load(video.getUrl()).into(holder.img_thumb);
        // Only position 0 gets the unlock icon unconditionally. Because each position is its own
        // view type, this holder is never reused for another row.
        if (position == 0)
            holder.img_lock.setImageResource(R.drawable.unlock);

        // A purchase unlocks the icon on every row, overriding the layout default.
        if (MyApp.getStatus("yoga_buy"))
            holder.img_lock.setImageResource(R.drawable.unlock);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_english_videos, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_title;
        public ImageButton btn_play;
        public ImageView img_lock, img_thumb;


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
        public void onClick(final View view) {
            // Unlike the free row, paid rows first check the purchase status and record a viewing
            // position.
            if (getLayoutPosition() > 0) {
                if (MyApp.getStatus("yoga_buy")) {
                    // Stores the next position after the tapped one, overwriting the previous
                    // value even when it is lower. Example: tapping position 4 stores 5, and a
                    // later tap on 2 stores 3.
                    MyApp.setSharedPrefInteger("yogaViewPos", getLayoutPosition() + 1);
                    String id = data.get(getLayoutPosition()).getId();
                    MyApp.getApplication().decideToPlay(id, ((YogaMasteryActivity) context));
                } else
                    ((YogaMasteryActivity) context).findViewById(R.id.btn_subscribe_now).performClick();
            } else {
                // Position 0 plays without any purchase check and leaves "yogaViewPos" unchanged.
                String id = data.get(getLayoutPosition()).getId();
                MyApp.getApplication().decideToPlay(id, ((YogaMasteryActivity) context));
            }
        }
    }
}

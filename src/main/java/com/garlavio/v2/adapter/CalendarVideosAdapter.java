/*
 * Lists course videos with title and Glide-loaded thumbnail. Taps go to the application's
 * decideToPlay. For subscribers, past the first two rows, the furthest reached position is kept in
 * the "calendarPos" shared preference. A tap on a row beyond it only records the row and shows a
 * message. A repeat tap plays it.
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
import com.garlavio.v2.CalendarCourseActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.VideoWrapper;

import java.util.List;

public class CalendarVideosAdapter extends RecyclerView.Adapter<CalendarVideosAdapter.MyViewHolder> {

    /**
     * Rows are read by layout position in onClick, so this list must match what is displayed.
     */
    public List<VideoWrapper> data;
    private Context context;

    public CalendarVideosAdapter(Context context, List<VideoWrapper> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between rows.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_english_videos, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {
        final VideoWrapper model = data.get(listPosition);
        holder.txt_title.setText(model.getTitle());
        // Glide loads the thumbnail asynchronously into the row's image view.
        Glide.with(context).load(model.getUrl()).into(holder.img_thumb);
        if(listPosition == 0 || listPosition == 1) {
            holder.img_lock.setImageResource(R.drawable.unlock);
        }
        // Every row ends with the unlock image, whatever its position.
        holder.img_lock.setImageResource(R.drawable.unlock);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_title;
        public ImageView img_thumb, img_lock;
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
        public void onClick(View v) {
            // Rows 0 and 1 always play directly, with no subscription or sequence check.
            if(getLayoutPosition() > 1) {
                if (MyApp.getStatus("isSubscribed") || MyApp.getStatus("isSubscribedFree")) {
                    int calendarPos = MyApp.getSharedPrefInteger("calendarPos");
                    // The stored position is kept at least 2, so the free rows never count as
                    // progress.
                    if (calendarPos <= 1) {
                        calendarPos = 2;
                        MyApp.setSharedPrefInteger("calendarPos", calendarPos);

                    }
                    // A tap beyond the stored position records it and warns instead of playing.
                    // Example: calendarPos 2, tap row 3 stores 3 and shows the message. A second
                    // tap on row 3 passes this test, stores max(3, 4) = 4 and plays.
                    if (getLayoutPosition() > calendarPos) {
                        MyApp.setSharedPrefInteger("calendarPos", getLayoutPosition());
                        MyApp.popMessage("ISA", "Make sure you seeing videos in sequence (one after another) to learn effectively.\n" +
                                "You can take part in Telegram Group, as per your group schedule.", context);
                    } else {
                        MyApp.setSharedPrefInteger("calendarPos", Math.max(calendarPos, getLayoutPosition() + 1));
                        String videoId = data.get(getLayoutPosition()).getId();
                        // The context passed to the constructor must be a CalendarCourseActivity
                        // for this cast.
                        MyApp.getApplication().decideToPlay(videoId, (CalendarCourseActivity) context);
                    }
                }
                else
                {
                    String videoId = data.get(getLayoutPosition()).getId();
                    MyApp.getApplication().decideToPlay(videoId, (CalendarCourseActivity) context);
                }
            } else {
                String videoId = data.get(getLayoutPosition()).getId();
                MyApp.getApplication().decideToPlay(videoId, (CalendarCourseActivity) context);
            }
        }
    }

}

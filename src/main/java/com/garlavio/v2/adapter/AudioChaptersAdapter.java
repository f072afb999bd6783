/*
 * Lists the chapters of an audio book and lets the hosting AudioBookPlayerActivity play them. Each
 * row shows a chapter title and a play or pause icon, chosen from selectedPosition held here and
 * the activity's playOn flag. A tap either toggles playback of the current chapter or makes the
 * tapped chapter current, records its index in SingleInstance and asks the activity to play it.
 * The context passed in must be that activity, because both binding and clicks cast it.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.AudioBookPlayerActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AudioClub;

import java.util.List;

public class AudioChaptersAdapter extends RecyclerView.Adapter<AudioChaptersAdapter.MyViewHolder> {
    public List<AudioClub.AudioData> data;
    private Context appContext;
    /**
     * Index of the current chapter; it starts at 0, so the first chapter counts as current before
     * any tap.
     */
    private int selectedPosition = 0;

    public AudioChaptersAdapter(Context context, List<AudioClub.AudioData> dataList) {
        data = dataList;
        appContext = context;

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public AudioChaptersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.item_audio_chapters, parent, false);
        return new AudioChaptersAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(AudioChaptersAdapter.MyViewHolder holder, int position) {
        final AudioClub.AudioData dataModel = data.get(position);
        holder.txt_cat_name.setText(dataModel.getTitle());

        // Only the current row can show the pause icon, and only while the activity reports
        // playOn; every other row shows play.
        if (selectedPosition == position) {
            if (((AudioBookPlayerActivity) appContext).playOn) {
                holder.btn_play_pause.setImageResource(R.drawable.part_pause);
            } else {
                holder.btn_play_pause.setImageResource(R.drawable.part_play);
            }
        } else {
            holder.btn_play_pause.setImageResource(R.drawable.part_play);
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_cat_name;
        public ImageButton btn_play_pause;

        public MyViewHolder(View view) {
            super(view);

            txt_cat_name = view.findViewById(R.id.txt_cat_name);
            btn_play_pause = view.findViewById(R.id.btn_play_pause);

            view.setOnClickListener(this);
            btn_play_pause.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Tapping the current row (row 0 on first open) pauses or resumes instead of
            // restarting; any other row becomes current before playAudio runs.
            if (selectedPosition == getLayoutPosition()) {
                ((AudioBookPlayerActivity) appContext).pauseResumeAudio();
            } else {
                selectedPosition = getLayoutPosition();
                SingleInstance.getInstance().setCurrentAudioPosition(selectedPosition);
                ((AudioBookPlayerActivity) appContext).playAudio(data.get(getLayoutPosition()));
            }
        }
    }
}

/*
 * Shows a list of drawable resource IDs as images, one per row. Tapping an image opens it in a
 * full-screen dialog built from dialog_zoom_image, with a close button that dismisses it. Each tap
 * builds a new dialog, and the dialog loads the image again from the same resource ID.
 */
package com.garlavio.v2.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;

import java.util.List;

public class WorkBookAdapter extends RecyclerView.Adapter<WorkBookAdapter.MyViewHolder> {
    public List<Integer> data;
    private Context context;

    public WorkBookAdapter(Context context, List<Integer> data) {

        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means each holder only ever shows one image.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
         Integer drawableId = data.get(position);

        try {
            // An Exception or OutOfMemoryError while loading the drawable is swallowed, leaving
            // that row's image as the layout set it.
            holder.image.setImageResource(drawableId);
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_book, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (view == image) {

                Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_zoom_image);
                ImageView imgView = dialog.findViewById(R.id.myZoomageView);
                ImageButton img_close= dialog.findViewById(R.id.btn_close);

                // The listener captures the dialog created on this tap, so the button closes only
                // that dialog.
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

               // getLayoutPosition picks the ID from the row's current place in the list when it
               // is tapped.
               imgView.setImageResource(data.get(getLayoutPosition()));

                dialog.show();

            }
        }
    }
}

/*
 * Shows the books of one category in a horizontal row of cards with title, author and a thumbnail
 * loaded by Glide. Tapping a card records its CollectionData as the selected collection in
 * SingleInstance and then opens AudioBookDetailsActivity, so the shared selection is already
 * updated when that screen is launched.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garlavio.v2.AudioBookDetailsActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AudioClub;

import java.util.List;

public class BooksHorizontalAdapter extends RecyclerView.Adapter<BooksHorizontalAdapter.MyViewHolder> {
    public List<AudioClub.CollectionData> data;
    private Context appContext;

    public BooksHorizontalAdapter(Context context, List<AudioClub.CollectionData> dataList) {
        data = dataList;
        appContext = context;

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.item_book_horizontal, parent, false);
        return new BooksHorizontalAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each book its own view type, so holders are not shared
        // between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(BooksHorizontalAdapter.MyViewHolder holder, int position) {
        final AudioClub.CollectionData dataModel = data.get(position);
        holder.txt_book_name.setText(dataModel.getTitle());
        holder.txt_book_author.setText(dataModel.getAuthor());

        RequestOptions requestOptions = new RequestOptions();
        // The same shadow drawable serves as the placeholder while loading and as the fallback
        // when the load fails, for example when the thumbnail cannot be fetched.
        requestOptions.placeholder(R.drawable.image_box_shadow);
        requestOptions.error(R.drawable.image_box_shadow);

        // A fully transparent color filter is applied before loading, replacing any filter
        // previously set on this ImageView.
        holder.img_thumb.setColorFilter(ContextCompat.getColor(appContext, android.R.color.transparent));

        // setDefaultRequestOptions changes the RequestManager for appContext, so these options
        // also become its defaults for later loads through that manager.
        Glide.with(appContext).setDefaultRequestOptions(requestOptions).load(dataModel.getThumbnailImage()).into(holder.img_thumb);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_book_name;
        public TextView txt_book_author;
        public ImageView img_thumb;

        public MyViewHolder(View view) {
            super(view);

            txt_book_name = view.findViewById(R.id.txt_book_name);
            img_thumb = view.findViewById(R.id.img_thumb);
            txt_book_author = view.findViewById(R.id.txt_book_author);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SingleInstance.getInstance().setSelectedCollection(data.get(getLayoutPosition()));
            // No new-task flag is added, so appContext has to be an Activity context for this
            // launch to work.
            appContext.startActivity(new Intent(appContext, AudioBookDetailsActivity.class));
        }
    }
}

/*
 * Shows batches as cards and routes taps by batch status. Status "1" marks a batch full, "2" marks
 * it open with the remaining-seat text taken from the hosting BatchesStockActivity, and any other
 * value shows it as upcoming. Tapping an open batch starts StockMarketCourseActivity with a
 * one-based batch number and the activity's remainingSubscription, while tapping a full batch
 * shows a message. The context must be a BatchesStockActivity, since both binding and clicks cast
 * to it.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.BatchesStockActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.StockMarketCourseActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.BatchesWrapper;

import java.util.List;

public class BatchesAdapter extends RecyclerView.Adapter<BatchesAdapter.MyViewHolder> {
    public List<BatchesWrapper> data;
    private Context context;

    public BatchesAdapter(Context context, List<BatchesWrapper> dataList) {
        data = dataList;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public BatchesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_batches_state, parent, false);
        return new BatchesAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(BatchesAdapter.MyViewHolder holder, int position) {
        final BatchesWrapper dataModel = data.get(position);
        holder.txt_batch_name.setText(dataModel.getName());
        // getPeriod() must not be null, because it is set as text and then checked with isEmpty();
        // an empty period hides the field so the card has no blank line.
        holder.txt_period.setText(dataModel.getPeriod());
        if (dataModel.getPeriod().isEmpty()) {
            holder.txt_period.setVisibility(View.GONE);
        } else {
            holder.txt_period.setVisibility(View.VISIBLE);
        }

        // getStatus() must not be null. Each branch sets every label's visibility explicitly, so a
        // rebind after a status change leaves no label from the earlier state.
        if (dataModel.getStatus().equals("1")) {
            holder.img_bg.setImageResource(R.drawable.bg_batch_full);
            holder.txt_remaining_seats.setVisibility(View.GONE);
            holder.txt_open.setVisibility(View.GONE);
            holder.txt_full.setVisibility(View.VISIBLE);
        } else if (dataModel.getStatus().equals("2")) {
            holder.img_bg.setImageResource(R.drawable.bg_batch_open);
            holder.txt_remaining_seats.setVisibility(View.VISIBLE);
            // Every open batch shows the same seat text, read from the activity at bind time
            // rather than from the batch itself.
            holder.txt_remaining_seats.setText(((BatchesStockActivity) context).remainingSeatText);
            holder.txt_open.setVisibility(View.VISIBLE);
            holder.txt_full.setVisibility(View.GONE);
        } else {
            holder.img_bg.setImageResource(R.drawable.bg_batch_upcoming);
            holder.txt_open.setVisibility(View.GONE);
            holder.txt_remaining_seats.setVisibility(View.GONE);
            holder.txt_full.setVisibility(View.GONE);
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_batch_name;
        public TextView txt_period;
        public TextView txt_remaining_seats;
        public TextView txt_open;
        public TextView txt_full;
        public ImageView img_bg;

        public MyViewHolder(View view) {
            super(view);

            txt_batch_name = view.findViewById(R.id.txt_batch_name);
            txt_period = view.findViewById(R.id.txt_period);
            txt_remaining_seats = view.findViewById(R.id.txt_remaining_seats);
            img_bg = view.findViewById(R.id.img_bg);
            txt_full = view.findViewById(R.id.txt_full);
            txt_open = view.findViewById(R.id.txt_open);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (data.get(getLayoutPosition()).getStatus().equals("2")) {
                // The extra is one-based and sent as a string: the row at position 0 is sent as
                // "1", and position 2 as "3".
                int position = getLayoutPosition() + 1;
                context.startActivity(new Intent(context, StockMarketCourseActivity.class).putExtra("batchNumber", "" + position).putExtra("remainingSubscription", ((BatchesStockActivity) context).remainingSubscription));
            } else if (data.get(getLayoutPosition()).getStatus().equals("1")) {
                // Only full batches reach this message; rows with any status other than "1" or "2"
                // ignore taps entirely.
                MyApp.popMessage("ISA", "This batch is already full.", context);
            }
        }
    }
}

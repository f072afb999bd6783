/*
 * Shows an expandable FAQ list in which tapping a title shows or hides that answer. The expanded
 * state is kept as a clicked flag on each FAQ object instead of in the views, so it survives
 * scrolling and rebinding; onBindViewHolder reads the flag and the click handler flips it.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;
import com.garlavio.v2.model.FAQ;

import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.MyViewHolder> {

    public List<FAQ> data;
    private Context context;

    public FAQAdapter(Context c, List<FAQ> data) {
        this.data = data;
        this.context = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        FAQ f = data.get(position);
        holder.txt_title.setText(f.getTitle());
        holder.txt_description.setText(f.getDescription());
        // An empty description keeps the panel hidden even when the flag is set.
        if (f.isClicked() && f.getDescription().length() > 0) {
            holder.ll_hidden.setVisibility(View.VISIBLE);
        } else
            holder.ll_hidden.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_title;
        public TextView txt_description;
        public LinearLayout ll_hidden;

        public MyViewHolder(View view) {
            super(view);
            txt_title = view.findViewById(R.id.txt_title);
            txt_description = view.findViewById(R.id.txt_description);
            ll_hidden = view.findViewById(R.id.ll_hidden);
            // Only the title takes taps, so tapping the open answer does not collapse it.
            txt_title.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == txt_title) {
                // Flips the flag on the model, and rebinding then applies it to the view.
                data.get(this.getLayoutPosition()).setClicked(!data.get(this.getLayoutPosition()).isClicked());
                // Rebinds the whole list although only one row changed.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

/*
 * Lists book categories vertically, each row showing the category name above a horizontal strip of
 * its books. Binding a row creates a new BooksHorizontalAdapter over that category's collection
 * data and sets it on the row's inner RecyclerView, so the nested list matches the bound category.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.R;
import com.garlavio.v2.model.AudioClub;

import java.util.List;

public class BookCategoriesAdapter extends RecyclerView.Adapter<BookCategoriesAdapter.MyViewHolder> {
    public List<AudioClub.Data> data;
    private Context appContext;

    public BookCategoriesAdapter(Context context, List<AudioClub.Data> dataList) {
        data = dataList;
        appContext = context;

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public BookCategoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.item_book_categories, parent, false);
        return new BookCategoriesAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a distinct view type, so each category row keeps its own holder and
        // inner RecyclerView.
        return position;
    }

    @Override
    public void onBindViewHolder(BookCategoriesAdapter.MyViewHolder holder, int position) {
        final AudioClub.Data dataModel = data.get(position);
        holder.txt_cat_name.setText(dataModel.getCatName());

        // A new adapter is built on each bind rather than kept, so the inner list is reset to the
        // current category's books every time the row is bound.
        BooksHorizontalAdapter booksAdapter = new BooksHorizontalAdapter(appContext, dataModel.getCollectionData());
        holder.rv_books.setAdapter(booksAdapter);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_cat_name;
        public TextView txt_see_all;
        public RecyclerView rv_books;

        public MyViewHolder(View view) {
            super(view);

            txt_cat_name = view.findViewById(R.id.txt_cat_name);
            txt_see_all = view.findViewById(R.id.txt_see_all);
            rv_books = view.findViewById(R.id.rv_books);
            // The horizontal layout manager is set once here when the holder is made, not on each
            // bind; onBindViewHolder only swaps the adapter.
            rv_books.setLayoutManager(new LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false));

            view.setOnClickListener(this);
            txt_see_all.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}

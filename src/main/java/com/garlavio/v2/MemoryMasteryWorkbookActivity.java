/*
 * Shows the workbook pages as a vertical list of images under a title passed in the intent. The
 * images come from the list that MemoryMasteryActivity stores in SingleInstance, and the window is
 * marked secure before the layout is set.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.WorkBookAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;

public class MemoryMasteryWorkbookActivity extends CustomActivity {

    private TextView txt_title;
    private RecyclerView rv_list;

    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        rv_list = findViewById(R.id.rv_list);
        txt_title = findViewById(R.id.txt_title);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        WorkBookAdapter videoAdapter = new WorkBookAdapter(this, SingleInstance.getInstance().getImagesList());
        rv_list.setAdapter(videoAdapter);
        txt_title.setText(getIntent().getStringExtra("title"));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of these pages and hides them in the
        // recent apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_memory_workbook);
        setupViews();

        // Only the title "Workbook", which openWorkBook sends, shows the note about the PDF.
        if (getIntent().getStringExtra("title").equals("Workbook"))
            MyApp.popMessage("Brightpath","High quality PDF of this workbook will be shared in your batch when you join the course.",this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

/*
 * Lists, through MyNotesAdapter, the stored plans whose id has a non-empty note in the stored
 * notes map, in the order the plans are stored; Back closes the screen.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.MyNotesAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The stored plans that have a note; a tap opens that plan's details. */
public class MyNotesActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        setTouchNClick(R.id.btn_back);
        HashMap<Integer, String> notes = MyApp.getApplication().readNotes();
        List<MyPlan.Data> withNotes = new ArrayList<>();
        for (MyPlan.Data plan : MyApp.getApplication().readMyPlan()) {
            // A plan with no entry gets null here, and one with an empty note gets an empty
            // string; TextUtils.isEmpty treats both as empty, so both plans are left out.
            if (!TextUtils.isEmpty(notes.get(plan.getId()))) {
                withNotes.add(plan);
            }
        }
        RecyclerView rv_notes = findViewById(R.id.rv_notes);
        rv_notes.setLayoutManager(new LinearLayoutManager(this));
        rv_notes.setAdapter(new MyNotesAdapter(this, withNotes));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}

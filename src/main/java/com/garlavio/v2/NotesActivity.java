/*
 * Shows the saved note of the plan chosen in SingleInstance and opens WriteNotesActivity to edit
 * it, then shows the text that screen returns as the result extra.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

public class NotesActivity extends CustomActivity {

    /**
     * The plan whose note is shown, taken from SingleInstance in onCreate before setupViews reads
     * it.
     */
    private MyPlan.Data data;
    private TextView txt_note;

    private void setupViews() {
        txt_note = findViewById(R.id.txt_note);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_edit);

        try {
            // Notes are read by plan id from readNotes; any exception on the way shows the
            // placeholder text instead.
            CharSequence note = MyApp.getApplication().readNotes().get(data.getId());
            txt_note.setText(note);
        } catch (Exception e) {
            txt_note.setText("Note is empty for this topic yet, click on add button to create now.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 22 is the request code used in onClick; only a successful result replaces the text, and
        // any failure reading it is ignored.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            try {
                String result = data.getStringExtra("result");
                txt_note.setText(result);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_edit) {
            startActivityForResult(new Intent(this, WriteNotesActivity.class), 22);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        data = SingleInstance.getInstance().getCurrentEditNote();
        setupViews();
    }
}

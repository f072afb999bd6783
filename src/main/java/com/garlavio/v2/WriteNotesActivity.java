/*
 * Lets the user edit a text note attached to the plan entry that SingleInstance holds as the
 * current edit note, and hands the text back to the calling screen. onCreate must store that entry
 * in data before setupViews runs, because the saved note is looked up by the entry's id. Saving
 * rereads the whole note map from MyApp, replaces this id's text, writes the map back and finishes
 * with the text in the "result" extra. updatePlan posts the entry's fields with request id 2, and
 * the JSON response handler merges the returned plan into the stored plan list, then finishes the
 * same way.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteNotesActivity extends CustomActivity  implements CustomActivity.ResponseCallback {

    private EditText txt_note;
    /**
     * Plan entry whose id keys this screen's note; null until onCreate fetches it.
     */
    private MyPlan.Data data;

    private void setupViews(){
        txt_note = findViewById(R.id.txt_note);

        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_save);

        txt_note.setMovementMethod(new ScrollingMovementMethod());

        //read all notes
        try {
            // When no note is stored for this id, get returns null and the field shows empty text;
            // any exception while reading leaves the layout's default text.
            Map<Integer,String> notes = MyApp.getApplication().readNotes();
            txt_note.setText(notes.get(data.getId()));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_back){
           finish();
        } else if (view.getId() == R.id.btn_save) {
            try {
                // The map is reread here rather than kept from setupViews, so notes saved for
                // other ids in the meantime survive; put overwrites only this id's entry.
                Map<Integer,String> notes = MyApp.getApplication().readNotes();
                notes.put(data.getId(),txt_note.getText().toString());
                MyApp.getApplication().writeNotes(notes);

                // Reached only if the write succeeded; on an exception the screen stays open and
                // the caller gets no result.
                Intent intent = new Intent();
                intent.putExtra("result", txt_note.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_notes);

        setResponseListener(this);

        // Must come before setupViews, which reads data.getId().
        data = SingleInstance.getInstance().getCurrentEditNote();

        setupViews();
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int id) {
        // The request id is ignored, so every JSON response is handled as a plan update.
        if (jsonObject.optBoolean("status")) {
            List<MyPlan.Data> dataList = MyApp.getApplication().readMyPlan();
            try {
                MyPlan.Data updateData = new Gson().fromJson(jsonObject.optJSONObject("data").toString(),MyPlan.Data.class);
                // The parsed entry keeps the local topic in place of whatever the response
                // carried.
                updateData.setTopic(data.getTopic());
                // Every entry with a matching id is replaced; if none matches, the list is written
                // back unchanged.
                for (int i = 0 ; i<dataList.size() ; i++){
                    if (dataList.get(i).getId() == updateData.getId())
                        dataList.set(i,updateData);
                }
                MyApp.getApplication().writeMyPlan(dataList);
            } catch (Exception e){

            }
        } else {
            MyApp.popMessage("Error", jsonObject.optString("message"), this);
        }
        // Runs whether the status was true or false, so the caller always receives the current
        // note text.
        Intent intent = new Intent();
        intent.putExtra("result", txt_note.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int id) {

    }

    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onTimeOutRetry(int id) {

    }

    /**
     * Sends revisionStatus as given and every other field from the current entry; the response
     * arrives under request id 2.
     */
    public void updatePlan(JSONObject revisionStatus) {
        RequestParams params = new RequestParams();
        params.put("plan_id", this.data.getId());
        params.put("topic_id", this.data.getTopic_id());
        params.put("sub_topic_name", this.data.getSub_topic_name());
        params.put("strategy_type", this.data.getStrategy_type());
        params.put("revision_type", this.data.getRevision_type());
        params.put("revision_status", revisionStatus);
        params.put("start_date_time", this.data.getStart_date_time());
        params.put("end_date_time", this.data.getEnd_date_time());
        String url = "https://backend.example/garlavio/public/api/S1/update-plan";
        postCallAuth(WriteNotesActivity.this, url, params, "Updating...", 2);
    }
}

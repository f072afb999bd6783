/*
 * Shows the stored user's details, the stored topic list and the exams listed in the user's
 * exam_preparing text. The topics and exams adapters hold the same lists as the topics and exams
 * fields, so deleteTopic and setupChips change those lists in place and then notify the adapters;
 * deleteTopic also rewrites the topics file. A successful JSON reply stores the returned user and
 * shows a toast, and a failed one shows an error dialog.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.ExamsAdapter;
import com.garlavio.v2.adapter.TopicsAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.Topic;
import com.garlavio.v2.model.User;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The stored user, with the subjects and the exams being prepared for. */
public class ProfileActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private List<Topic.Data> topics;
    /**
     * Final and cleared in place, so the exams adapter keeps holding the same list.
     */
    private final List<String> exams = new ArrayList<>();
    private TopicsAdapter topicsAdapter;
    private ExamsAdapter examsAdapter;

    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        // Reads the user stored at login. The phone number is shown with its dashes removed, so
        // 555-0100 shows as 5550100.
        User.Data user = MyApp.getApplication().readUser();
        ((TextView) findViewById(R.id.txt_user)).setText(user.getName() + "\n" + user.getEmail() + "\n"
                + user.getPhone_no().replace("-", "") + "\n" + user.getCourse() + ", " + user.getCity());

        topics = MyApp.getApplication().readTopics();
        topicsAdapter = new TopicsAdapter(this, topics);
        RecyclerView rv_topics = findViewById(R.id.rv_topics);
        rv_topics.setLayoutManager(new LinearLayoutManager(this));
        rv_topics.setAdapter(topicsAdapter);

        examsAdapter = new ExamsAdapter(this, exams);
        RecyclerView rv_exams = findViewById(R.id.rv_exams);
        rv_exams.setLayoutManager(new LinearLayoutManager(this));
        rv_exams.setAdapter(examsAdapter);
        // Runs after examsAdapter is created, because setupChips notifies it.
        setupChips(user.getExam_preparing());
    }

    /**
     * The position must be a valid index into the topics list; the file is rewritten from the
     * updated list before the adapter redraws.
     */
    public void deleteTopic(int position) {
        topics.remove(position);
        MyApp.getApplication().writeTopics(topics);
        topicsAdapter.notifyDataSetChanged();
    }

    /** Lists the exams of exam_preparing, one a line. */
    public void setupChips(String examPreparing) {
        exams.clear();
        // Splits on newlines and drops lines that are blank after trimming; for example, JEE, an
        // empty line and " NEET " give the two entries JEE and NEET, and null gives an empty list.
        for (String exam : examPreparing == null ? new String[0] : examPreparing.split("\n")) {
            if (!exam.trim().isEmpty()) exams.add(exam.trim());
        }
        examsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setResponseListener(this);
        setupViews();
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        User user = new Gson().fromJson(response.toString(), User.class);
        if (user.isStatus()) {
            MyApp.getApplication().writeUser(user.getData());
            MyApp.showMassage(this, "Profile updated");
        } else {
            MyApp.popMessage("Error", user.getMessage(), this);
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error", message, this);
    }

    @Override
    public void onTimeOutRetry(int requestCode) {
        MyApp.popMessage("Error", "Connection time out error, please try again.", this);
    }
}

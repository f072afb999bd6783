/*
 * Lists the current course's videos and offers four buttons that open course information screens.
 * onCreate fills the RecyclerView from the shared SingleInstance video list, then requests course
 * details with request code 44. A successful reply is parsed with Gson and stored through
 * writeCourseButtons. The reply handler also handles request code 1: it reads an HLS stream URL
 * from a nested JSON reply and starts ExoPlayerActivity with it.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.TimeManagementVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeManagementActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    /**
     * Filled once in onCreate and passed to the adapter as the same list object.
     */
    private List<VideoWrapper> videos = new ArrayList<>();
    private RecyclerView rv_english;
    private TimeManagementVideosAdapter adapter;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupViews() {
        rv_english = findViewById(R.id.rv_english);
        rv_english.setLayoutManager(new LinearLayoutManager(TimeManagementActivity.this));
        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);
        setTouchNClick(R.id.btn_back);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.about_course) {
            // The number passed to openAboutDetails identifies the button that was pressed: 1 for
            // about_course, 2 for btn_about_teacher, 3 for course_content and 4 for
            // batch_schedule, all under the "time_management" key.
            MyApp.getApplication().openAboutDetails(1, TimeManagementActivity.this, "time_management");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, TimeManagementActivity.this, "time_management");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, TimeManagementActivity.this, "time_management");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, TimeManagementActivity.this, "time_management");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_management);
        setResponseListener(this);
        setupViews();
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());
        adapter = new TimeManagementVideosAdapter(TimeManagementActivity.this, videos);
        rv_english.setAdapter(adapter);
        // The parameters and the progress text are both empty, and code 44 routes the reply to the
        // branch that stores the course buttons.
        postCallAuth(TimeManagementActivity.this, "https://api.example/public/api/S1/courses_detail", new RequestParams(), "", 44);
    }

    @Override
    public void onErrorReceived(String error) {
        MyApp.popMessage("Error!", error, TimeManagementActivity.this);
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            try {
                // If any level of request.files.hls.cdns is missing, optJSONObject returns null,
                // the next call throws, and the outer catch shows the failure message.
                JSONObject cdns = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");
                try {
                    // If this key is absent, primaryCdn is null and optString throws; the inner
                    // catch then takes the URL from the "fastly_skyfire" entry instead.
                    JSONObject primaryCdn = cdns.optJSONObject("akfire_interconnect_quic");
                    String url = primaryCdn.optString("url");
                    startActivity(new Intent(TimeManagementActivity.this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e) {
                    JSONObject fallbackCdn = cdns.optJSONObject("fastly_skyfire");
                    String url = fallbackCdn.optString("url");
                    startActivity(new Intent(TimeManagementActivity.this, ExoPlayerActivity.class).putExtra("url", url));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", TimeManagementActivity.this);
                e.printStackTrace();
            }
        } else if (requestCode == 4 || requestCode == 100) {
        } else if (requestCode == 44) {
            // When status is false, nothing is written and no message is shown.
            if (response.optBoolean("status")) {
                AboutButtons buttons = new Gson().fromJson(response.toString(), AboutButtons.class);
                // Only the data list from the parsed reply is stored, not the whole response.
                MyApp.getApplication().writeCourseButtons(buttons.getData());
            }
        } else {
            if (response.optBoolean("status")) {

            } else {

            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    /**
     * Timeouts are not reported on this screen.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {

    }
}

/*
 * Shows a course screen with a carousel pager and four buttons. Each button opens one of four
 * about-detail sections for one of two courses, chosen by the "type" intent extra. onCreate reads
 * the type, sets up the views, and then sends an authenticated request with code 44; a successful
 * reply is parsed into AboutButtons and stored app-wide. The same callback also handles code 1 by
 * pulling an HLS stream URL out of the reply and starting the player.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.CarouselPagerSagarSirAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;

import org.json.JSONArray;
import org.json.JSONObject;

public class SagarSirCourses extends CustomActivity implements CustomActivity.ResponseCallback {
    public static final int LOOPS = 1000;
    /**
     * These are static, so all instances share them; setupViews overwrites count with the size of
     * the current video list.
     */
    public static int FIRST_PAGE = 0, count = 1;
    public ViewPager view_pager;
    public CarouselPagerSagarSirAdapter adapter;
    private BottomSheetBehavior common, behavior_bottom_sheet_about_course;
    /**
     * When true, back collapses the bottom sheet first, and a back press while it is already
     * collapsed leaves the screen.
     */
    private boolean isExpanded = false;
    private String courseType;

    /**
     * With isExpanded true and the sheet collapsed, super runs and then the sheet is set to
     * collapsed again. With the sheet in any other state, back only collapses the sheet.
     */
    @Override
    public void onBackPressed() {
        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each button maps to a section number from 1 to 4. The course key is "neuroplasticity" when
     * the type is "neuro" and "interview_mastery" otherwise; for example, type "neuro" with
     * course_content gives (3, this, "neuroplasticity").
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        }
        else if (v.getId()==R.id.about_course){
            MyApp.getApplication().openAboutDetails(1,this,courseType.equals("neuro") ? "neuroplasticity" : "interview_mastery");
        } else if (v.getId()==R.id.btn_about_teacher){
            MyApp.getApplication().openAboutDetails(2,this,courseType.equals("neuro") ? "neuroplasticity" : "interview_mastery");
        } else if (v.getId()==R.id.course_content){
            MyApp.getApplication().openAboutDetails(3,this,courseType.equals("neuro") ? "neuroplasticity" : "interview_mastery");
        } else if (v.getId()==R.id.batch_schedule){
            MyApp.getApplication().openAboutDetails(4,this,courseType.equals("neuro") ? "neuroplasticity" : "interview_mastery");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sagar_sir);
        setResponseListener(this);
        // The type is read before any click can happen, because every about-button click compares
        // it.
        courseType = getIntent().getStringExtra("type");
        setupViews();
        // Sent with empty parameters and an empty progress text. Code 44 routes the reply to the
        // AboutButtons branch.
        postCallAuth(SagarSirCourses.this, "https://learning-portal.example/garlavio/public/api/S1/courses_detail", new RequestParams(), "", 44);
    }

    private void setupViews() {
        count = SingleInstance.getInstance().getCurrentVideoList().size();
        view_pager = findViewById(R.id.view_pager);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The negative margin pulls the neighbouring pages 50 pixels inward, so their edges show
        // beside the current page.
        view_pager.setPageMargin(-50);
        adapter = new CarouselPagerSagarSirAdapter(this, getSupportFragmentManager());
        view_pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The adapter also receives the page-change events.
        view_pager.addOnPageChangeListener(adapter);

        // Show 3 items
        view_pager.setCurrentItem(FIRST_PAGE);
        view_pager.setOffscreenPageLimit(3);

        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_about_course));

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            try {
                // optJSONObject returns null for a missing key, so a missing level makes the next
                // call throw, and the outer catch shows the error message.
                JSONObject cdns = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");
                try {
                    // optString gives "" for a missing url, so the fallback CDN is tried only when
                    // this CDN object itself is absent.
                    String url = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    SagarSirCourses.this.startActivity(new Intent(SagarSirCourses.this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e) {
                    String url = cdns.optJSONObject("fastly_skyfire").optString("url");
                    SagarSirCourses.this.startActivity(new Intent(SagarSirCourses.this, ExoPlayerActivity.class).putExtra("url", url));
                }
            } catch (Exception e) {
                MyApp.popMessage("Error!", "Request failed, please try again later.", SagarSirCourses.this);
                e.printStackTrace();
            }
        } else if (requestCode == 44) {
            // A reply whose status is false is ignored without any message.
            if (response.optBoolean("status")) {
                AboutButtons buttons = new Gson().fromJson(response.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(buttons.getData());
            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onErrorReceived(String errorMsg) {
        MyApp.popMessage("Error!", errorMsg, SagarSirCourses.this);
    }

    /**
     * Timeouts are ignored on this screen.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {

    }
}

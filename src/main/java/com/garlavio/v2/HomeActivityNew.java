/*
 * Entry screen. When the login flag is unset, it hands off to the theme picker in first-run mode
 * and closes; otherwise it shows the hub's buttons and a horizontal list of recommended books. It
 * shows a pending push message recorded in preferences once, and onClick opens the matching screen
 * for each hub button.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.RecommendedBooksAdapter;
import com.garlavio.v2.application.MyApp;

/** The launcher and hub: a new user goes through the first-run flow, a logged-in one sees the hub. */
public class HomeActivityNew extends CustomActivity {

    /**
     * Each listed button gets the dim-on-press effect and routes to onClick; a new button id in
     * the layout needs both a line here and a branch in onClick.
     */
    private void setupViews() {
        setTouchNClick(R.id.btn_all_courses);
        setTouchNClick(R.id.btn_my_courses);
        setTouchNClick(R.id.btn_calendar);
        setTouchNClick(R.id.btn_daily_tasks);
        setTouchNClick(R.id.btn_my_notes);
        setTouchNClick(R.id.btn_tracking_chart);
        setTouchNClick(R.id.btn_settings);
        setTouchNClick(R.id.btn_audio_club);
        setTouchNClick(R.id.btn_donate);
        setTouchNClick(R.id.btn_profile);
        setTouchNClick(R.id.btn_theme);
        setTouchNClick(R.id.btn_faq);
        setTouchNClick(R.id.btn_contact_us);
        RecyclerView rv_books = findViewById(R.id.rv_books);
        rv_books.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_books.setAdapter(new RecommendedBooksAdapter(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return comes before setContentView, so none of the hub views are looked up for a
        // user who has not logged in.
        if (!MyApp.getStatus("isLoginApp")) {
            startActivity(new Intent(this, ChangeThemeActivity.class).putExtra("firstTime", true));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        setupViews();
        // a push message that arrived since the hub last opened is shown once
        if (MyApp.getStatus("showNewMessage")) {
            // The flag is cleared before the dialog shows, so the same message is not shown again
            // on the next open; the title and text come from preferences and are empty strings if
            // they were never stored.
            MyApp.setStatus("showNewMessage", false);
            MyApp.popMessage(MyApp.getSharedPrefString("new_notification_title"), MyApp.getSharedPrefString("new_notification_message"), this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_all_courses) {
            startActivity(new Intent(this, AllCoursesActivity.class));
        } else if (v.getId() == R.id.btn_my_courses) {
            // Opens the same screen as All Courses, switched by the isMyCourses extra.
            startActivity(new Intent(this, AllCoursesActivity.class).putExtra("isMyCourses", true));
        } else if (v.getId() == R.id.btn_calendar) {
            startActivity(new Intent(this, CalendarActivityNew.class));
        } else if (v.getId() == R.id.btn_daily_tasks) {
            startActivity(new Intent(this, DailyTaskActivity.class));
        } else if (v.getId() == R.id.btn_my_notes) {
            startActivity(new Intent(this, MyNotesActivity.class));
        } else if (v.getId() == R.id.btn_tracking_chart) {
            startActivity(new Intent(this, TrackingChartActivity.class));
        } else if (v.getId() == R.id.btn_audio_club) {
            startActivity(new Intent(this, AudioBookClubActivity.class));
        } else if (v.getId() == R.id.btn_donate) {
            startActivity(new Intent(this, MissionMeraHaqActivity.class));
        } else if (v.getId() == R.id.btn_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (v.getId() == R.id.btn_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == R.id.btn_theme) {
            // Opens the theme picker without the firstTime extra that the first-run path sends.
            startActivity(new Intent(this, ChangeThemeActivity.class));
        } else if (v.getId() == R.id.btn_faq) {
            startActivity(new Intent(this, FAQActivity.class));
        } else if (v.getId() == R.id.btn_contact_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
        }
    }
}

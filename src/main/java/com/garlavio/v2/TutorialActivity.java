/*
 * Shows a four-page swipeable tutorial with a dot indicator and a begin button that leads either
 * to a video player or to the login screen. The choice rests on videoUrl, which stays empty unless
 * a JSON object response comes in through the ResponseCallback and a stream URL is found under its
 * nested cdns entry.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.fragments.TutorialFour;
import com.garlavio.v2.fragments.TutorialOne;
import com.garlavio.v2.fragments.TutorialThree;
import com.garlavio.v2.fragments.TutorialTwo;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private WormDotsIndicator worm_dots_indicator;
    private Button btn_begin;
    /**
     * Empty means no stream URL has arrived; onClick uses this to choose login over the player, so
     * it must never be null.
     */
    private String videoUrl = "";

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_begin) {

            // Both branches finish this activity, so going back from the next screen does not
            // return to the tutorial.
            if (!videoUrl.isEmpty()) {
                startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", videoUrl));
                finish();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        // Registers this activity for the response callbacks below; onJsonObjectResponseReceived
        // is the only one that acts.
        setResponseListener(this);
        btn_begin = findViewById(R.id.btn_begin);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        worm_dots_indicator = findViewById(R.id.worm_dots_indicator);
        worm_dots_indicator.setViewPager(pager);
        // Hooks the begin button into the inherited click handling, which reaches onClick above.
        setTouchNClick(R.id.btn_begin);
        Calendar current_date = Calendar.getInstance();
        Calendar returnCalendar = Calendar.getInstance();

        SimpleDateFormat stringToDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        try {
            returnCalendar.setTime(stringToDate.parse("2021-02-01 00:00:00"));
            current_date.getTimeInMillis();
            returnCalendar.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int request_code) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int request_code) {
        try {
            // optJSONObject returns null for a missing key, so a gap anywhere along
            // request.files.hls.cdns throws a NullPointerException; the outer handler catches it,
            // shows an error popup and leaves videoUrl as it was.
            JSONObject cdns = jsonObject.optJSONObject("request").optJSONObject("files").optJSONObject("hls").
                    optJSONObject("cdns");
            try {
                // If the first cdn entry is missing, the null dereference falls through to the
                // second entry; optString gives an empty string when url is absent, and onClick
                // treats that as no video.
                videoUrl = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
            } catch (Exception e) {
                videoUrl = cdns.optJSONObject("fastly_skyfire").optString("url");
            }

        } catch (Exception e) {
            MyApp.popMessage("Error!", "Request failed, please try again later.", this);
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeOutRetry(int request_code) {

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, which cover positions 0 to 3.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {

            // Page order is not name order: position 1 shows TutorialFour, and the two after it
            // show TutorialTwo and TutorialThree.
            switch (position) {
                case 0:
                    return new TutorialOne();
                case 1:
                    return new TutorialFour();
                case 2:
                    return new TutorialTwo();
                case 3:
                    return new TutorialThree();
            }
            // Reached only for a position outside 0 to 3.
            return new TutorialOne();

        }
    }
}

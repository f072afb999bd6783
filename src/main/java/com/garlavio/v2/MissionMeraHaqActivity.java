/*
 * Hands off to the donation screen: onCreate sets the layout and registers its buttons, then
 * starts DonateNowActivity and finishes itself. The click handler routes the donate, scholarship
 * and back buttons. Any JSON object reply shows the server message when status is false, then
 * returns to HomeActivityNew with the task cleared.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlavio.v2.application.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionMeraHaqActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_donate_now);
        setTouchNClick(R.id.btn_get_scholarship);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_donate_now)
            startActivity(new Intent(this, DonateNowActivity.class));
        else if (v.getId() == R.id.btn_get_scholarship)
            MyApp.popMessage("Important Message!","We have already exceeded the number of entries and we won't be able to take any further entries.\n" +
                    "If you have already submitted a query, expect a reply soon. There have been some mishappenings due to which the whole plan and the " +
                    "scholarships got delayed. The matter is being legally solved.",this);
        else if (v.getId() == R.id.btn_back)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_mera_haq);
        setResponseListener(this);
        setupViews();
        // Finishing right after the start removes this screen from the back stack, so back from
        // the donation screen skips it.
        startActivity(new Intent(this,DonateNowActivity.class));
        finish();
    }


    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray result, int RequestType) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int RequestType) {
        // The message appears only on a false status, but the move home happens either way.
        if (!response.optBoolean("status"))
            MyApp.popMessage("Error", response.optString("message"), this);

        startActivity(new Intent(this,HomeActivityNew.class));
        // Closes this activity and those below it in the task, leaving HomeActivityNew as the
        // task's root.
        finishAffinity();



    }

    @Override
    public void onTimeOutRetry(int requestType) {

    }
}

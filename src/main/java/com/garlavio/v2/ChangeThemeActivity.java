/*
 * Lets the user pick one of three theme options with checkboxes, saving the choice to the shared
 * "theme" preference as soon as a box is checked. The three listeners make the boxes act as a
 * radio group: checking one saves its value and unchecks the other two. The "firstTime" intent
 * extra decides where the submit button leads.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garlavio.v2.application.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeThemeActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private CheckBox check_app;
    private CheckBox check_light;
    private CheckBox check_dark;
    /**
     * Read from the intent in onCreate, with false as the default.
     */
    private boolean firstTime = false;

    // Stored "theme" values: 1 = app theme, 2 = light, 3 = dark
    private void setupViews() {
        check_app = findViewById(R.id.check_app);
        check_light = findViewById(R.id.check_light);
        check_dark = findViewById(R.id.check_dark);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_submit);

        check_dark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored. So the setChecked(false) calls from the other listeners
                // do not loop, and unchecking the checked box leaves the preference unchanged with
                // no box checked.
                if (isChecked) {
                    MyApp.setSharedPrefInteger("theme", 3);
                    check_app.setChecked(false);
                    check_light.setChecked(false);
                }


            }
        });



        check_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApp.setSharedPrefInteger("theme", 1);
                    check_dark.setChecked(false);
                    check_light.setChecked(false);
                }


            }
        });

        check_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApp.setSharedPrefInteger("theme", 2);
                    check_app.setChecked(false);
                    check_dark.setChecked(false);
                }


            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // The first-time flow goes to HomeActivityNew if "isLoginApp" is set and to
            // TutorialActivity if not, closing only this screen. Otherwise it opens
            // HomeActivityNew and finishAffinity closes every activity in the task.
            if (firstTime) {
                if (MyApp.getStatus("isLoginApp")) {
                    startActivity(new Intent(this, HomeActivityNew.class));
                    finish();
                } else {
                    startActivity(new Intent(this, TutorialActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(this, HomeActivityNew.class));
                finishAffinity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        firstTime = getIntent().getBooleanExtra("firstTime", false);
        setResponseListener(this);
        setupViews();
        // Runs after setupViews, so checking the box fires its listener. A stored 0 is therefore
        // rewritten as 1, while a stored 2 or 3 checks its own box.
        if (MyApp.getSharedPrefInteger("theme") == 0 || MyApp.getSharedPrefInteger("theme") == 1) {
            check_app.setChecked(true);
        } else if (MyApp.getSharedPrefInteger("theme") == 2) {
            check_light.setChecked(true);
        } else if (MyApp.getSharedPrefInteger("theme") == 3) {
            check_dark.setChecked(true);
        }
    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }

    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // A true "status" shows the server message in a popup that finishes the screen. Otherwise
        // the message is shown as an error.
        if (response.optBoolean("status")) {
            MyApp.popMessageFinish("Success", response.optString("message"), this);
        } else {
            MyApp.popMessage("Error", response.optString("message"), this);
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }
}

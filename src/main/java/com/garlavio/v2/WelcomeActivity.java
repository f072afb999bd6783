/*
 * Greets the stored user by name; Continue opens the hub and closes this screen, so Back from the
 * hub skips it.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavio.v2.application.MyApp;

public class WelcomeActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ((TextView) findViewById(R.id.txt_title)).setText("Welcome, " + MyApp.getApplication().readUser().getName() + "!");
        setTouchNClick(R.id.btn_continue);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            startActivity(new Intent(this, HomeActivityNew.class));
            finish();
        }
    }
}

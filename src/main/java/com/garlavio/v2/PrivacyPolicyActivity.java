/*
 * Shows the title passed in the title extra above either the privacy policy text or the terms
 * text; Back closes the screen.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PrivacyPolicyActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        ((TextView) findViewById(R.id.txt_content)).setText("Privacy Policy".equals(title)
                ? R.string.privacy_policy_text : R.string.terms_of_service_text);
        setTouchNClick(R.id.btn_back);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}

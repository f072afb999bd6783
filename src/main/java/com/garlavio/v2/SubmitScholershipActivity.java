/*
 * Shows the scholarship details passed in through the launching Intent and, on save, sends them to
 * the server as an authenticated POST. onCreate registers this activity as the response listener
 * before setupViews fills the fields, so replies to postCallAuth arrive in the callback methods
 * below. A reply with a true "status" opens a success dialog that takes the user to the home
 * screen and closes the task's earlier screens. Any other reply, an error or a timeout shows a
 * message and leaves the form in place.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitScholershipActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    /**
     * These are display-only fields, and their current text is exactly what gets submitted; a
     * missing Intent extra shows as empty text and is sent as an empty string.
     */
    private TextView txt_name, txt_phone_no, txt_email, txt_alt_no, txt_note;

    private void setupViews() {
        txt_note = findViewById(R.id.txt_note);
        txt_alt_no = findViewById(R.id.txt_alt_no);
        txt_phone_no = findViewById(R.id.txt_phone_no);
        txt_email = findViewById(R.id.txt_email);
        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(getIntent().getStringExtra("name"));
        txt_email.setText(getIntent().getStringExtra("email"));
        txt_phone_no.setText(getIntent().getStringExtra("phone"));
        txt_alt_no.setText(getIntent().getStringExtra("alt_no"));
        txt_note.setText(getIntent().getStringExtra("note"));
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_save);
        setTouchNClick(R.id.btn_edit);
    }

    @Override
    public void onClick(View v) {
        // Edit behaves like back: it closes this screen and returns to whichever activity launched
        // it.
        if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_edit) {
            finish();
        } else if (v.getId() == R.id.btn_save) {
            // The server keys differ from the Intent extra keys: "phone" is sent as "mobile" and
            // "alt_no" as "alternate_mobile".
            RequestParams requestParams = new RequestParams();
            requestParams.put("name", txt_name.getText().toString());
            requestParams.put("email", txt_email.getText().toString());
            requestParams.put("mobile", txt_phone_no.getText().toString());
            requestParams.put("alternate_mobile", txt_alt_no.getText().toString());
            requestParams.put("note", txt_note.getText().toString());
            // The reply handler does not check request code 1, because this is the only request
            // this screen sends.
            postCallAuth(SubmitScholershipActivity.this, "https://api.example/public/api/S1/add_scolorship", requestParams, "Please wait...", 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_scholership);
        setResponseListener(this);
        setupViews();
    }

    @Override
    public void onErrorReceived(String error) {
        MyApp.popMessage("Error", error, this);
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // optBoolean returns false when "status" is missing, so a malformed reply takes the error
        // branch.
        if (response.optBoolean("status")) {
            new AlertDialog.Builder(SubmitScholershipActivity.this)
                    .setTitle("Success")
                    .setCancelable(false)
                    .setMessage("Your request has been submitted successfully.\nThank You!")
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            startActivity(new Intent(SubmitScholershipActivity.this, HomeActivityNew.class));
                            // finishAffinity closes this activity and the earlier ones in its
                            // task, so pressing back on the home screen cannot return to the
                            // submitted form.
                            finishAffinity();
                        }
                    }).create().show();
        } else {
            MyApp.popMessage("Error", response.optString("message"), SubmitScholershipActivity.this);
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onTimeOutRetry(int requestCode) {
        MyApp.popMessage("Error", "Connection time out error, please try again.", this);
    }
}

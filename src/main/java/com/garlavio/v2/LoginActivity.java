/*
 * Sign-in screen. It sends the entered login, the password and the device's Android ID to the
 * login endpoint. On a positive status it stores the login flag, the user, the auth token and one
 * purchase flag per course, then opens the hub with the back stack cleared. A negative status, a
 * failure or a timeout each show an error dialog.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.User;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private EditText edt_login, edt_password;

    private void setupViews() {
        edt_login = findViewById(R.id.edt_login);
        edt_password = findViewById(R.id.edt_password);
        setTouchNClick(R.id.btn_login);
        setTouchNClick(R.id.btn_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setResponseListener(this);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == R.id.btn_login) {
            RequestParams params = new RequestParams();
            // The login is trimmed, but the password is sent exactly as typed, so spaces in it
            // count.
            params.put("login", edt_login.getText().toString().trim());
            params.put("password", edt_password.getText().toString());
            params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // Uses request code 1; this screen sends no other request, so the reply handler does
            // not check the code.
            postCall(this, "https://learning-portal.example/garlavio/public/api/S1/login-user", params, "Logging you in...", 1);
        }
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        User user = new Gson().fromJson(response.toString(), User.class);
        if (user.isStatus()) {
            // HomeActivityNew checks this flag before it shows the hub.
            MyApp.setStatus("isLoginApp", true);
            MyApp.getApplication().writeUser(user.getData());
            MyApp.setSharedPrefString("authToken", user.getToken());
            User.Data data = user.getData();
            // Each course flag is true only when the matching field equals 1; any other value,
            // such as 0, stores false, which also clears a flag left from an earlier login.
            MyApp.setStatus("eng_done_", data.getIs_english_buy() == 1);
            MyApp.setStatus("brain_done_", data.getMemory_mastery() == 1);
            MyApp.setStatus("vadic_done", data.getVedic_maths() == 1);
            MyApp.setStatus("video_buy", data.getVideo_editing() == 1);
            MyApp.setStatus("stock_buy", data.getStock_market() == 1);
            MyApp.setStatus("secretsToStudy_buy", data.getStudy_secrats() == 1);
            MyApp.setStatus("yoga_buy", data.getYoga_mastry() == 1);
            startActivity(new Intent(this, HomeActivityNew.class));
            // Closes the activities of this task, so Back from the hub does not return to this
            // screen.
            finishAffinity();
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

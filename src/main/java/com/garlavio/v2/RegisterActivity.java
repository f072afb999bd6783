/*
 * Collects a new user's registration details, checks them in a fixed order and posts them as a
 * form request with request code 1. onCreate inflates the layout, registers this activity as the
 * response callback, binds the views through setupViews, and then reads the device's Android ID
 * into phoneUniqueId, which the register request later sends as device_id. The city field
 * autocompletes from a JSON string array in the assets, and the links in the policy text are
 * rewritten so a tap opens an in-app policy screen. A successful response saves the login flag,
 * user data and token, then opens the welcome screen.
 */
package com.garlavio.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private Button btn_register;
    private EditText edt_name, edt_mail, edt_phone, edt_password, edt_confirm_password;
    private Spinner spinner_study_for;
    private AutoCompleteTextView edt_city;
    private TextView txt_subscribed, txt_privacy_policy;
    private Button btn_yes, btn_cancel;
    /**
     * Sent as device_id. It starts empty and is filled from the Android ID in onCreate, after
     * setupViews has run.
     */
    private String phoneUniqueId = "";

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8, and parses it
     * with Gson as a list of strings for the city autocomplete.
     */
    private String[] readCities(){
        String json = null;
        try {
            InputStream is = getAssets().open("cities.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // On an IOException the parse is skipped and null is returned instead of an array.
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic List<String> type, so the asset must be a flat
        // JSON array of strings; for example ["A","B"] becomes the array {"A","B"}.
        final List<String> names = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        return names.toArray(new String[names.size()]);
    }

    /**
     * Opens this app's page in the system settings so a permission can be granted by hand; it is
     * started with request code 101.
     */
    private void openSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * The base class handles the click first. Yes and cancel then differ only in the message:
     * either one hides both prompt buttons and shows the register button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId()== R.id.btn_yes){
            txt_subscribed.setText("Great! You are UP For Exclusive Content");
            btn_yes.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_register.setVisibility(View.VISIBLE);
        } else if (v.getId()==R.id.btn_cancel){
            txt_subscribed.setText("No Problem! I think you must for your overall productivity. Kindly check YouTube");
            btn_yes.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_register.setVisibility(View.VISIBLE);
        } else if (v.getId()==R.id.btn_register){
            validateUserDataAndRegister();
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, read through the application context's content
     * resolver.
     */
    public String getUniqueID(){
        return Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Must run after setContentView, so that every findViewById call resolves against
     * activity_register.
     */
    private void setupViews(){
        edt_mail = findViewById(R.id.edt_mail);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        edt_password = findViewById(R.id.edt_password);
        edt_phone = findViewById(R.id.edt_phone);
        edt_name = findViewById(R.id.edt_name);
        edt_city = findViewById(R.id.edt_city);
        spinner_study_for = findViewById(R.id.spinner_study_for);
        txt_subscribed = findViewById(R.id.txt_subscribed);
        btn_yes = findViewById(R.id.btn_yes);
        btn_cancel = findViewById(R.id.btn_cancel);
        txt_subscribed.setText("");
        btn_register = findViewById(R.id.btn_register);
        txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        // The string resource is parsed as HTML, and its links are turned into in-app clickable
        // spans.
        setTextViewHTML(txt_privacy_policy, getString(R.string.by_clicking_register));

        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_yes);
        setTouchNClick(R.id.btn_cancel);
        setTouchNClick(R.id.btn_register);

        // Position 1, "Studying for", is rejected by validation, while position 0, "Not Studying",
        // is accepted as a real answer.
        List<String> categories = new ArrayList<String>();
        categories.add("Not Studying");
        categories.add("Studying for");
        categories.add("Competitive Exam");
        categories.add("College Exam");
        categories.add("School Exam");
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_register, categories);
        spinner_study_for.setAdapter(dataAdapter);

        // Tints the spinner background with button_color, using SRC_ATOP so the tint follows the
        // drawable's shape.
        spinner_study_for.getBackground().setColorFilter(getResources().getColor(R.color.button_color), PorterDuff.Mode.SRC_ATOP);

        spinner_study_for.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Child 0 is the view that shows the current selection, and it is recolored
                    // black on each change. A null child or a non-TextView child throws, and that
                    // exception is swallowed.
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.BLACK);
                } catch (Exception ignored){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final String[] cities = readCities();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        edt_city.setAdapter(adapter);
        // A threshold of 1 shows city suggestions as soon as one character is typed.
        edt_city.setThreshold(1);

    }

    /**
     * Offers a way to the app's settings page. The positive button dismisses the dialog and then
     * calls openSettings, while the negative button only dismisses it.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Manual permission required");
        builder.setMessage("You denied permission, so you required it to allow manually.");
        builder.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Runs the checks in order. The first check that fails shows a single message and stops; only
     * when every check passes are the parameters built and posted. For example, an empty name
     * reports "Enter Name" even if every other field is also wrong.
     */
    private void validateUserDataAndRegister(){
        if (edt_name.getText().toString().isEmpty()){
            MyApp.showMassage(RegisterActivity.this,"Enter Name");
        } else if (spinner_study_for.getSelectedItemPosition()==1){
            MyApp.showMassage(RegisterActivity.this,"Select studying for");
        } else if (edt_city.getText().toString().isEmpty()){
            MyApp.showMassage(RegisterActivity.this,"Enter city");
        } else if (edt_phone.getText().toString().isEmpty() || edt_phone.getText().toString().length()!=10){
            MyApp.popMessage("Alert", "Enter valid phone number, it should have 10 digits without +91 or 0 prefix",this);
        } else if (edt_mail.getText().toString().isEmpty() || !MyApp.isValidEmail(edt_mail.getText().toString())){
            MyApp.showMassage(RegisterActivity.this,"Email is not valid");
        } else if (edt_password.getText().toString().isEmpty() || !edt_password.getText().toString().equals(edt_confirm_password.getText().toString())){
            MyApp.showMassage(RegisterActivity.this,"Password doesn't match");
        } else {
            // Falls back to an empty id when the device id could not be read
            try {
                if (phoneUniqueId.isEmpty()){

                }
            } catch (Exception e){
                phoneUniqueId = "";


            }
            RequestParams params = new RequestParams();
            params.put("name",edt_name.getText().toString());
            // The chosen label itself, such as "College Exam", is sent as the course rather than
            // its position.
            params.put("course",spinner_study_for.getSelectedItem().toString());
            params.put("email",edt_mail.getText().toString());
            params.put("password",edt_confirm_password.getText().toString());
            // Hyphens are stripped from the phone number before it is sent.
            params.put("phone_no",edt_phone.getText().toString().replace("-",""));
            params.put("city",edt_city.getText().toString());
            params.put("device_id",phoneUniqueId);
            // Request code 1 is the code that onJsonObjectResponseReceived matches. The text
            // argument is shown while the request runs.
            postCall(RegisterActivity.this,"https://learning-portal.example/garlavio/public/api/S1/register-user",params,"Registering you...",1);

        }
    }

    /**
     * setResponseListener comes before any request so that responses reach this activity. The
     * device ID is read last and is only needed when the user submits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setResponseListener(this);
        setupViews();
        phoneUniqueId = getUniqueID();
    }

    /**
     * Only request code 1 is handled: the body is mapped onto User, and its status flag picks
     * between saving the session and showing the server's message.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode==1){
            User user = new Gson().fromJson(response.toString(), User.class);
            if (user.isStatus()) {
                // The login flag, user data and auth token are all saved before the next screen
                // starts.
                MyApp.setStatus("isLoginApp", true);
                MyApp.getApplication().writeUser(user.getData());
                MyApp.setSharedPrefString("authToken", user.getToken());
                startActivity(new Intent(RegisterActivity.this, WelcomeActivity.class));
                // finishAffinity also closes the activities below this one in the task, so back
                // does not return to registration.
                RegisterActivity.this.finishAffinity();
            } else {
                MyApp.popMessage("Error",user.getMessage(), RegisterActivity.this);
            }
        }


    }

    /**
     * Array responses are not used by this screen.
     */
    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onErrorReceived(String errorMsg) {
        MyApp.popMessage("Error", errorMsg, RegisterActivity.this);

    }

    /**
     * Only a message is shown; no request is sent again here.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {
        MyApp.popMessage("Error", "Connection time out error, please try again.", this);
    }

    /**
     * Copies the parsed HTML into a mutable builder and swaps each URLSpan for an in-app span.
     * LinkMovementMethod is set so that the spans receive taps.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads the link's range and flags, places a ClickableSpan over the same range with the same
     * flags, and then removes the URLSpan so only the new handler runs. A URL that contains the
     * privacy-policy marker opens the policy screen titled "Privacy Policy"; any other link opens
     * the same screen titled "Terms of Service".
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().contains("garlavio-privacy-policy")) {
                    startActivity(new Intent(RegisterActivity.this, PrivacyPolicyActivity.class).putExtra("title","Privacy Policy"));
                } else {
                    startActivity(new Intent(RegisterActivity.this, PrivacyPolicyActivity.class).putExtra("title","Terms of Service"));
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}

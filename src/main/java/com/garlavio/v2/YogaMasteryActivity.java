/*
 * Shows a yoga course's video list and sells the course through Razorpay Checkout, routing each
 * server reply by its request id in onJsonObjectResponseReceived. A purchase runs subscribe
 * button, then startPaymentNow (phone check and confirmation), then request 4 to create an order,
 * checkoutOption to open Checkout, and onPaymentSuccess posting the transaction as request 100. A
 * successful 100 reply posts the subscription as request 2, whose reply falls to the last branch,
 * sets the "yoga_buy" flag and switches the buttons to the subscribed state. The common and
 * isExpanded fields track the last expanded bottom sheet so back presses collapse it first.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.adapter.YogaMasteryVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YogaMasteryActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    private TextView txt_what_i_get;
    private BottomSheetBehavior behavior_subscribe;
    private BottomSheetBehavior common;
    /**
     * Referenced as the sheet to collapse when revealing the price and as the sheet opened by the
     * features text.
     */
    public BottomSheetBehavior behavior_what_i_get;
    private RecyclerView rv_english;
    /**
     * 81300 paise is 813 rupees; the payment handlers send plan_price as 81300 / 100 = 813.
     */
    private String amount = "81300"; // price in paise
    private Checkout checkout;
    private String email, firstname;
    private List<VideoWrapper> videos = new ArrayList<>();
    private YogaMasteryVideosAdapter adapter;

    private String emailAddressTelegram = "coursedesk@mail.example";

    /**
     * Set true whenever a sheet is expanded; together with common it decides whether back
     * collapses a sheet or leaves the screen.
     */
    private boolean isExpanded = false;
    /**
     * Empty until checkoutOption stores the server order id; the transaction records and the join
     * email send this value.
     */
    String myOrderId = "";
    /**
     * Replaced by the payment id in onPaymentSuccess before the request-100 reply uses it for the
     * subscription call.
     */
    private String trxn_id = "Fraud_id";

    private void checkoutOption(String id, String amount, String key){
        // Stored before the phone check, so the order id is kept even when checkout is not opened.
        myOrderId = id;
        try {
            String phone = MyApp.getApplication().readUser().getPhone_no();
            // Dashes are stripped only from numbers longer than 10 characters, e.g. "98765-43210"
            // (11 chars) becomes "9876543210"; a shorter result then stops the checkout with an
            // alert.
            if (phone.length() > 10) {
                phone = phone.replace("-", "");
            }
            if (phone.length() < 10){
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", YogaMasteryActivity.this);
                return;
            }
            JSONObject options = new JSONObject();
            options.put("name", "ISA");
            options.put("description", "Yog Mastery (For 3 Months)");
            options.put("order_id", id);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            // The amount comes from the order-creation reply, not from the amount field.
            options.put("amount", amount);
            options.put("prefill.email", email);
            options.put("prefill.name", firstname);
            options.put("prefill.contact", phone);


            // The key id also comes from the order-creation reply, so it is set on every checkout.
            checkout.setKeyID(key);

            // The outcome arrives through onPaymentSuccess or onPaymentError.
            checkout.open(this, options);
        } catch(Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    private void setupViews() {
        txt_what_i_get = findViewById(R.id.txt_what_i_get);
        rv_english = findViewById(R.id.rv_english);
        rv_english.setLayoutManager(new LinearLayoutManager(this));

        setClick(R.id.btn_back);
        setClick(R.id.btn_subscribe_now);
        setClick(R.id.txt_what_i_get);
        setClick(R.id.course_content);
        setClick(R.id.btn_reveal_price);
        setClick(R.id.btn_subscribe_it);
        setClick(R.id.btn_open_demet);

        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);

        // For an already bought course the price button becomes a label, the pay button is hidden
        // and the subscribe button switches to the join-request email.
        if (MyApp.getStatus("yoga_buy")){
            ((Button)findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of Course");
        }

        View bottomSheetWhatIGet = findViewById(R.id.bottom_sheet_what_i_get);
        behavior_subscribe = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_subscribe));
        behavior_what_i_get = BottomSheetBehavior.from(bottomSheetWhatIGet);
    }

    /**
     * Starts a purchase only after the same phone check as checkoutOption and a confirmation
     * dialog stating the final price of 813 rupees.
     */
    private void startPaymentNow(){
        try {
            String phone = MyApp.getApplication().readUser().getPhone_no();
            if (phone.length() > 10){
                phone = phone.replace("-","");
            }
            if (phone.length() < 10){
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", YogaMasteryActivity.this);
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Attention!").setMessage("The course you are going to by is valid for the period of 3 months only, after 3 months your subscription will be expire and you will need to buy again because this course is based on daily sessions.\nThe final price will include 18%  GST which is taken by Government of India.\nHence the final price you have pay is  ₹813").setIcon(R.mipmap.ic_launcher_new_foreground).setPositiveButton("Proceed", (dialogInterface, i) -> {
                RequestParams params = new RequestParams();
                params.put("amount", amount);
                String url = "https://backend.example/garlavio/public/api/S1/createnewpaymentorder";
                // Request id 4 routes the order reply to checkoutOption.
                postCallAuth(YogaMasteryActivity.this, url, params, "Please wait...", 4);
                dialogInterface.dismiss();
            }).setNegativeButton("Cancel", ((dialogInterface, i) -> {
                dialogInterface.dismiss();
            })).create().show();
        } catch (Exception e){
            String msg = e.getMessage();
            // An exception whose message contains "Phone" is shown as the phone alert; any other
            // message is shown as is.
            if (msg.contains("Phone")){
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", YogaMasteryActivity.this);
            } else {
                MyApp.popMessage("Error!", msg, YogaMasteryActivity.this);
            }
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // With a sheet remembered: if it is already collapsed the default back runs, otherwise the
        // sheet is collapsed and the screen stays.
        if (isExpanded){
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                super.onBackPressed();
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back){
            finish();
        } else if (v.getId() == R.id.btn_subscribe_now){
            // Once bought, this button composes a join-request email with the user's email, the
            // order id from this session and the phone number without dashes.
            if (MyApp.getStatus("yoga_buy")){

                String subject = "JOIN YOG MASTERY";
                String body = "Dear Sir/Mam,\n" +
                        "I wish to enroll in Yog Mastery Course and I have done my payment. Please add me into the Telegram Group of Yog Mastery by Anita Rao Ma'am. This is my registered Email ID and Phone number in ISA App\n" +
                        "Email ID - "+MyApp.getApplication().readUser().getEmail()+"\n"+
                        "Order Id - "+myOrderId+"\n"+
                        "Phone No - "+MyApp.getApplication().readUser().getPhone_no().replace("-","");
                // Subject and body are URI-encoded so line breaks and spaces survive the mailto
                // link.
                String uriText =
                        "mailto:" + emailAddressTelegram +
                                "?cc=" + "" +
                                "&subject=" + Uri.encode(subject) +
                                "&body=" + Uri.encode(body);

                Uri uri = Uri.parse(uriText);

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            } else {

                // Not bought yet, so the button opens the subscribe sheet and remembers it for
                // back handling.
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.btn_reveal_price){
            // Does nothing after purchase; otherwise swaps the features sheet for the subscribe
            // sheet.
            if (!MyApp.getStatus("yoga_buy")) {
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.txt_what_i_get){
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (v.getId() == R.id.btn_subscribe_it){
            startPaymentNow();
        } else if (v.getId() == R.id.about_course) {
            // Codes 1 to 4 correspond to the about-course, about-teacher, course-content and
            // batch-schedule buttons, all for the "yoga_mastery" course.
            MyApp.getApplication().openAboutDetails(1, YogaMasteryActivity.this, "yoga_mastery");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, YogaMasteryActivity.this, "yoga_mastery");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, YogaMasteryActivity.this, "yoga_mastery");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, YogaMasteryActivity.this, "yoga_mastery");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yoga_mastery);

        setResponseListener(this);

        checkout = new Checkout();
        // Preloading the checkout resources at creation lets the later checkout open without that
        // delay.
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);

        setupViews();
        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            // Without a readable user the session is treated as expired, and finishAffinity closes
            // this task's activities after opening login.
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }

        // The video list is copied from SingleInstance, so the adapter works on this activity's
        // own list.
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());

        adapter = new YogaMasteryVideosAdapter(this, videos);
        rv_english.setAdapter(adapter);
        String url = "https://backend.example/garlavio/public/api/S1/courses_detail";
        // Request 44 fetches the course button data, stored in the reply handler for the about
        // screens.
        postCallAuth(YogaMasteryActivity.this, url, new RequestParams(), "", 44);
        if (videos.size() == 0){
            MyApp.popMessage("Alert!", "We are adding video very soon.", YogaMasteryActivity.this);
        }
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int id) {
        if (id == 1) {
            try {
                // Any missing level in this chain makes a call on null and lands in the outer
                // catch with the error popup.
                JSONObject cdns = jsonObject.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");
                String url;
                try {
                    // If the first CDN object is missing, optJSONObject returns null, the call
                    // throws and the inner catch tries the second CDN.
                    url = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    startActivity(new Intent(YogaMasteryActivity.this,ExoPlayerActivity.class).putExtra("url",url));
                } catch (Exception e) {
                    url = cdns.optJSONObject("fastly_skyfire").optString("url");
                    startActivity(new Intent(YogaMasteryActivity.this,ExoPlayerActivity.class).putExtra("url",url));
                }
            } catch (Exception e){
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.",YogaMasteryActivity.this);
                e.printStackTrace();
            }
        } else if (id == 4){
            // The order reply's data object supplies the order id and amount, and its top level
            // supplies the checkout key.
            String order_id = jsonObject.optJSONObject("data").optString("id");
            String amount = ""+jsonObject.optJSONObject("data").optInt("amount");
            String keyId = jsonObject.optString("key");
            jsonObject.optString("secret");
            checkoutOption(order_id,amount,keyId);
        } else if (id == 100){
            // Only a true status posts the subscription, sending the payment id stored in trxn_id
            // with request id 2.
            if (jsonObject.optBoolean("status")){
                RequestParams params = new RequestParams();
                params.put("yoga_mastry_txn_id",trxn_id);
                String url1 = "https://backend.example/garlavio/public/api/S1/subscribe-yoga-mastery";
                postCallAuth(YogaMasteryActivity.this, url1, params, "Please wait...",2);
            }
        } else if (id == 44){
            if (jsonObject.optBoolean("status")){
                AboutButtons aboutButtons = new Gson().fromJson(jsonObject.toString(),AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());
            }
        } else {
            // Any id not matched above, including 2 and 101, lands here and is read as a user
            // record.
            if (jsonObject.optBoolean("status")) {
                User user = new Gson().fromJson(jsonObject.toString(), User.class);
                // A yoga_mastry value of 1 marks the course as bought, refreshes the video list
                // and collapses any open sheet.
                if (user.getData().getYoga_mastry() == 1){
                    MyApp.setStatus("yoga_buy",true);
                    adapter.notifyDataSetChanged();
                    if (isExpanded) common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    if (MyApp.getStatus("yoga_buy")){
                        ((Button)findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
                        findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
                    }
                }
            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int id) {

    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, YogaMasteryActivity.this);
    }

    @Override
    public void onTimeOutRetry(int id) {

    }

    @Override
    public void onPaymentSuccess(String s) {
        // The string given by the checkout is the payment id, kept for the subscription call after
        // the request-100 reply.
        trxn_id = s;
        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("transaction_id",trxn_id);
        params.put("plan_name","Yog Mastery Subscription");
        // Integer.parseInt("81300") / 100 gives "813".
        params.put("plan_price",""+Integer.parseInt(amount)/100);
        params.put("plan_duration","Lifetime");
        params.put("status","Success");
        String url = "https://backend.example/garlavio/public/api/S1/make-transaction";
        postCallAuth(YogaMasteryActivity.this, url, params, "",100);
    }

    @Override
    public void onPaymentError(int i, String s) {
        // The failure message is shown first; the failed attempt is then recorded under request id
        // 101.
        MyApp.popMessageFinish("Error!",s+"\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.",YogaMasteryActivity.this);

        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("plan_name","Yog Mastery Subscription");
        params.put("plan_price",""+Integer.parseInt(amount)/100);
        params.put("transaction_id",s);
        params.put("plan_duration","Lifetime");
        // The status carries the checkout error code, e.g. code 2 gives "Failed 2", and
        // transaction_id carries the error text.
        params.put("status","Failed "+i);
        String url1 = "https://backend.example/garlavio/public/api/S1/make-transaction";
        postCallAuth(YogaMasteryActivity.this, url1, params, "",101);
    }
}

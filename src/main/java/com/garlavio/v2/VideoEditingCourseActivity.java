/*
 * Shows the video editing course with its video list and bottom sheets, and sells a lifetime
 * subscription through Razorpay Checkout. The purchase runs in steps linked by postCallAuth action
 * codes. Confirming the dialog requests an order (4), and the order response opens Checkout. The
 * payment callbacks then report the transaction (100 on success, 101 on failure). A successful
 * report requests the subscription (2), and its response sets the "video_buy" status and switches
 * the buttons to the subscribed layout. myOrderId and trxn_id carry values between these steps,
 * and common records which bottom sheet back should collapse.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import com.garlavio.v2.adapter.VideoEditingVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditingCourseActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    /**
     * Sent in smallest currency units to create the order; 45900 / 100 gives the 459 reported as
     * plan_price and quoted in the confirmation dialog.
     */
    private String amount = "45900";
    /**
     * firstname and email are read from the stored user in onCreate and prefill the Checkout form.
     */
    private String firstname;
    private String email;
    private List<VideoWrapper> videos = new ArrayList<>();
    public BottomSheetBehavior behavior_what_i_get;
    private BottomSheetBehavior behavior_subscribe;

    private RecyclerView rv_english;
    private VideoEditingVideosAdapter adapter;

    private TextView txt_what_i_get;

    /**
     * The sheet most recently expanded; it is assigned together with setting isExpanded, so
     * onBackPressed only reads it once a sheet has been opened.
     */
    private BottomSheetBehavior common;

    private BottomSheetBehavior behavior_bottom_sheet_about_course;
    private BottomSheetBehavior behavior_bottom_sheet_about_teacher;

    /**
     * Set whenever a sheet is expanded; while true, back first collapses common before the default
     * back runs.
     */
    private boolean isExpanded = false;

    private Checkout checkout;

    /**
     * Stores the order id for the payment callbacks and the support email, then opens Checkout
     * with the key from the server. Stored numbers longer than 10 characters lose their dashes,
     * e.g. "-9876543210-" becomes "9876543210"; anything shorter than 10 shows an alert and
     * Checkout never opens. Errors building the options or opening Checkout are only logged.
     */
    private void checkoutOption(String orderId, String totalAmount, String key) {

        myOrderId = orderId;

        try {
            final String phone = MyApp.getApplication().readUser().getPhone_no();

            String p = phone;
            if (p.length() > 10)
                p = p.replace("-", "");

            if (p.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }

            JSONObject options = new JSONObject();
            options.put("name", "ISA");
            options.put("description", "Buy Lifetime Video Editing Mastery Subscription");
            options.put("order_id", orderId);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            // totalAmount is the order amount from the server response, passed through as text.
            options.put("amount", totalAmount);
            options.put("prefill.email", email);
            options.put("prefill.name", firstname);
            options.put("prefill.contact", p);
            checkout.setKeyID(key);
            checkout.open(VideoEditingCourseActivity.this, options);
        } catch (Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    private void setupViews() {

        txt_what_i_get = findViewById(R.id.txt_what_i_get);
        rv_english = findViewById(R.id.rv_english);
        rv_english.setLayoutManager(new LinearLayoutManager(this));

        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_subscribe_now);
        setTouchNClick(R.id.txt_what_i_get);
        setTouchNClick(R.id.btn_reveal_price);
        setTouchNClick(R.id.btn_subscribe_it);

        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);

        // The "video_buy" status picks the starting labels; the same changes are applied again
        // after a purchase in onJsonObjectResponseReceived.
        if (MyApp.getStatus("video_buy")) {
            Button btn_reveal = findViewById(R.id.btn_reveal_price);
            btn_reveal.setText("Already subscribed");
            View btn_buy = findViewById(R.id.btn_subscribe_it);
            btn_buy.setVisibility(View.INVISIBLE);

            TextView btn_subscribe = findViewById(R.id.btn_subscribe_now);
            btn_subscribe.setText("Email For Telegram Group");

            txt_what_i_get.setText("Features of Course");

        }

        View llBottomSheet = findViewById(R.id.bottom_sheet_what_i_get);
        View llSubscribeNow = findViewById(R.id.bottom_sheet_subscribe);
        View llAboutCourse = findViewById(R.id.bottom_sheet_about_course);
        View llAboutTeacher = findViewById(R.id.bottom_sheet_about_teacher);

        // These behaviours are expanded and collapsed by onClick and onBackPressed.
        behavior_subscribe = BottomSheetBehavior.from(llSubscribeNow);
        behavior_what_i_get = BottomSheetBehavior.from(llBottomSheet);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(llAboutCourse);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(llAboutTeacher);

    }

    /**
     * Repeats the phone check of checkoutOption so that an unusable number is caught before any
     * order is created; only Proceed sends the order request, with action 4.
     */
    private void startPaymentNow() {


        try {
            final String phone = MyApp.getApplication().readUser().getPhone_no();

            String p = phone;
            if (p.length() > 10)
                p = p.replace("-", "");

            if (p.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }

            new AlertDialog.Builder(this)
                    .setTitle("Attention!")
                    .setMessage("The final price will include 18%  GST which is taken by Government of India.\nHence the final price you have pay is  ₹459")
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            RequestParams params = new RequestParams();

                            params.put("amount", amount);

                            postCallAuth(VideoEditingCourseActivity.this, "https://learning.example/garlavio/public/api/S1/createnewpaymentorder", params, "Please wait...", 4);

                            dialog.dismiss();

                        }


                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {

                        dialog.dismiss();

                    })
                    .create()
                    .show();

        } catch (Exception e) {
            // A failure reading the stored user lands here; a message containing "Phone" shows the
            // phone-number alert, and any other message is shown as it is.
            String msg = e.getMessage();
            if (msg.contains("Phone")) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
            } else {
                MyApp.popMessage("Error!", msg, this);
            }
            e.printStackTrace();
        }




    }

    /**
     * Example: after a sheet is opened, the first back collapses it; a second back finds it
     * already collapsed and performs the default back.
     */
    @Override
    public void onBackPressed() {

        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                super.onBackPressed();

            common.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_subscribe_now) {

            // A subscribed user gets an email draft asking to join the group, carrying the stored
            // email, myOrderId (empty unless a purchase ran in this activity) and the phone number
            // without dashes.
            if (MyApp.getStatus("video_buy")) {

                String mailto = "mailto:support@mail.example" +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode("JOIN VIDEO EDITING MASTERY TELEGRAM GROUP") +
                        "&body=" + Uri.encode("Dear Sir/Mam,\n" +
                        "I wish to enroll in Video Editing Mastery Course and I have done my payment. " +
                        "Please add me into the Telegram Group of Video Editing. " +
                        "This is my registered Email ID and Phone number in ISA App\n" +
                        "Email ID - " + MyApp.getApplication().readUser().getEmail() + "\n" +
                        "Order Id - " + myOrderId + "\n" +
                        "Phone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", "")

                );

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(mailto));

                // If no app handles the mailto intent, the click does nothing.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // no e-mail app available
                }


            } else {
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }

        } else if (v.getId() == R.id.btn_reveal_price) {
            // Only an unsubscribed user can reveal the price; the features sheet is closed and the
            // subscribe sheet opened in its place.
            if (!MyApp.getStatus("video_buy")) {
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (v.getId() == R.id.btn_subscribe_it) {
            startPaymentNow();
        } else if (v.getId() == R.id.about_course) {
            // The number selects which about section of "video_editing" is opened, from 1 for the
            // course to 4 for the batch schedule.
            MyApp.getApplication().openAboutDetails(1, this, "video_editing");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "video_editing");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "video_editing");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "video_editing");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editing);
        setResponseListener(this);

        // Checkout is created and preloaded here so that checkoutOption can open it later.
        checkout = new Checkout();

        Checkout.preload(getApplicationContext());

        checkout.setImage(R.drawable.app_icon);

        setupViews();


        // If the stored user can't be read, the user is sent to login and the task is cleared;
        // setupViews has already run by then.
        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }


        // The adapter's list is a new list holding the entries of the shared SingleInstance video
        // list.
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());
        adapter = new VideoEditingVideosAdapter(this, videos);
        rv_english.setAdapter(adapter);

        // Action 44 loads the course button data, which is stored when the status is true.
        postCallAuth(this, "https://learning.example/garlavio/public/api/S1/courses_detail", new RequestParams(), "", 44);

    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int action) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int action) {
        // An action 1 response holds stream URLs under request.files.hls.cdns.
        if (action == 1) {
            try {

                String url;

                JSONObject cdns = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");

                // optJSONObject returns null for a missing key, so optString on it throws; that is
                // caught and the second entry is tried. If both fail, the outer catch shows the
                // error dialog.
                try {

                    url = cdns.optJSONObject("akfire_interconnect_quic").optString("url");

                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));

                } catch (Exception e) {

                    url = cdns.optJSONObject("fastly_skyfire").optString("url");

                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));

                }

            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", this);
                e.printStackTrace();
            }

        } else if (action == 4) {
            // The order response's data.id becomes the order id, and data.amount is turned into
            // text, e.g. 45900 gives "45900".
            String orderId = response.optJSONObject("data").optString("id");

            String totalAmount = "" + response.optJSONObject("data").optInt("amount");

            String key = response.optString("key");

            response.optString("secret");

            checkoutOption(orderId, totalAmount, key);

        } else if (action == 100) {

            // Action 100 means the server accepted the success report; only a true status sends
            // the subscription request with trxn_id as action 2.
            boolean status = response.optBoolean("status");

            if (status) {


                RequestParams params = new RequestParams();

                params.put("video_editing_trxn_id", trxn_id);

                postCallAuth(this, "https://learning.example/garlavio/public/api/S1/subscribe-video-editing", params, "Please wait...", 2);

            }

        } else if (action == 44) {
            boolean status = response.optBoolean("status");

            if (status) {

                AboutButtons aboutButtons = new Gson().fromJson(response.toString(), AboutButtons.class);

                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());

            }
        } else {

            // Handles action 2 and every code not matched above, including 101 from the failure
            // report; the reply is parsed as a User, and video_editing equal to 1 marks the course
            // as bought.
            boolean status = response.optBoolean("status");

            if (status) {

                User user = new Gson().fromJson(response.toString(), User.class);

                boolean eng = user.getData().getVideo_editing() == 1 ? true : false;

                if (eng) {

                    MyApp.setStatus("video_buy", true);

                    adapter.notifyDataSetChanged();

                    // Closes whichever sheet is open so the subscribed layout is visible.
                    if (isExpanded)
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    // Applies the subscribed layout that setupViews only applies at creation,
                    // because the screen is already built.
                    if (MyApp.getStatus("video_buy")) {
                        Button btn_reveal = findViewById(R.id.btn_reveal_price);
                        btn_reveal.setText("Already subscribed");
                        View btn_buy = findViewById(R.id.btn_subscribe_it);
                        btn_buy.setVisibility(View.INVISIBLE);

                        TextView btn_subscribe = findViewById(R.id.btn_subscribe_now);
                        btn_subscribe.setText("Email For Telegram Group");

                    }

                }

            }

        }
    }

    @Override
    public void onTimeOutRetry(int action) {

    }

    /**
     * Set in checkoutOption, then sent with both payment outcomes and included in the support
     * email.
     */
    String myOrderId = "";

    /**
     * Shows the failure dialog and then reports a failed transaction, with the error code in
     * status and Checkout's response text as transaction_id, under action 101.
     */
    @Override
    public void onPaymentError(int code, String response) {

        MyApp.popMessageFinish("Error!", response + "\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.", this);

        RequestParams params = new RequestParams();

        params.put("order_id", myOrderId);

        params.put("plan_name", "VideoEditing Subscription");

        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));

        params.put("transaction_id", response);

        params.put("plan_duration", "Lifetime");

        params.put("status", "Failed " + code);

        postCallAuth(this, "https://learning.example/garlavio/public/api/S1/make-transaction", params, "", 101);


    }

    /**
     * Keeps its default until onPaymentSuccess stores the payment id, which the action 100 reply
     * later forwards with the subscription request.
     */
    private String trxn_id = "Fraud_id";

    /**
     * Reports the success under action 100; the subscription itself is requested only after that
     * report returns a true status.
     */
    @Override
    public void onPaymentSuccess(String trxn_id) {

        this.trxn_id = trxn_id;

        RequestParams params = new RequestParams();

        params.put("order_id", myOrderId);

        params.put("transaction_id", this.trxn_id);

        params.put("plan_name", "VideoEditing Subscription");

        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));

        params.put("plan_duration", "Lifetime");

        params.put("status", "Success");

        postCallAuth(this, "https://learning.example/garlavio/public/api/S1/make-transaction", params, "", 100);

    }

}

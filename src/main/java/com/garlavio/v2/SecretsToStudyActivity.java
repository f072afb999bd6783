/*
 * Shows the Secrets to Study course screen: a video list copied from SingleInstance's current
 * video list, several bottom sheets, and a purchase flow built on Razorpay Checkout. Every server
 * call goes through postCallAuth with a numeric request code, and onJsonObjectResponseReceived
 * branches on that code to carry the flow forward. A purchase runs startPaymentNow (code 4, create
 * order), then checkoutOption opens the checkout. Next, onPaymentSuccess reports the transaction
 * (code 100), a true status sends the subscribe call (code 2), and the final branch stores the
 * "secretsToStudy_buy" status and switches the buttons to the subscribed layout. The fields common
 * and isExpanded are shared by the click handler, onBackPressed and that final branch to know
 * which sheet to collapse.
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
import com.garlavio.v2.adapter.SecretsToStudyVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecretsToStudyActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    /**
     * Amount posted when creating an order and divided by 100 for the plan_price fields:
     * Integer.parseInt("93100") / 100 gives 931, the figure the confirmation dialog quotes. It
     * must stay a plain integer string, or parseInt throws inside the payment callbacks.
     */
    private String amount = "93100";
    private List<VideoWrapper> videos = new ArrayList<>();
    private SecretsToStudyVideosAdapter adapter;
    private String firstname, email;
    private Checkout checkout;
    /**
     * Recipient of the mailto link built when an already subscribed user taps btn_subscribe_now.
     */
    private String emailAddressTelegram = "enroll@courses.example";
    private BottomSheetBehavior behavior_subscribe;
    public BottomSheetBehavior behavior_what_i_get;
    private TextView txt_what_i_get;
    private RecyclerView rv_english;

    /**
     * Set to true whenever onClick expands a sheet and never set back to false in this class, so
     * once any sheet has opened, back presses always go through common.
     */
    private boolean isExpanded = false;
    /**
     * The bottom sheet most recently expanded by onClick; onBackPressed and the
     * subscription-success branch collapse this one. It is null until a sheet is opened, which is
     * why every use sits behind isExpanded.
     */
    private BottomSheetBehavior common;
    /**
     * Order id from the create-order response, stored by checkoutOption and reused in both
     * transaction reports and in the enrolment email body; empty until an order has been created.
     */
    String myOrderId = "";
    /**
     * Replaced by the payment id in onPaymentSuccess, then sent with the subscribe request once
     * the code 100 report returns a true status.
     */
    private String trxn_id = "Fraud_id";
    private BottomSheetBehavior behavior_bottom_sheet_about_course;
    private BottomSheetBehavior behavior_bottom_sheet_about_teacher;

    /**
     * Opens Razorpay Checkout for an order the server created (request code 4). The amount here
     * comes from the server response, not from the amount field, and key_id is set on the shared
     * checkout instance just before opening. The phone number is read and checked again because it
     * is used as the prefilled contact.
     */
    private void checkoutOption(String order_id, String amount, String key_id) {
        this.myOrderId = order_id;
        try {
            String phone_no = MyApp.getApplication().readUser().getPhone_no();
            // Dashes are removed only when the stored number is longer than 10 characters:
            // "98765-43210" (11 chars) becomes "9876543210". A shorter number is left as is and
            // rejected below if under 10.
            if (phone_no.length() > 10) {
                phone_no = phone_no.replace("-", "");
            }
            if (phone_no.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }


            // The dotted keys such as theme.color and prefill.email are put as flat entries;
            // firstname and email are the values read in onCreate.
            JSONObject options = new JSONObject();
            options.put("name", "ACME");
            options.put("description", "Buy Secrets to Study Subscription");
            options.put("order_id", order_id);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            options.put("amount", amount);
            options.put("prefill.email", email);
            options.put("prefill.name", firstname);
            options.put("prefill.contact", phone_no);

            checkout.setKeyID(key_id);
            checkout.open(SecretsToStudyActivity.this, options);
        } catch (final Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Binds the views and bottom-sheet behaviours; it must run after setContentView and before
     * onCreate attaches the adapter to rv_english.
     */
    private void setupViews() {
        txt_what_i_get = ((TextView) findViewById(R.id.txt_what_i_get));
        rv_english = ((RecyclerView) findViewById(R.id.rv_english));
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

        // A user whose stored status already marks the purchase gets the subscribed layout at
        // startup; the response handler applies the same changes later when a purchase completes.
        if (MyApp.getStatus("secretsToStudy_buy")) {
            ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of Course");
        }
        View what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottomSheet = findViewById(R.id.bottom_sheet_subscribe);
        View abount_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a child of a
        // CoordinatorLayout with a bottom-sheet behaviour attached.
        behavior_subscribe = BottomSheetBehavior.from(bottomSheet);
        behavior_what_i_get = BottomSheetBehavior.from(what_i_get);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(abount_course);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottom_sheet_about_teacher);
    }

    /**
     * First step of a purchase: checks the phone number, then asks the user to confirm the
     * GST-inclusive price. Only Proceed sends the create-order request with code 4, whose response
     * leads to checkoutOption.
     */
    private void startPaymentNow() {
        try {
            String phone_no = MyApp.getApplication().readUser().getPhone_no();
            if (phone_no.length() > 10) {
                phone_no = phone_no.replace("-", "");
            }
            if (phone_no.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }


            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Attention!").setMessage("The final price will include 18%  GST which is taken by Government of India.\nHence the final price you have pay is  \u20b9931").setIcon(R.mipmap.ic_launcher_new_foreground).setPositiveButton("Proceed", (dialog, which) -> {
                RequestParams params = new RequestParams();
                params.put("amount", amount);
                // The amount field is posted unchanged; what Checkout charges is the data.amount
                // the server returns for this order.
                postCallAuth(SecretsToStudyActivity.this, "https://api.example/garlavio/public/api/S1/createnewpaymentorder", params, "Please wait...", 4);
                dialog.dismiss();
            }).setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
            }).create();
            alertDialog.show();

        } catch (Exception e) {
            // An exception whose message contains "Phone" is reported as an invalid phone number;
            // any other message is shown as a general error.
            String massage = e.getMessage();
            if (massage.contains("Phone")) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
            } else {
                MyApp.popMessage("Error!", massage, this);
            }
            e.printStackTrace();
        }
    }

    /**
     * Once a sheet has been opened, a back press on an already collapsed sheet leaves the screen;
     * otherwise it only collapses that sheet. With the subscribe sheet expanded, the first press
     * collapses it and the second calls super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (this.isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets CustomActivity handle the click first, then dispatches on view id. Each branch that
     * expands a sheet also sets isExpanded and common, so back presses and a completed purchase
     * know which sheet to collapse.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_subscribe_now) {
            // For subscribed users the button sends an enrolment email carrying the user's email,
            // the last order id and the phone number with dashes removed. Uri.encode keeps the
            // newlines and spaces of subject and body intact inside the mailto URI.
            if (MyApp.getStatus("secretsToStudy_buy")) {
                String uriText =

                        "mailto:" + emailAddressTelegram +
                                "?cc=" + "" +
                                "&subject=" + Uri.encode("JOIN SECRETS TO STUDY") +
                                "&body=" + Uri.encode("Dear Sir/Mam,\nI wish to enroll in Secrets to Study Course and I have done my payment. Please add me into the Telegram Group of Secrets to Study Course by Dr. Arun Sir. This is my registered Email ID and Phone number in ACME App\nEmail ID - " + MyApp.getApplication().readUser().getEmail() + "\nOrder Id - " + myOrderId + "\nPhone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", ""));
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(uriText));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                isExpanded = true;
                common = behavior_subscribe;
            }
        } else if (v.getId() == R.id.btn_reveal_price) {
            // Only for users not yet subscribed: collapses the what-I-get sheet and opens the
            // subscribe sheet in its place.
            if (!MyApp.getStatus("secretsToStudy_buy")) {
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                isExpanded = true;
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
            }
        } else if (v.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            isExpanded = true;
            common = behavior_what_i_get;
        } else if (v.getId() == R.id.btn_subscribe_it) {
            startPaymentNow();
        } else if (v.getId() == R.id.course_content) {
            behavior_bottom_sheet_about_course.setState(BottomSheetBehavior.STATE_EXPANDED);
            isExpanded = true;
            common = behavior_bottom_sheet_about_course;
        } else if (v.getId() == R.id.about_course) {
            // The number passed to openAboutDetails depends on the tapped button (1 for
            // about_course, 2 for btn_about_teacher, 4 for batch_schedule), always with the same
            // course key.
            MyApp.getApplication().openAboutDetails(1, this, "secrets_to_study");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "secrets_to_study");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "secrets_to_study");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "secrets_to_study");
        }
    }

    /**
     * Order matters here: the response listener is set before any request, checkout exists before
     * a payment can start, and setupViews runs before rv_english gets its adapter. The course
     * details request (code 44) is sent with no parameters and an empty progress message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secrets_to_study);

        setResponseListener(this);
        checkout = new Checkout();
        // Checkout.preload loads checkout resources ahead of time so opening it later is quicker.
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);

        setupViews();

        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());
        adapter = new SecretsToStudyVideosAdapter(SecretsToStudyActivity.this, videos);
        rv_english.setAdapter(adapter);

        RequestParams requestParams = new RequestParams();
        postCallAuth(SecretsToStudyActivity.this, "https://api.example/garlavio/public/api/S1/courses_detail", requestParams, "", 44);
    }

    @Override
    public void onErrorReceived(String errorMassage) {
        MyApp.popMessage("Error!", errorMassage, SecretsToStudyActivity.this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int method_type) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int method_type) {
        // Code 1 expects a nested request.files.hls.cdns object. If the first CDN entry is absent,
        // optJSONObject returns null and optString throws, so the catch retries with the second
        // entry; the url found is passed to ExoPlayerActivity.
        if (method_type == 1) {
            try {
                String url;
                JSONObject request = response.optJSONObject("request");
                JSONObject files = request.optJSONObject("files");
                JSONObject hls = files.optJSONObject("hls");
                JSONObject cdns = hls.optJSONObject("cdns");
                try {
                    JSONObject primaryCdn = cdns.optJSONObject("akfire_interconnect_quic");
                    url = primaryCdn.optString("url");
                    startActivity(new Intent(SecretsToStudyActivity.this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e) {
                    JSONObject fallbackCdn = cdns.optJSONObject("fastly_skyfire");
                    url = fallbackCdn.optString("url");
                    startActivity(new Intent(SecretsToStudyActivity.this, ExoPlayerActivity.class).putExtra("url", url));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", SecretsToStudyActivity.this);
                e.printStackTrace();
            }
        } else if (method_type == 4) {
            try {
                // data.id becomes the order id, data.amount is turned into a string (a missing
                // amount gives "0" through optInt), and key is the checkout key id. If data itself
                // is missing the call throws, a retry message is shown and the screen closes.
                String order_id = response.optJSONObject("data").optString("id");
                String amount = "" + response.optJSONObject("data").optInt("amount");
                String key_id = response.optString("key");
                response.optString("secret");

                checkoutOption(order_id, amount, key_id);
            } catch (Exception e) {
                MyApp.showMassage(SecretsToStudyActivity.this, "Try again...");
                finish();
            }
        } else if (method_type == 100) {
            // Answers the success report from onPaymentSuccess; only a true status sends the
            // subscribe request (code 2) with the stored payment id.
            boolean status = response.optBoolean("status");
            if (status) {
                RequestParams params = new RequestParams();
                params.put("study_secrats_txn_id", trxn_id);
                postCallAuth(SecretsToStudyActivity.this, "https://api.example/garlavio/public/api/S1/subscribe-study-secrats", params, "Please wait...", 2);
            }
        } else if (method_type == 44) {
            // Answers the course details request from onCreate: the whole response is mapped by
            // Gson to AboutButtons and its data saved through writeCourseButtons.
            boolean status = response.optBoolean("status");
            if (status) {
                Gson gson = new Gson();
                String jsonString = response.toString();
                AboutButtons aboutButtons = gson.fromJson(jsonString, AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());
            }
        } else {
            // Every other request code lands here, including 2 from the subscribe call and 101
            // from the failure report, and is parsed as a User. Only a study_secrats value of 1
            // stores the purchase status, refreshes the video list and switches to the subscribed
            // layout, collapsing the open sheet first.
            boolean status = response.optBoolean("status");
            if (status) {
                Gson gson = new Gson();
                String jsonString = response.toString();
                User categories = gson.fromJson(jsonString, User.class);

                int bills = categories.getData().getStudy_secrats();
                if (bills == 1) {
                    MyApp.setStatus("secretsToStudy_buy", true);
                    adapter.notifyDataSetChanged();
                    if (isExpanded) {
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    if (MyApp.getStatus("secretsToStudy_buy")) {
                        ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
                        findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
                    }
                }
            }
        }
    }

    @Override
    public void onTimeOutRetry(int method_type) {

    }

    /**
     * Called by Checkout with the payment id, which is stored before the code 100 report is posted
     * because that response sends it again with the subscribe request. plan_price is amount / 100,
     * for example 93100 / 100 = 931.
     */
    @Override
    public void onPaymentSuccess(String trxn_id) {
        this.trxn_id = trxn_id;


        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("transaction_id", this.trxn_id);
        params.put("plan_name", "Secrets to Study Subscription");
        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));
        params.put("plan_duration", "Lifetime");
        params.put("status", "Success");
        postCallAuth(SecretsToStudyActivity.this, "https://api.example/garlavio/public/api/S1/make-transaction", params, "", 100);
    }

    /**
     * Shows the failure message, then reports the failed payment with code 101, using the
     * checkout's description as transaction_id and "Failed " plus the error code as status, so
     * code 2 gives "Failed 2".
     */
    @Override
    public void onPaymentError(int i, String description) {
        MyApp.popMessageFinish("Error!", description + "\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.", SecretsToStudyActivity.this);


        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Secrets to Study Subscription");
        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));
        params.put("transaction_id", description);
        params.put("plan_duration", "Lifetime");
        params.put("status", "Failed " + i);
        postCallAuth(SecretsToStudyActivity.this, "https://api.example/garlavio/public/api/S1/make-transaction", params, "", 101);
    }
}

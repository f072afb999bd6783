/*
 * Presents a course page with a carousel, bottom sheets and a paid subscription flow through the
 * Razorpay Checkout library. Each step passes a request code to postCallAuth, and
 * onJsonObjectResponseReceived routes the reply by that code. A tap on subscribe runs
 * startPaymentNow, whose confirm dialog asks the server for an order (code 4). That reply feeds
 * checkoutOption, and the checkout result arrives in onPaymentSuccess or onPaymentError, which
 * record the transaction (codes 100 and 101). A recorded success triggers the subscription call,
 * whose reply sets the vadic_done status and relabels the buttons; amount, isExpanded and common
 * are shared across these handlers.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.adapter.CarouselPagerVadicMathAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VadicMathActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    public static final int LOOPS = 10000;
    /**
     * Page the carousel shows first in setupViews.
     */
    public static int FIRST_PAGE = 0;
    public static int count = 25;
    public ViewPager view_pager;
    public BottomSheetBehavior behavior_what_i_get;
    public CarouselPagerVadicMathAdapter adapter;
    /**
     * Order id from the latest order reply; both transaction records and the subscriber email
     * quote it, and it is empty until checkoutOption runs.
     */
    String myOrderId = "";
    private BottomSheetBehavior behavior_subscribe;
    private BottomSheetBehavior behavior_bottom_sheet_about_course;
    private BottomSheetBehavior behavior_bottom_sheet_about_teacher;
    private TextView txt_what_i_get, txt_price, txt_price_case;
    private Checkout checkout;

    private ImageView img_content;
    /**
     * Price in hundredths of a rupee, sent with the order request; 175700 records a plan_price of
     * 1757, and setupViews lowers it to 123700 for users with the brain_done_ status.
     */
    private String amount = "175700", email, firstname;
    /**
     * Bottom sheet most recently expanded; together with isExpanded it tells onBackPressed which
     * sheet to collapse, and it is null until a sheet has been opened.
     */
    private BottomSheetBehavior common;
    private boolean isExpanded = false;
    /**
     * Replaced by the payment id in onPaymentSuccess; the code 100 reply then sends this value to
     * the subscribe call.
     */
    private String trxn_id = "Fraud_id";
    /**
     * Drawable ids of the workbook pages, filled by setupWorkBookListData.
     */
    private List<Integer> workbookList = new ArrayList<>();

    private void checkoutOption(String orderId, String amount1, String key) {
        // Stored before validation, so the payment callbacks and the email can quote the order
        // even if checkout does not open.
        myOrderId = orderId;

        try {
            String phoneNo = MyApp.getApplication().readUser().getPhone_no();


            // Dashes are stripped only when the number is longer than ten characters; for example
            // 98-765-43210 has twelve and becomes 9876543210, which then passes the check below.
            if (phoneNo.length() > 10) {
                phoneNo = phoneNo.replace("-", "");
            }

            // A number still shorter than ten after stripping stops here with an alert and no
            // checkout.
            if (phoneNo.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }


            JSONObject options = new JSONObject();
            options.put("name", "Skillnest");
            options.put("description", "Buy Lifetime Vedic Math Subscription");

            // The server order id ties this checkout to the order from the code 4 request; amount1
            // is the amount the server returned, not the amount field.
            options.put("order_id", orderId);

            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            options.put("amount", amount1);
            options.put("prefill.email", this.email);
            options.put("prefill.name", this.firstname);
            options.put("prefill.contact", phoneNo);
            // The key comes from the same order reply, so checkout can only open after that reply
            // arrives.
            checkout.setKeyID(key);
            checkout.open(this, options);
        } catch (Exception e) {
            // Failures such as a missing user or a JSON error are only logged, and the user sees
            // no message.
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    private void openAboutTeacherFirstPage() {
        // Full-screen dialog whose close button dismisses it; openTopicsCovered below builds the
        // same layout.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_zoom_topics_maths);
        ImageView myZoomageView = dialog.findViewById(R.id.myZoomageView);
        ImageButton btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openTopicsCovered() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_zoom_topics_maths);
        ImageView myZoomageView = dialog.findViewById(R.id.myZoomageView);
        ImageButton btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupViews() {


        txt_what_i_get = findViewById(R.id.txt_what_i_get);

        img_content = findViewById(R.id.img_content);

        txt_price_case = findViewById(R.id.txt_price_case);
        txt_price = findViewById(R.id.txt_price);

        view_pager = findViewById(R.id.view_pager);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_subscribe_now);
        setTouchNClick(R.id.txt_what_i_get);
        setTouchNClick(R.id.btn_reveal_price);
        setTouchNClick(R.id.btn_subscribe_it);
        setTouchNClick(R.id.img_content);
        setTouchNClick(R.id.image_about_teacher);
        setTouchNClick(R.id.txt_free_kit);

        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);

        // Subscribed users get the already-subscribed labels and the pay button is hidden; the
        // final branch of onJsonObjectResponseReceived runs the same relabel after a subscription
        // reply.
        if (MyApp.getStatus("vadic_done")) {
            ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of course");
        }

        // Discounted pricing for users with the brain_done_ status; the lowered amount goes into
        // the order request and the recorded plan_price.
        if (MyApp.getStatus("brain_done_")) {
            txt_price.setText("₹ 1049 NOW!");
            amount = "123700";
            txt_price_case.setText("Since, you are already a student of Arvind Sir, you can subscribe the whole course now in just");
        }


        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A negative margin lets neighbouring pages overlap the current one, which gives the
        // carousel look.
        view_pager.setPageMargin(-50);
        adapter = new CarouselPagerVadicMathAdapter(this, getSupportFragmentManager());
        view_pager.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // The adapter also listens for page changes, so it is told as the user swipes.
        view_pager.addOnPageChangeListener(adapter);
        view_pager.setCurrentItem(FIRST_PAGE);
        // Keeps three pages on each side of the current one alive, so swiping does not rebuild
        // them.
        view_pager.setOffscreenPageLimit(3);
        View bottom_sheet_what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottom_sheet_subscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottom_sheet_about_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);

        // Each sheet starts in the state its layout sets; onClick expands sheets and records the
        // open one in common.
        behavior_subscribe = BottomSheetBehavior.from(bottom_sheet_subscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottom_sheet_what_i_get);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottom_sheet_about_course);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottom_sheet_about_teacher);


    }

    private void setupWorkBookListData() {
        workbookList.add(R.drawable.maths_kit_1);
        workbookList.add(R.drawable.maths_kit_2);
        workbookList.add(R.drawable.matsh_kit_3);
        workbookList.add(R.drawable.matsh_kit_4);
        // Publishes the list through the shared SingleInstance holder; onCreate calls this before
        // setupViews.
        SingleInstance.getInstance().setImagesList(workbookList);

    }


    private void startPaymentNow() {
        try {
            String phoneNo = MyApp.getApplication().readUser().getPhone_no();


            // Same phone check as in checkoutOption, made here so a bad number stops the flow
            // before any order is requested.
            if (phoneNo.length() > 10) {
                phoneNo = phoneNo.replace("-", "");
            }

            if (phoneNo.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }

            // Displayed price only; the value sent is the amount field, which setupViews set to
            // match: 175700, or 123700 with brain_done_.
            String price = "1757";
            if (MyApp.getStatus("brain_done_")) {
                price = "1237";
            }
            new AlertDialog.Builder(this)
                    .setTitle("Attention!")
                    .setMessage("The final price will include 18%  GST which is taken by Government of India.\nHence the final price you have pay is  ₹" +
                            price)
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            RequestParams params = new RequestParams();
                            params.put("amount", amount);
                            // Request code 4 sends the order reply to checkoutOption by way of
                            // onJsonObjectResponseReceived.
                            postCallAuth(VadicMathActivity.this, "https://api.coursehub.example/garlavio/public/api/S1/createnewpaymentorder", params, "Please wait...", 4);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            {
                String s = e.getMessage();
                // Exception messages that contain Phone get the same phone alert as the check
                // above; any other message is shown as it is.
                if (s.contains("Phone")) {
                    MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                } else {
                    MyApp.popMessage("Error!", s, this);
                }
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Once a sheet has been opened, a back press collapses it; if it is already collapsed, the
        // activity goes back as usual.
        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();

            }

            common.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.btn_subscribe_now) {
            // Subscribers get an email draft in place of the subscribe sheet, carrying their
            // email, the order id and the phone number without dashes.
            if (MyApp.getStatus("vadic_done")) {
                String to = "course@mailbox.example";
                String subject = "JOIN MATHS MASTERY TELEGRAM GROUP";
                String body = "Dear Sir/Mam,\n" + "I wish to enroll in Maths Mastery Course and I have done my payment. Please add me into the Telegram Group of Maths Mastery. This is my registered Email ID and Phone number in Skillnest App\n\n" +
                        "Email ID - " + MyApp.getApplication().readUser().getEmail() + "\n" + "Order Id - " + myOrderId + "\n" +
                        "Phone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", "");


                // Uri.encode percent-encodes the subject and body so spaces and line breaks
                // survive in the mailto query.
                String mailTo = "mailto:" + to +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(subject) +
                        "&body=" + Uri.encode(body);
                Intent sendemail = new Intent(Intent.ACTION_SENDTO);
                sendemail.setData(Uri.parse(mailTo));
                // With no app to handle mailto, the tap does nothing.
                try {
                    startActivity(sendemail);
                } catch (ActivityNotFoundException anfe) {
                    // No email app available
                }

            } else {
                // Recording the sheet in common and isExpanded lets onBackPressed collapse it.
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (view.getId() == R.id.btn_reveal_price) {
            // Ignored for subscribers; otherwise it swaps the features sheet for the subscribe
            // sheet.
            if (!MyApp.getStatus("vadic_done")) {
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (view.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (view.getId() == R.id.txt_free_kit) {
            startActivity(new Intent(this, MemoryMasteryWorkbookActivity.class).putExtra("title", "Vedic Maths Kit"));
        } else if (view.getId() == R.id.btn_subscribe_it) {
            startPaymentNow();
        } else if (view.getId() == R.id.about_course) {
            // The number follows the tapped view: 1 for about_course, 2 for btn_about_teacher, 3
            // for course_content, 4 for batch_schedule.
            MyApp.getApplication().openAboutDetails(1, this, "vedic_maths");
        } else if (view.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "vedic_maths");
        } else if (view.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "vedic_maths");
        } else if (view.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "vedic_maths");
        } else if (view.getId() == R.id.img_content) {
            openTopicsCovered();
        } else if (view.getId() == R.id.image_about_teacher) {
            openAboutTeacherFirstPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vadic_math);
        setResponseListener(this);
        checkout = new Checkout();
        // Loads checkout resources before any payment starts.
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);
        // Runs before setupViews, so the workbook list is stored before the carousel exists.
        setupWorkBookListData();
        setupViews();
        try {

            // A failure to read the stored user counts as an expired session: the user is sent to
            // login and finishAffinity closes this task's activities.
            this.firstname = MyApp.getApplication().readUser().getName();
            this.email = MyApp.getApplication().readUser().getEmail();

        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
        RequestParams params = new RequestParams();
        // Code 44 fetches the course details, and the reply is saved through writeCourseButtons.
        postCallAuth(this, "https://api.coursehub.example/garlavio/public/api/S1/courses_detail", params, "", 44);
    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int request_code) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int request_code) {
        if (request_code == 1) {
            try {
                // Code 1 reply: the same cdns lookup as the tutorial screen opens the player with
                // the first entry's url, or with the second entry's when the first is missing; any
                // other gap shows an error popup.
                JSONObject cdns = jsonObject.optJSONObject("request").optJSONObject("files").optJSONObject("hls").
                        optJSONObject("cdns");
                try {
                    String url = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e) {
                    String url = cdns.optJSONObject("fastly_skyfire").optString("url");
                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", this);
                e.printStackTrace();
            }
        } else if (request_code == 4) {
            try {
                // A missing data object makes these lines throw, which shows Try again and
                // finishes the activity; optInt gives 0 when amount is missing.
                String order_id = jsonObject.optJSONObject("data").optString("id");
                String amountX = jsonObject.optJSONObject("data").optInt("amount") + "";
                String key = jsonObject.optString("key");
                jsonObject.optString("secret");
                checkoutOption(order_id, amountX, key);
            } catch (Exception e) {
                MyApp.showMassage(this, "Try again");
                finish();
            }
        } else if (request_code == 100) {
            // After a successful payment is recorded, the stored trxn_id goes to the subscribe
            // call with code 2, whose reply reaches the final branch.
            if (jsonObject.optBoolean("status")) {
                RequestParams params = new RequestParams();
                params.put("vedic_maths_trxn_id", trxn_id);
                postCallAuth(this, "https://api.coursehub.example/garlavio/public/api/S1/subscribe-vedic", params, "Please wait...", 2);

            }
        } else if (request_code == 40) {
            // Code 40 reply: Gson parses the user, which is written back only when its status flag
            // is true.
            User user = new Gson().fromJson(jsonObject.toString(), User.class);
            if (user.isStatus()) {
                User.Data data = user.getData();
                MyApp.getApplication().writeUser(data);
            }
        } else if (request_code == 44) {
            if (jsonObject.optBoolean("status")) {
                AboutButtons aboutButtons = new Gson().fromJson(jsonObject.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());
            }
        } else {
            // Any other code ends here, including 2 and 101; vedic_maths equal to 1 in the
            // returned user sets the vadic_done status, collapses the open sheet and relabels the
            // buttons as setupViews does.
            if (jsonObject.optBoolean("status")) {
                User user = new Gson().fromJson(jsonObject.toString(), User.class);
                if (user.getData().getVedic_maths() == 1) {
                    MyApp.setStatus("vadic_done", true);
                    if (isExpanded) {
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    if (MyApp.getStatus("vadic_done")) {
                        ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
                        findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
                    }
                }
            }
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // On failure, shows the error and records the failed attempt with code 101.
        MyApp.popMessageFinish("Error!", s + "\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.", this);
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Vedic Subscription");
        params.put("transaction_id", s);
        // The recorded price is the amount field divided by 100, so 123700 gives 1237; the reply
        // lands in the final branch of onJsonObjectResponseReceived.
        int price = Integer.parseInt(amount) / 100;
        params.put("plan_price", price + "");
        params.put("plan_duration", "Lifetime");
        // The status joins the code and the text with no separator, so code 2 with text x records
        // Failed 2x.
        params.put("status", "Failed " + i + s);
        postCallAuth(this, "https://api.coursehub.example/garlavio/public/api/S1/make-transaction", params, "", 101);
    }

    @Override
    public void onPaymentSuccess(String s) {
        // The payment id is kept in trxn_id because the code 100 reply needs it for the subscribe
        // call.
        trxn_id = s;
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Vedic Subscription");
        params.put("transaction_id", trxn_id);
        int price = Integer.parseInt(amount) / 100;
        params.put("plan_price", price + "");
        params.put("plan_duration", "Lifetime");
        params.put("status", "Success");
        postCallAuth(this, "https://api.coursehub.example/garlavio/public/api/S1/make-transaction", params, "", 100);
    }

    @Override
    public void onTimeOutRetry(int request_code) {

    }

}

/*
 * Sells and presents a lifetime memory course: onCreate builds the carousel, bottom sheets and
 * workbook image list, loads the user's name and email, and posts a course-details request whose
 * reply is cached in the app. A purchase runs as a chain of server calls, each sorted by request
 * type in onJsonObjectResponseReceived. The pay button shows a price dialog, request type 4
 * creates an order, checkoutOption opens Razorpay Checkout, onPaymentSuccess records the
 * transaction as type 100, and a successful record posts the subscription as type 2. The field
 * common remembers the last expanded bottom sheet so back presses and a finished purchase can
 * collapse it. The flags brain_done_ and vadic_done, read through MyApp, switch the screen to its
 * subscribed state and to the lower price.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.garlavio.v2.adapter.CarouselPagerMemoryMasteryAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoryMasteryActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    /**
     * Created once per activity; the same instance gets a key and is opened each time the server
     * returns a new order.
     */
    private Checkout checkout;
    private TextView txt_price_case;
    /**
     * Price in paise, the smallest INR unit: 175700 is ₹1757, the figure shown in the GST dialog.
     * setupViews lowers it to 123700 (₹1237) when vadic_done is set, and the transaction records
     * send it divided by 100.
     */
    private String amount = "175700";
    public ViewPager view_pager;
    public BottomSheetBehavior behavior_what_i_get;
    /**
     * common points to whichever of the subscribe or what-I-get sheets was last expanded. It stays
     * null until one is, and onBackPressed only touches it once isExpanded is true.
     */
    private BottomSheetBehavior common, behavior_subscribe,
            behavior_bottom_sheet_about_teacher, behavior_bottom_sheet_about_course;

    public CarouselPagerMemoryMasteryAdapter adapter;

    public final static int LOOPS = 10000;
    /**
     * Evaluated once when the class is first loaded, so it holds the size of the current video
     * list at that moment and does not follow later changes to the list.
     */
    public static int count = SingleInstance.getInstance().getCurrentVideoList().size();
    /**
     * Page the carousel opens on in setupViews.
     */
    public static int FIRST_PAGE = 0;
    /**
     * Set to true whenever a sheet is expanded; onBackPressed and the subscription reply read it
     * to decide whether common must be collapsed.
     */
    private boolean isExpanded = false;

    private TextView txt_what_i_get, txt_price, old_price;
    /**
     * Overwritten with the payment id in onPaymentSuccess before the type 100 reply sends it in
     * the subscription request.
     */
    private String trxn_id = "Fraud_id";
    private String firstname, email;
    /**
     * Order id of the last created order, sent with both success and failure transaction records
     * and included in the support email body.
     */
    String myOrderId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_mastery);
        setResponseListener(this);
        checkout = new Checkout();
        // Preloads Checkout resources so the later open call starts faster.
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);

        setupViews();


        // If reading the user or its fields throws, the user is sent to login and every activity
        // of the task is closed.
        try {
            this.firstname = MyApp.getApplication().readUser().getName();
            this.email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
        setupWorkBookListData();


        // Request type 44: the reply's data is saved through writeCourseButtons in
        // onJsonObjectResponseReceived.
        postCallAuth(this, "https://learning-portal.example/garlavio/public/api/S1/courses_detail", new RequestParams(), "", 44);


    }

    /**
     * Validates the stored phone and opens Razorpay Checkout for an order the server created;
     * amount is the server's value in paise and keyID its key. Example: "12-345-67890" has 12
     * characters, loses its dashes to "1234567890" and passes, while "12345" stays under 10 and
     * shows the alert without opening checkout. Dashes are removed only when the number is longer
     * than 10 characters.
     */
    private void checkoutOption(String orderId, String amount, String keyID) {
        // Stored before validation, so later transaction records carry this order id even if
        // checkout never opens.
        myOrderId = orderId;
        try {

            String phone = MyApp.getApplication().readUser().getPhone_no();
            if (phone.length() > 10)
                phone = phone.replace("-", "");
            if (phone.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }
            JSONObject options = new JSONObject();
            options.put("name", "Brightpath");
            options.put("description", "Buy Lifetime Memory Mastery Subscription");
            options.put("order_id", orderId);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            options.put("amount", amount);
            options.put("prefill.email", email);
            options.put("prefill.name", firstname);
            options.put("prefill.contact", phone);
            checkout.setKeyID(keyID);

            // Opens the payment screen; the result comes back through onPaymentSuccess or
            // onPaymentError of this activity, which implements PaymentResultListener.
            checkout.open(this, options);
        } catch (Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Shows a full-screen dialog from the zoom layout; its close button is the one control wired
     * here and dismisses it.
     */
    private void openAboutTeacherFirstPage() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_zoom_topics_maths);
        ImageView myZoomageView = dialog.findViewById(R.id.myZoomageView);
        ImageButton btn_close = dialog.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The title extra "Workbook" is what makes the workbook screen show its notice, so it must
     * match the string checked there.
     */
    private void openWorkBook() {
        Intent i = new Intent(this, MemoryMasteryWorkbookActivity.class);
        i.putExtra("title", "Workbook");
        startActivity(i);
    }


    /**
     * Drawable ids of the workbook pages, filled by setupWorkBookListData and handed to
     * SingleInstance for the workbook screen.
     */
    private List<Integer> workbookList = new ArrayList<>();

    /**
     * Binds views, registers click targets and applies the subscribed and discounted states, then
     * builds the carousel and bottom sheets. onClick depends on the behaviors created here, so
     * this must run before any click.
     */
    private void setupViews() {
        txt_what_i_get = findViewById(R.id.txt_what_i_get);
        txt_price_case = findViewById(R.id.txt_price_case);
        txt_price = findViewById(R.id.txt_price);
        old_price = findViewById(R.id.old_price);
        view_pager = findViewById(R.id.view_pager);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_subscribe_now);
        setTouchNClick(R.id.txt_what_i_get);
        setTouchNClick(R.id.txt_work_book);
        setTouchNClick(R.id.btn_reveal_price);
        setTouchNClick(R.id.btn_subscribe_it);
        setTouchNClick(R.id.image_about_teacher);
        setTouchNClick(R.id.btn_kit);

        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);

        // A stored brain_done_ flag means the course is already bought: the price button becomes a
        // label, the pay button hides and the subscribe button turns into the support email
        // action.
        if (MyApp.getStatus("brain_done_")) {
            ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of course");
        }
        // The discount changes both the label and amount, so the order request and the transaction
        // records use ₹1237 instead of ₹1757.
        if (MyApp.getStatus("vadic_done")) {
            txt_price.setText("₹ 1049");
            amount = "123700";
            txt_price_case.setText("Since, you are already a student of Arun Sir, you can subscribe the whole course now in just");
        }
        // Adds strike-through to the old price while keeping its other paint flags.
        old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // A negative margin of 50 pixels lets neighbouring pages overlap, so the carousel shows
        // the edges of adjacent cards.
        view_pager.setPageMargin(-50);

        adapter = new CarouselPagerMemoryMasteryAdapter(this, getSupportFragmentManager());
        view_pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The adapter also listens to page changes, so it sees every swipe.
        view_pager.addOnPageChangeListener(adapter);
        view_pager.setCurrentItem(FIRST_PAGE);

        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        view_pager.setOffscreenPageLimit(3);

        View bottom_sheet_what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottom_sheet_subscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottom_sheet_about_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);

        // Behaviors are taken from views already in the layout; BottomSheetBehavior.from throws if
        // a view is not a child of a CoordinatorLayout.
        behavior_subscribe = BottomSheetBehavior.from(bottom_sheet_subscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottom_sheet_what_i_get);


        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottom_sheet_about_course);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottom_sheet_about_teacher);

    }

    /**
     * Adds the 24 workbook page ids in display order and publishes the list through
     * SingleInstance, where MemoryMasteryWorkbookActivity reads it, so this must run before
     * openWorkBook can show anything.
     */
    private void setupWorkBookListData() {
        workbookList.add(R.drawable.work_book_1);
        workbookList.add(R.drawable.work_book_2);
        workbookList.add(R.drawable.work_book_3);
        workbookList.add(R.drawable.work_book_4);
        workbookList.add(R.drawable.work_book_5);
        workbookList.add(R.drawable.work_book_6);
        workbookList.add(R.drawable.work_book_7);
        workbookList.add(R.drawable.work_book_8);
        workbookList.add(R.drawable.work_book_9);
        workbookList.add(R.drawable.wok_book_10);
        workbookList.add(R.drawable.work_book_11);
        workbookList.add(R.drawable.work_book_12);
        workbookList.add(R.drawable.work_book_13);
        workbookList.add(R.drawable.work_book_14);
        workbookList.add(R.drawable.work_book_15);
        workbookList.add(R.drawable.work_book_16);
        workbookList.add(R.drawable.work_book_17);
        workbookList.add(R.drawable.work_book_18);
        workbookList.add(R.drawable.work_book_19);
        workbookList.add(R.drawable.work_book_20);
        workbookList.add(R.drawable.work_book_21);
        workbookList.add(R.drawable.work_book_22);
        workbookList.add(R.drawable.work_book_23);
        workbookList.add(R.drawable.work_book_24);

        SingleInstance.getInstance().setImagesList(workbookList);
    }

    /**
     * Checks the phone with the same rule as checkoutOption, then shows the GST-inclusive total.
     * Only Proceed posts the amount field as request type 4, whose reply starts checkout; Cancel
     * just closes the dialog.
     */
    private void startPaymentNow() {
        try {
            String phone = MyApp.getApplication().readUser().getPhone_no();
            if (phone.length() > 10)
                phone = phone.replace("-", "");
            if (phone.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }

            // Display-only rupee figure kept in step with amount: 1237 matches 123700 paise and
            // 1757 matches 175700.
            String plan_amount;
            if (MyApp.getStatus("vadic_done"))
                plan_amount = "1237";
            else
                plan_amount = "1757";

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Attention!")
                    .setMessage("The final price will include 18%  GST which is taken by Government of India.\n" +
                            "Hence the final price you have pay is  ₹" + plan_amount)
                    .setIcon(R.mipmap.ic_launcher_new_foreground)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            params.put("amount", amount);
                            // Request type 4: onJsonObjectResponseReceived reads the order id,
                            // amount and key from this reply.
                            postCallAuth(MemoryMasteryActivity.this, "https://learning-portal.example/garlavio/public/api/S1/createnewpaymentorder", params, "Please wait...", 4);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", (dial, which) -> dial.dismiss()).create();
            alertDialog.show();
        } catch (Exception e) {
            // A message mentioning Phone gets the profile-update alert; any other message is shown
            // as it is.
            String error = e.getMessage();
            if (error.contains("Phone"))
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
            else
                MyApp.popMessage("Error!", error, this);
            e.printStackTrace();
        }
    }

    /**
     * With a sheet opened, a back press collapses it, and a press while that sheet is already
     * collapsed also leaves the screen. If no sheet was opened, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                super.onBackPressed();
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();

    }

    /**
     * Routes the clicks registered in setupViews; the parent's onClick runs first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back)
            finish();
        else if (v.getId() == R.id.btn_subscribe_now) {
            // Subscribed users get an email draft with the order id and the phone without dashes
            // instead of the purchase sheet; without a mail app the click does nothing.
            if (MyApp.getStatus("brain_done_")) {

                // Subject and body go through Uri.encode so spaces and line breaks survive inside
                // the mailto URI.
                String uriText = "mailto:" + "course-support@mail.example" +
                        "?cc=" + "" + "&subject=" + Uri.encode("JOIN MEMORY MASTERY TELEGRAM GROUP") + "&body=" +
                        Uri.encode("Dear Sir/Mam,\nI wish to enroll in Memory Mastery Course and I have done my payment. Please add me into the Telegram Group of Memory Mastery." +
                                " This is my registered Email ID and Phone number in Brightpath App" +
                                "\n\n" +
                                "Email ID - " + MyApp.getApplication().readUser().getEmail() + "\n" +
                                "Order Id - " + myOrderId + "\n" +
                                "Phone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", ""));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uriText));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no mail app installed
                }
            } else {
                // Not subscribed yet: opens the subscribe sheet and remembers it for back
                // handling.
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.btn_reveal_price) {
            if (!MyApp.getStatus("brain_done_")) {

                // Collapses the features sheet first so only the subscribe sheet is shown;
                // subscribed users get no action.
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (v.getId() == R.id.txt_work_book)
            openWorkBook();
        else if (v.getId() == R.id.btn_subscribe_it) {
            startPaymentNow();
        } else if (v.getId() == R.id.about_course) {
            // Each about button passes its own index, 1 to 4, with the same course key.
            MyApp.getApplication().openAboutDetails(1, this,"memory_mastery");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this,"memory_mastery");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this,"memory_mastery");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this,"memory_mastery");
        } else if (v.getId() == R.id.image_about_teacher) {
            openAboutTeacherFirstPage();
        } else if (v.getId() == R.id.btn_kit) {
            MyApp.showMassage(this, "Coming soon...");
        }
    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray result, int RequestType) {

    }

    /**
     * Handles replies by request type: 1 starts the video player, 4 opens checkout, 40 stores the
     * user, 100 follows a recorded payment with the subscription request, and 44 caches the course
     * buttons. Every other type, including 2 and 101, is treated as a subscription status reply.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int RequestType) {
        if (RequestType == 1) {
            try {
                JSONObject files = response.optJSONObject("request").optJSONObject("files");
                JSONObject cdns = files.optJSONObject("hls")
                        .optJSONObject("cdns");
                // If the first CDN entry is missing, optJSONObject returns null and the chained
                // optString throws, so the catch uses the second entry instead.
                try {
                    String url = cdns.optJSONObject("akfire_interconnect_quic")
                            .optString("url");
                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e) {
                    String url = cdns.optJSONObject("fastly_skyfire")
                            .optString("url");
                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!",
                        "Request failed, please try again later.",
                        this);
                e.printStackTrace();
            }
        } else if (RequestType == 4) {
            try {
                // The checkout amount comes from the server's order, not from the amount field.
                String orderId = response.optJSONObject("data").optString("id");
                String plan_amount = response.optJSONObject("data").optInt("amount") + "";
                String key = response.optString("key");
                String secret = response.optString("secret");
                checkoutOption(orderId, plan_amount, key);
            } catch (Exception e) {
                // Without a usable order reply the screen closes.
                MyApp.showMassage(this, "Try again");
                finish();
            }
        } else if (RequestType == 40) {
            User user = new Gson().fromJson(response.toString(), User.class);
            if (user.isStatus()) {
                User.Data userD = user.getData();
                MyApp.getApplication().writeUser(userD);
            }
        } else if (RequestType == 100) { //transaction update
            // Only a recorded success goes on to the subscription request, type 2, which carries
            // the payment id.
            if (response.optBoolean("status")) {
                RequestParams params = new RequestParams();
                params.put("memory_mastery_trxn_id", trxn_id);
                postCallAuth(this, "https://learning-portal.example/garlavio/public/api/S1/subscribe-memory-mastery", params, "Please wait...", 2);
            }
        } else if (RequestType == 44) {
            if (response.optBoolean("status")) {
                AboutButtons about = new Gson().fromJson(response.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(about.getData());
            }

        } else {
            // Marks the course as bought only when the returned user has memory_mastery equal to
            // 1, then collapses any open sheet and switches the buttons to their subscribed
            // labels.
            if (response.optBoolean("status")) {
                User user = new Gson().fromJson(response.toString(), User.class);
                if (user.getData().getMemory_mastery() == 1) {
                    MyApp.setStatus("brain_done_", true);
                    if (isExpanded)
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    if (MyApp.getStatus("brain_done_")) {
                        ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
                        findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
                        txt_what_i_get.setText("See Workbook");
                    }
                }
            }
        }
    }

    /**
     * Called by Checkout with the payment id; records the transaction as type 100 with amount
     * divided by 100, so 175700 becomes plan_price 1757.
     */
    @Override
    public void onPaymentSuccess(String trxnId) {
        trxn_id = trxnId;
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Memory Subscription");
        params.put("transaction_id", trxn_id);
        params.put("plan_price", (Integer.parseInt(amount) / 100) + "");
        params.put("plan_duration", "Lifetime");
        params.put("status", "Success");
        postCallAuth(this, "https://learning-portal.example/garlavio/public/api/S1/make-transaction", params, "", 100);

    }

    /**
     * Shows the failure text with the refund notice and reports a failed transaction as type 101.
     * The error description fills transaction_id and, joined to the code, the status: code 2 with
     * text "x" gives "Failed 2x".
     */
    @Override
    public void onPaymentError(int i, String s) {

        MyApp.popMessageFinish("Error!", s + "\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.", this);
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Memory Subscription");
        params.put("transaction_id", s);
        params.put("plan_price", (Integer.parseInt(amount) / 100) + "");
        params.put("plan_duration", "Lifetime");
        params.put("status", "Failed " + i + s);
        postCallAuth(this, "https://learning-portal.example/garlavio/public/api/S1/make-transaction", params, "", 101);
    }

    @Override
    public void onTimeOutRetry(int requestType) {

    }
}

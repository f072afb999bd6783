/*
 * Sells and manages a lifetime English course subscription. It lists course videos taken from the
 * shared SingleInstance list, fetches course button data and drives a Razorpay purchase. Clicks
 * either open bottom sheets or start payment: startPaymentNow asks the server for an order
 * (request 4), checkoutOption opens Razorpay for that order, and the PaymentResultListener
 * callbacks post the outcome to make-transaction (requests 100 and 101). A successful record leads
 * to subscribe-english, whose User reply sets the "eng_done_" flag that both setupViews and the
 * response handler use to switch the screen to its subscribed state.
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
import com.garlavio.v2.adapter.EnglishVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;

public class EnglishCourseActivity extends CustomActivity implements CustomActivity.ResponseCallback,
        PaymentResultListener {

    private TextView txt_what_i_get;
    private RecyclerView rv_english;
    private BottomSheetBehavior behavior_subscribe;
    public BottomSheetBehavior behavior_what_i_get;
    /**
     * Price in paise, the currency subunit, so 104900 is ₹1049. It is posted as the order amount,
     * and onPaymentSuccess and onPaymentError divide it by 100 with integer division to get
     * plan_price 1049.
     */
    private String amount = "104900";
    private Checkout checkout;
    private String firstname, email;
    private List<VideoWrapper> videos = new ArrayList<>();
    EnglishVideosAdapter adapter;
    /**
     * Becomes true when any sheet is expanded and is not set back to false in this class, so once
     * a sheet has opened, every back press goes through the collapse logic in onBackPressed.
     */
    private boolean isExpanded = false;
    /**
     * Holds the Razorpay order id stored by checkoutOption and stays empty until an order reply
     * arrives. It is then sent with the transaction record and quoted in the Telegram email body.
     */
    String myOrderId = "";
    /**
     * Replaced by the Razorpay payment id in onPaymentSuccess before it is posted as
     * english_trxn_id to subscribe-english.
     */
    private String trxn_id = "Fraud_id";
    /**
     * Points to the bottom sheet expanded most recently; onBackPressed and the subscription
     * success path collapse whichever sheet this holds.
     */
    private BottomSheetBehavior common;

    /**
     * Opens Razorpay Checkout for an order the server already created, passing on the amount as
     * the server returned it, in subunits, and the key id from the same reply. It relies on
     * checkout having been built in onCreate and on email and firstname having been read from the
     * stored user there.
     */
    private void checkoutOption(String order_id, String amount, String key) {
        this.myOrderId = order_id;
        try {
            // Dashes are stripped only when the number is longer than ten characters, so
            // "12345-67890" (11 chars) becomes "1234567890". A number still shorter than ten stops
            // here, before Checkout opens.
            String phone__ = MyApp.getApplication().readUser().getPhone_no();

            if (phone__.length() > 10) {
                phone__ = phone__.replace("-", "");
            }

            if (phone__.length() < 10) {
                MyApp.popMessage("Alert!",
                        "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }

            JSONObject options = new JSONObject();
            options.put("name","ISA");
            options.put("description", "Buy Lifetime English Mastery Subscription");
            options.put("theme.color", "#0B78D0");
            options.put("currency","INR");
            options.put("amount", amount);//pass amount in currency subunits

            options.put("prefill.email", email);
            options.put("prefill.name", firstname);
            options.put("prefill.contact",phone__);
            checkout.setKeyID(key);
            checkout.open(this, options);
        } catch(Exception e) {
            // Any failure while building the options or opening Checkout is only logged, so no
            // payment screen appears and the user gets no message.
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }





    /**
     * Binds the views, registers click handling for every button and wraps four layout views in
     * BottomSheetBehavior, so it must run after setContentView. If "eng_done_" is already set, the
     * purchase controls are relabelled before the user sees them.
     */
    private void setupViews(){
        txt_what_i_get = findViewById(R.id.txt_what_i_get);
        rv_english = findViewById(R.id.rv_english);
        rv_english.setLayoutManager(new LinearLayoutManager(EnglishCourseActivity.this));
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_subscribe_now);
        setTouchNClick(R.id.txt_what_i_get);
        setTouchNClick(R.id.btn_reveal_price);
        setTouchNClick(R.id.btn_subscribe_it);
        setTouchNClick(R.id.btn_about_teacher);
        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);


        // For subscribed users subscribe_now stays visible but now composes the Telegram join
        // email in onClick instead of opening the price sheet.
        if(MyApp.getStatus("eng_done_")){
            Button btn_reveal_price = findViewById(R.id.btn_reveal_price);
            btn_reveal_price.setText("Already subscribed");
            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of Course");
        }


        View bottom_sheet_subscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottom_sheet_what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottom_sheet_about_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);



        behavior_subscribe = BottomSheetBehavior.from(bottom_sheet_subscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottom_sheet_what_i_get);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottom_sheet_about_course);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottom_sheet_about_teacher);
    }

    private BottomSheetBehavior behavior_bottom_sheet_about_course;
    private BottomSheetBehavior behavior_bottom_sheet_about_teacher;

    /**
     * Checks the stored phone number, then asks for confirmation with the GST notice. Only
     * "Proceed" posts the order request, and its reply (code 4) continues in checkoutOption.
     */
    private void startPaymentNow(){
        String phone__="";
        try {
             phone__ = MyApp.getApplication().readUser().getPhone_no();
            if (phone__.length() > 10) {
                phone__ = phone__.replace("-", "");
            }
            if (phone__.length() < 10) {
                MyApp.popMessage("Alert!",
                        "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
                return;
            }
        }catch (Exception e){String message = e.getMessage();
            if (message.contains("Phone")) {
                MyApp.popMessage("Alert!",
                        "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
            } else {
                MyApp.popMessage("Error!", message, this);
            }
            e.printStackTrace();
            return;}

        try {

            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
            alertDialog1.setTitle("Attention!");
            alertDialog1.setMessage("The final price will include 18%  GST which is taken by Government of India.\n" +
                    "Hence the final price you have pay is  ₹1049");
            alertDialog1.setIcon(R.mipmap.ic_launcher_new_foreground);
            alertDialog1.setPositiveButton("Proceed",
                    (dialog, which) -> {

                        // Create a payment order on the server before opening the checkout
                        RequestParams params = new RequestParams();
                        // The amount field, in paise, is the only parameter sent; the reply
                        // carries the order id, amount and key used by checkoutOption.
                        params.put("amount",amount);

                        postCallAuth(EnglishCourseActivity.this,"https://api.coursehub.example/app/public/api/S1/createnewpaymentorder",params,"Please wait...",4);
                        dialog.dismiss();
                    });


            // Setting Negative "Cancel" Button
            alertDialog1.setNegativeButton("Cancel",
                    (dialog, which) -> dialog.dismiss());

            // Showing Alert Message
            alertDialog1.create().show();

        }catch (Exception e) {
            String message = e.getMessage();
            if (message.contains("Phone")) {
                MyApp.popMessage("Alert!",
                        "Your phone number is not valid.\nPlease update your phone number from profile page.", this);
            } else {
                MyApp.popMessage("Error!", message, this);
            }
            e.printStackTrace();
        }
    }

    /**
     * The first back press collapses the sheet held in common. When that sheet is already
     * collapsed the activity closes, and the state is still set to collapsed.
     */
    @Override
    public void onBackPressed() {
        if(isExpanded){
            if(common.getState() == STATE_COLLAPSED)
                super.onBackPressed();
            common.setState(STATE_COLLAPSED);
        }else
            super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view id. When "eng_done_" is set, subscribe_now sends the Telegram
     * email and reveal_price does nothing; otherwise both open the subscription sheet and record
     * it in common.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();

        } else if (v.getId() == R.id.btn_subscribe_now) {


            if(MyApp.getStatus("eng_done_")) {
                String subject = "JOIN ENGLISH MASTERY TELEGRAM GROUP";
                String email = "english-course@coursehub.example";
                String bodyString = "Dear Sir/Mam,\nI wish to enroll in English Mastery Course and I have done my payment. " +
                        "Please add me into the Telegram Group of English Mastery. This is my registered Email ID and Phone number in ISA App\n"
                        + "Email ID - " + MyApp.getApplication().readUser().getEmail() +
                        "\nOrder Id - " + myOrderId
                        + "\nPhone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-","");
                // Subject and body are URI-encoded so spaces and line breaks survive in the mailto
                // link, and ACTION_SENDTO with a mailto URI is handled only by email apps.
                String mailto = "mailto:" + email +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(subject) +
                        "&body=" + Uri.encode(bodyString);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(mailto));

                // With no app to handle mailto, startActivity throws and the click quietly does
                // nothing.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // no e-mail app installed
                }

            }else {
                behavior_subscribe.setState(STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        }else if (v.getId() == R.id.btn_reveal_price) {
            if(!MyApp.getStatus("eng_done_")) {
                // Collapsing the what-i-get sheet first leaves only the price sheet open.
                behavior_what_i_get.setState(STATE_COLLAPSED);
                behavior_subscribe.setState(STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        }else if (v.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        }else if (v.getId() == R.id.btn_subscribe_it) {
            startPaymentNow();
        }else if (v.getId() == R.id.about_course){
            // The numbers 1 to 4 passed to openAboutDetails follow the views about_course,
            // btn_about_teacher, course_content and batch_schedule, all for "english_mastery".
            MyApp.getApplication().openAboutDetails(1,this,"english_mastery");
        }else if (v.getId() == R.id.btn_about_teacher){
            MyApp.getApplication().openAboutDetails(2,this,"english_mastery");
        }else if (v.getId() == R.id.course_content){
            MyApp.getApplication().openAboutDetails(3,this,"english_mastery");
        }else if (v.getId() == R.id.batch_schedule){
            MyApp.getApplication().openAboutDetails(4,this,"english_mastery");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english);
        // Registers this activity for replies before any request is sent. Checkout.preload readies
        // the Razorpay SDK ahead of a purchase.
        setResponseListener(this);
        checkout = new Checkout();
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);
        setupViews();

        try{
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        }catch (Exception e){
            // If the user cannot be read, a login screen opens and the task is finished, but the
            // rest of onCreate still runs.
            MyApp.showMassage(this,"Session expired...");
            startActivity(new Intent(this,LoginActivity.class));
            this.finishAffinity();
        }

        // Copies the singleton's current entries into this activity's own list, which the adapter
        // then displays.
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());

        adapter = new EnglishVideosAdapter(this,videos);
        rv_english.setAdapter(adapter);

        // Course details come back as request code 44 and are stored as course buttons.
        postCallAuth(this,"https://api.coursehub.example/app/public/api/S1/courses_detail",new RequestParams(),"",44);
    }

    @Override
    public void onErrorReceived(String errMessage) {
        MyApp.popMessage("Error!",errMessage,this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int requestCode) {

    }

    /**
     * Routes replies by request code: 1 is a video description, 4 a created order, 100 a recorded
     * payment and 44 course buttons. Every other code, including 2 from subscribe-english and 101
     * from a failed-payment record, goes to the final branch, which expects a User payload.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int requestCode) {

            if (requestCode == 1) {
                try {
                    // optJSONObject returns null for a missing key, so a missing level makes the
                    // next call throw NullPointerException. The outer catch reports this as a
                    // failed request.
                    JSONObject cdns = jsonObject.optJSONObject("request").optJSONObject("files")
                            .optJSONObject("hls").optJSONObject("cdns");

                    try {
                        // The fallback CDN is used only when this CDN's object is absent and the
                        // call on null throws. A present object without a url yields an empty
                        // string, which is passed on as is.
                        String videoUrl = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                        startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", videoUrl));
                    } catch (Exception ex) {
                        // fall back to the other CDN
                        String videoUrl = cdns.optJSONObject("fastly_skyfire").optString("url");
                        startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", videoUrl));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyApp.popMessage("Error!", "Request failed, please try again later.", this);
                    e.printStackTrace();
                }
            } else if (requestCode == 4) {
                try {
                    // These locals shadow the fields of the same names. myOrderId reaches the
                    // field only through checkoutOption, and the amount field keeps 104900.
                    String myOrderId = jsonObject.optJSONObject("data").optString("id");
                    String amount = jsonObject.optJSONObject("data").optInt("amount")+"";
                    String key = jsonObject.optString("key");
                    String secret = jsonObject.optString("secret");


                            checkoutOption(myOrderId,amount, key);

                } catch (Exception e) {
                    MyApp.showMassage(this, "Some error occurred");
                    finish();
                }
            } else if(requestCode==100){
                    // Only a true status moves on to subscribe-english (code 2); a false status
                    // ends the flow without a message.
                    if(jsonObject.optBoolean("status")) {
                        RequestParams params = new RequestParams();
                        params.put("english_trxn_id", trxn_id);
                        postCallAuth(this,"https://api.coursehub.example/app/public/api/S1/subscribe-english", params,"Please wait...",2);
                    }
            }else if(requestCode == 44){
                if(jsonObject.optBoolean("status")){
                    // Gson maps the whole reply to AboutButtons, and only its data part is stored
                    // through writeCourseButtons.
                    AboutButtons abt = new Gson().fromJson(jsonObject.toString(),AboutButtons.class);
                    MyApp.getApplication().writeCourseButtons(abt.getData());
                }
            }else{
                if(jsonObject.optBoolean("status")) {

                    User user = new Gson().fromJson(jsonObject.toString(), User.class);
                    // An is_english_buy of 1 marks the purchase: the flag is saved, the video list
                    // is redrawn, the open sheet is collapsed and the buttons are relabelled as in
                    // setupViews.
                    if (user.getData().getIs_english_buy() == 1) {
                        MyApp.setStatus("eng_done_",true);
                        adapter.notifyDataSetChanged();
                        if(isExpanded)
                            common.setState(STATE_COLLAPSED);
                        if(MyApp.getStatus("eng_done_")){
                            Button btn_reveal_price = findViewById(R.id.btn_reveal_price);
                            btn_reveal_price.setText("Already subscribed");
                            findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                            ((TextView)findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");
                        }
                    }
                }
            }

    }

    /**
     * Records the successful payment against the stored order id, with plan_price in rupees
     * (104900 / 100 = 1049). The reply arrives as code 100.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        trxn_id = razorpayPaymentId;
        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("transaction_id",trxn_id);
        params.put("plan_name","English Subscription");
        params.put("plan_price",(Integer.parseInt(amount)/100)+"");
        params.put("plan_duration","Lifetime");
        params.put("status","Success");
        postCallAuth(this,"https://api.coursehub.example/app/public/api/S1/make-transaction",params,"",100);
    }

    /**
     * Shows the failure through popMessageFinish, then still posts a Failed record with the error
     * text as transaction_id and the error code appended to status.
     */
    @Override
    public void onPaymentError(int i, String s) {
        MyApp.popMessageFinish("Error!",s+"\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.",this);
        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("plan_name","English Subscription");
        params.put("plan_price",(Integer.parseInt(amount)/100)+"");
        params.put("transaction_id",s);
        params.put("plan_duration","Lifetime");
        params.put("status","Failed "+i);
        postCallAuth(this,"https://api.coursehub.example/app/public/api/S1/make-transaction",params,"",101);
    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }
}

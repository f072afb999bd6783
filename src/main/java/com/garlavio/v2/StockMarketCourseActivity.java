/*
 * Shows a stock-market course screen with its video list and bottom sheets, and runs the purchase
 * from order to subscription. The subscribe button calls startPaymentNow, which posts request 4 to
 * create an order. Its reply feeds checkoutOption, which opens Razorpay Checkout. The payment
 * callbacks post a transaction record as request 100 or 101, and a true status on 100 posts
 * request 2, whose User reply marks the course bought. Every reply returns to
 * onJsonObjectResponseReceived, which branches on the request code given to postCallAuth; the
 * sheet in common, myOrderId, trxn_id and the stored "stock_buy" status are shared across these
 * steps.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.adapter.StocksVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.BatchesWrapper;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own network response callback and as the Razorpay PaymentResultListener, so server
 * replies and payment results both come back into this instance.
 */
public class StockMarketCourseActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    public BottomSheetBehavior behavior_what_i_get;
    private RecyclerView rv_english;
    private TextView txt_what_i_get;
    private BottomSheetBehavior behavior_subscribe;
    /**
     * Points at whichever bottom sheet was last expanded, so onBackPressed and the purchase reply
     * can collapse it; it is null until a sheet is opened.
     */
    private BottomSheetBehavior common;
    private BottomSheetBehavior behavior_bottom_sheet_about_teacher;
    private BottomSheetBehavior behavior_bottom_sheet_about_course;
    /**
     * Price in currency subunits, sent to the order endpoint; the transaction records divide it by
     * 100, so 222900 becomes a plan_price of 2229, the figure shown in the confirmation dialog.
     */
    private String amount = "222900";
    private String email, firstname;
    private Checkout checkout;
    private StocksVideosAdapter adapter;
    private List<VideoWrapper> videos = new ArrayList<>();
    private boolean canBuy = true;
    /**
     * Starts from the intent extra and, when live updates are on, follows the stock_remain node;
     * after a confirmed purchase a positive count is written back one lower.
     */
    private int remainingSubscription;
    private FirebaseFirestore firestoreInstance;
    private CollectionReference collectionStockBatches;
    /**
     * Taken from the intent; it picks the batch whose email receives the mail request and is
     * written to Firestore after payment.
     */
    private String batchNumber;
    /**
     * Default mail recipient, replaced by the matching batch's email in checkoutForEmailAddress.
     */
    private String emailAddressTelegram = "course-mentor@mail.example";
    /**
     * Set together with common whenever this class expands a sheet; onBackPressed and the purchase
     * reply read it before touching common.
     */
    private boolean isExpanded = false;
    /**
     * Order id from the create-order reply, reused in both transaction records and in the mail
     * body.
     */
    String myOrderId = "";
    /**
     * Replaced by the payment id on success, then sent with the subscribe request once the
     * transaction is recorded.
     */
    private String trxn_id = "Fraud_id";

    public StockMarketCourseActivity() {
    }


    /**
     * Reads the stored batches under key "Stock" and takes the email of each one whose name equals
     * "Batch - " plus batchNumber, ignoring case; with batchNumber "3", a batch named "batch - 3"
     * matches. If several match, the last one wins. If the map is empty or nothing matches, the
     * default recipient stays.
     */
    private void checkoutForEmailAddress() {
        Map<String, List<BatchesWrapper>> mapStocks = MyApp.getApplication().readBatchesStock();
        if (mapStocks.size() > 0) {
            List<BatchesWrapper> batchesVideos = mapStocks.get("Stock");
            for (int i = 0; i < batchesVideos.size(); i++) {
                if (batchesVideos.get(i).getName().equalsIgnoreCase("Batch - " + batchNumber)) {
                    emailAddressTelegram = batchesVideos.get(i).getEmail();
                }
            }
        }
    }

    /**
     * Opens Razorpay Checkout for the order the server created. The order id, the amount in
     * subunits and the key all come from the request 4 reply, and the id is kept in myOrderId for
     * the later transaction record.
     */
    private void checkoutOption(String options, String amount1, String razorpay_key) {
        myOrderId = options;
        try {
            String phoneNumber = MyApp.getApplication().readUser().getPhone_no();
            // Hyphens are removed only from numbers longer than ten characters, so "12-345-67890"
            // (12 characters) becomes "1234567890". A number still shorter than ten is refused
            // with a prompt to fix the profile, and checkout does not open.
            if (phoneNumber.length() > 10) {
                phoneNumber = phoneNumber.replace("-", "");
            }
            if (phoneNumber.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", StockMarketCourseActivity.this);
            } else {
                // The user's name, email and checked phone prefill the payment form, alongside the
                // order id, the currency and the amount.
                JSONObject options1 = new JSONObject();
                options1.put("name", "EduApp");
                options1.put("description", "Buy Lifetime Financial Freedom Subscription");
                options1.put("order_id", options);
                options1.put("theme.color", "#0B78D0");
                options1.put("currency", "INR");
                options1.put("amount", amount1);//pass amount in currency subunits
                options1.put("prefill.email", email);
                options1.put("prefill.name", firstname);
                options1.put("prefill.contact", phoneNumber);

                // The key arrives with each order reply and is set on the shared Checkout instance
                // just before opening it; the result comes back through onPaymentSuccess or
                // onPaymentError.
                checkout.setKeyID(razorpay_key);
                checkout.open(this, options1);
            }
        } catch (Exception e) {
            // Any exception here is only logged, and no message is shown to the user.
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Subscribes to the stock_remain node of Realtime Database and copies each value it reports
     * into remainingSubscription, so the decrement after a purchase starts from the latest count.
     * Any exception raised while adding the listener is ignored.
     */
    private void getFromFireBase() {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("stock_remain");
            myRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    long value = dataSnapshot.getValue(Long.class);
                    try {
                        // Narrowed to int, the type the decrement in the purchase reply works
                        // with.
                        remainingSubscription = (int) value;
                    } catch (Exception e) {
                    }
                    Log.d("myRef", "Value is: " + value);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.w("myRef", "Failed to read value.", error.toException());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Records the user's batch in the stock_batch collection, using the user id as the document
     * id. After a successful read of that document it writes a map holding only batch_name. Once
     * the write succeeds it saves the same batch in the stockBatch preference. It is called after
     * both payment outcomes, and a failed read is only logged.
     */
    private void setupBatchNumberFirestore() {
        firestoreInstance = FirebaseFirestore.getInstance();
        collectionStockBatches = firestoreInstance.collection("stock_batch");
        String userId = "" + MyApp.getApplication().readUser().getId();
        collectionStockBatches.document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    Log.d("FireStore", "Document does not exist!");
                    Map<String, Object> city = new HashMap<>();
                    city.put("batch_name", batchNumber);
                    // set without merge replaces the whole document, whether or not the read found
                    // one.
                    collectionStockBatches.document(("" + MyApp.getApplication().readUser().getId())).set(city)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d("FireStore", "New Document with field added");
                                    MyApp.setSharedPrefString("stockBatch", batchNumber);
                                }
                            });
                } else {
                    Log.d("FireStore", "Failed with: ", task.getException());
                }
            }
        });
    }

    /**
     * When a sheet has been opened, back collapses it instead of leaving. Only a back press while
     * that sheet is already collapsed goes on to leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. Views are bound before the adapter is attached to
        // rv_english, and the user's name and email are read before any payment can start. If
        // reading the user throws, the session is treated as expired and the task is cleared down
        // to the login screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_market);
        setResponseListener(this);
        batchNumber = getIntent().getStringExtra("batchNumber");
        Log.e("batchNumber", batchNumber);
        // One Checkout instance is created here and reused for every payment attempt on this
        // screen.
        checkout = new Checkout();
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);
        remainingSubscription = getIntent().getIntExtra("remainingSubscription", 0);
        // The screen follows the live count only when the extra equals 3000; any other value is
        // used as passed.
        if (remainingSubscription == 3000) {
            getFromFireBase();
        }
        setupViews();
        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
        // Videos are copied from the shared singleton list when this screen opens; the adapter is
        // refreshed after a purchase.
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());
        adapter = new StocksVideosAdapter(this, videos);
        rv_english.setAdapter(adapter);
        // Must run after batchNumber is read from the intent, because the lookup matches on it.
        checkoutForEmailAddress();
        // Request 44 fetches course details, and its reply is stored through writeCourseButtons.
        postCallAuth(this, "https://academy.example/app/public/api/S1/courses_detail", new RequestParams(), "", 44);
    }

    /**
     * Binds views and click handlers. When the stored stock_buy status is true, it switches to the
     * subscribed layout: the price button reads as already subscribed, the buy button is hidden,
     * the demat button and divider appear, and the subscribe-now button becomes the mail action.
     */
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
        if (MyApp.getStatus("stock_buy")) {
            Button buttonReveal = findViewById(R.id.btn_reveal_price);
            View buttonSubscribe = findViewById(R.id.btn_subscribe_it);
            buttonReveal.setText("Already subscribed");
            buttonSubscribe.setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_open_demet).setVisibility(View.VISIBLE);
            findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            TextView btn_subscribe_now = findViewById(R.id.btn_subscribe_now);
            btn_subscribe_now.setText("Email For Telegram Group");
            txt_what_i_get.setText("Features of Course");
        }
        View bottom_sheet_what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottom_sheet_subscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottom_sheet_about_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);
        // Each layout child passed to BottomSheetBehavior.from must sit in a CoordinatorLayout,
        // otherwise the call throws.
        behavior_subscribe = BottomSheetBehavior.from(bottom_sheet_subscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottom_sheet_what_i_get);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottom_sheet_about_course);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottom_sheet_about_teacher);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.btn_subscribe_now) {
            if (MyApp.getStatus("stock_buy")) {
                // Builds a mailto URI addressed to the batch email, with an encoded subject and
                // body that carry the user's email, the order id and the phone without hyphens.
                String uriText = "mailto:" + emailAddressTelegram +
                        "?cc=" + "&subject=" + Uri.encode("JOIN FINANCIAL FREEDOM") +
                        "&body=" + Uri.encode("Dear Sir/Mam,\nI wish to enroll in Financial Freedon Course and " +
                        "I have done my payment. Please add me into the Telegram Group of Financial Freedom Course by Mentor Sir. This is my registered Email ID and Phone number in EduApp App\nEmail ID - "
                        + MyApp.getApplication().readUser().getEmail() + "\nOrder Id - " + myOrderId + "\nPhone No - "
                        + MyApp.getApplication().readUser().getPhone_no().replace("-", ""));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uriText));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, "course-mentor@mail.example");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "JOIN FINANCIAL FREEDOM");
                        String emailString = "Dear Sir/Mam,\nI wish to enroll in Financial Freedon Course and " +
                                "I have done my payment. Please add me into the Telegram Group of Financial Freedom Course by Mentor Sir. This is my registered Email ID and Phone number in EduApp App\nEmail ID - "
                                + MyApp.getApplication().readUser().getEmail() + "\nOrder Id - " + myOrderId + "\nPhone No - "
                                + MyApp.getApplication().readUser().getPhone_no().replace("-", "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailString);
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } catch (ActivityNotFoundException exception) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The course is not owned yet, so this button opens the subscribe sheet and
                // records it so back and a later purchase can collapse it.
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }

        } else if (view.getId() == R.id.btn_reveal_price) {
            if (!MyApp.getStatus("stock_buy")) {
                // The features sheet is collapsed first so that only the subscribe sheet stays
                // expanded.
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (view.getId() == R.id.txt_what_i_get) {
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (view.getId() == R.id.btn_subscribe_it) {
            // Starts the purchase, which goes ahead only after the phone check and the GST
            // confirmation.
            startPaymentNow();
        } else if (view.getId() == R.id.about_course) {
            // Each about button passes its own code, 1 to 4, together with the same course key.
            MyApp.getApplication().openAboutDetails(1, this, "stock_market");
        } else if (view.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "stock_market");
        } else if (view.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "stock_market");
        } else if (view.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "stock_market");
        } else if (view.getId() == R.id.course_content) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_till_21_may_2_page);
            ImageButton btn_close = dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (view.getId() == R.id.btn_open_demet) {
            // Opens a dialog whose two referral buttons open account pages in a browser and then
            // close the dialog.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_open_demat);
            ImageButton btn_close = dialog.findViewById(R.id.btn_close);
            ImageButton btn_zerodha = dialog.findViewById(R.id.btn_zerodha);
            ImageButton btn_upstox = dialog.findViewById(R.id.btn_upstox);
            btn_upstox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://upstox.com/open-account/?f=REFERRAL_CODE"));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
            btn_zerodha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://zerodha.com/open-account?c=REFERRAL_CODE"));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Checks the phone number the same way checkoutOption does and shows the GST confirmation. On
     * Proceed it posts request 4 with the amount to create the server order, and the reply
     * continues in onJsonObjectResponseReceived.
     */
    private void startPaymentNow() {
        try {
            String phoneNumber = MyApp.getApplication().readUser().getPhone_no();
            if (phoneNumber.length() > 10) {
                phoneNumber = phoneNumber.replace("-", "");
            }
            if (phoneNumber.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", StockMarketCourseActivity.this);
            } else {
                new AlertDialog.Builder(this).setTitle("Attention!")
                        .setMessage("The final price will include 18%  GST which is taken by Government of India.\nHence the final price you have pay is  \u20b92229")
                        .setIcon(R.mipmap.ic_launcher_new_foreground)
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RequestParams params = new RequestParams();
                                params.put("amount", amount);
                                postCallAuth(StockMarketCourseActivity.this,
                                        "https://academy.example/app/public/api/S1/createnewpaymentorder", params, "Please wait...", 4);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
            }

        } catch (Exception e) {
            String exceptionString = e.getMessage();
            // An exception whose message contains "Phone" is shown as the invalid-phone prompt;
            // any other is shown with its own message.
            if (exceptionString.contains("Phone")) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", StockMarketCourseActivity.this);
            } else {
                MyApp.popMessage("Error!", exceptionString, StockMarketCourseActivity.this);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(String error) {
        // Failures of any request type end up here and are shown as a dialog.
        MyApp.popMessage("Error!", error, StockMarketCourseActivity.this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestType) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestType) {
        if (requestType == 1) {
            try {
                // optJSONObject returns null for a missing key. If the first CDN is missing,
                // optString throws a NullPointerException, which falls through to the second CDN.
                JSONObject cdns = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");
                try {
                    String urlVideo = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    startActivity(new Intent(StockMarketCourseActivity.this, ExoPlayerActivity.class).putExtra("url", urlVideo));
                } catch (Exception e) {
                    String urlVideo = cdns.optJSONObject("fastly_skyfire").optString("url");
                    startActivity(new Intent(StockMarketCourseActivity.this, ExoPlayerActivity.class).putExtra("url", urlVideo));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", StockMarketCourseActivity.this);
                e.printStackTrace();
            }
        } else if (requestType == 4) {
            try {
                // The order id and amount are read from the data object; the amount is read as an
                // int and turned back into a string, so a reply amount of 222900 is passed on as
                // "222900".
                String options = response.optJSONObject("data").optString("id");
                String amount1 = "" + response.optJSONObject("data").optInt("amount");
                String razorpay_key = response.optString("key");
                response.optString("secret");
                checkoutOption(options, amount1, razorpay_key);
            } catch (Exception e) {
                MyApp.showMassage(this, "Try again");
                finish();
            }
        } else if (requestType == 100) {
            // Only a true status on the recorded transaction moves on to the subscribe call, which
            // sends the payment id saved by onPaymentSuccess.
            boolean status = response.optBoolean("status");
            if (status) {
                RequestParams params = new RequestParams();
                params.put("stock_market_txn_id", trxn_id);
                postCallAuth(this, "https://academy.example/app/public/api/S1/subscribe-stock",
                        params, "Please wait...", 2);
            }
        } else if (requestType == 44) {
            boolean status = response.optBoolean("status");
            if (status) {
                // The whole reply is parsed with Gson into AboutButtons, and its data is stored on
                // the application.
                AboutButtons aboutButtons = new Gson().fromJson(response.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());
            }
        } else {
            boolean status = response.optBoolean("status");
            if (status) {
                // The reply is parsed as a User, and a stock_market value of 1 marks the course
                // bought. That refreshes the video list, collapses any open sheet and switches the
                // buttons to the subscribed state.
                User user = new Gson().fromJson(response.toString(), User.class);
                if (user.getData().getStock_market() == 1) {
                    MyApp.setStatus("stock_buy", true);
                    adapter.notifyDataSetChanged();
                    if (isExpanded) {
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    if (MyApp.getStatus("stock_buy")) {
                        Button buttonReveal = findViewById(R.id.btn_reveal_price);
                        View buttonSubscribe = findViewById(R.id.btn_subscribe_it);
                        buttonReveal.setText("Already subscribed");
                        buttonSubscribe.setVisibility(View.INVISIBLE);
                        TextView btn_subscribe_now = findViewById(R.id.btn_subscribe_now);
                        btn_subscribe_now.setText("Email For Telegram Group");
                    }
                    // The shared count is decremented from this device's copy, so 57 is written as
                    // 56; at zero or below nothing is written.
                    if (remainingSubscription > 0) {
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference myRef = database.getReference("stock_remain");
                        myRef.setValue(remainingSubscription - 1);
                    }
                }
            }
        }
    }

    @Override
    public void onTimeOutRetry(int requestType) {

    }

    @Override
    public void onPaymentSuccess(String txn_id) {
        trxn_id = txn_id;
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("transaction_id", trxn_id);
        params.put("plan_name", "Financial Freedom Subscription");
        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));
        params.put("plan_duration", "Lifetime");
        params.put("status", "Success");
        postCallAuth(this, "https://academy.example/app/public/api/S1/make-transaction", params, "", 100);
        setupBatchNumberFirestore();
    }

    @Override
    public void onPaymentError(int i, String s) {
        MyApp.popMessageFinish("Error!", s + "\nPayment failed, please try again later, if amount has been deducted from your account, it will be credited in source account within 7 days.\nThank you.", StockMarketCourseActivity.this);
        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("plan_name", "Financial Freedom Subscription");
        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));
        params.put("transaction_id", s);
        params.put("plan_duration", "Lifetime");
        params.put("status", "Failed " + i);
        postCallAuth(this, "https://academy.example/app/public/api/S1/make-transaction", params, "", 101);
        setupBatchNumberFirestore();
    }
}

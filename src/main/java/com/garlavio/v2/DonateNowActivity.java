/*
 * Takes a donation amount, asks the server to create a payment order, opens Razorpay Checkout for
 * that order, and reports a successful payment back to the server. A click on the save control
 * converts the rupee amount into subunits and calls startPaymentNow. Its reply (action code 4)
 * carries the order id, amount and key that checkoutOption passes to Checkout, and the payment
 * result then arrives at onPaymentSuccess or onPaymentError. Both request paths first check the
 * stored user's phone number.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.application.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonateNowActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {
    private String firstname;
    private String email;
    /**
     * Amount in currency subunits as a digit string. It is set from the entered rupees before each
     * order request and divided by 100 again when the payment succeeds.
     */
    private String amount = "5000";
    private EditText edt_amount;
    private Checkout checkout;

    /**
     * Rechecks the phone number, then opens Checkout with the server's order id, amount and key
     * and the user's prefilled name, email and phone; any exception is only logged.
     */
    private void checkoutOption(String myOrderId, String myAmount, String myKey) {

        // Kept for onPaymentSuccess, which reports this order id alongside the transaction id.
        this.myOrderId = myOrderId;
        try {
            String phone_number = MyApp.getApplication().readUser().getPhone_no();
            // Dashes are removed only from numbers longer than 10 characters; for example, a
            // 12-character value with two dashes becomes 10 characters and passes the check below.
            if (phone_number.length() > 10) {
                phone_number = phone_number.replace("-", "");
            }
            if (phone_number.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", DonateNowActivity.this);
            } else {

                JSONObject options = new JSONObject();

                options.put("name", "Learning Hub");
                options.put("description", "Donation");
                options.put("order_id", myOrderId);
                options.put("theme.color", "#0B78D0");

                options.put("currency", "INR");
                // myAmount comes from the server's order reply, not from the amount field.
                options.put("amount", myAmount);//pass amount in currency subunits

                options.put("prefill.email", email);
                options.put("prefill.name", firstname);
                options.put("prefill.contact", phone_number);
                checkout.setKeyID(myKey);
                checkout.open(this, options);

            }
        } catch (Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    private void setupViews() {
        edt_amount = findViewById(R.id.edt_amount);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_save);

    }

    /**
     * Order id of the checkout opened last; it stays empty until checkoutOption runs.
     */
    String myOrderId = "";

    private void startPaymentNow() {
        try {
            String phone_number = MyApp.getApplication().readUser().getPhone_no();
            if (phone_number.length() > 10) {
                phone_number = phone_number.replace("-", "");
            }


            // Same phone check as in checkoutOption, so an invalid number is caught before any
            // order is created.
            if (phone_number.length() < 10) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", DonateNowActivity.this);
            } else {

                RequestParams params = new RequestParams();
                params.put("amount", amount);


                String url = "https://learninghub.example/public/api/S1/createnewpaymentorder";

                // Action code 4 routes the reply to onJsonObjectResponseReceived, which opens the
                // checkout.
                postCallAuth(DonateNowActivity.this, url, params, "Please wait...", 4);
            }
        } catch (Exception e) {
            // An exception whose message mentions "Phone" is shown as the phone-number alert;
            // other messages are shown as they are.
            String error_msg = e.getMessage();
            if (error_msg.contains("Phone")) {
                MyApp.popMessage("Alert!", "Your phone number is not valid.\nPlease update your phone number from profile page.", DonateNowActivity.this);
            } else {
                MyApp.popMessage("Error!", error_msg, DonateNowActivity.this);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_save) {
            try {
                // A non-numeric entry makes parseInt throw, and the catch below reports it as an
                // invalid amount.
                int amt = Integer.parseInt(edt_amount.getText().toString());
                if (amt < 50) {
                    MyApp.popMessage(getString(R.string.alert), "You cannot donate amount less then Rupees 50.\nThank You!", DonateNowActivity.this);
                } else {
                    // Appending "00" turns rupees into subunits as text; for example, 250 becomes
                    // "25000". The check above keeps the value at 50 or more, so the smallest
                    // result is "5000".
                    amount = amt + "" + "00";
                    startPaymentNow();
                }
            } catch (Exception e) {
                MyApp.popMessage(getString(R.string.alert), "Enter a valid amount.", DonateNowActivity.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_now);
        setResponseListener(this);
        setupViews();
        // Checkout is created here and reused by every checkoutOption call; preload readies it
        // before the first payment.
        checkout = new Checkout();
        Checkout.preload(getApplicationContext());
        checkout.setImage(R.drawable.app_icon);
        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(DonateNowActivity.this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void onErrorReceived(String errorMessage) {

    }

    @Override
    public void onTimeOutRetry(int attemptNumber) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jobjResponse, int actionCode) {

        if (actionCode == 4) {
            JSONObject object = jobjResponse.optJSONObject("data");
            String orderId = object.optString("id");
            // This local amount shadows the field, so the field keeps the value sent with the
            // order request.
            String amount = "" + object.optInt("amount");
            String key = jobjResponse.optString("key");
            jobjResponse.optString("secret");
            checkoutOption(orderId, amount, key);


        }

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jArrResponse, int actionCode) {

    }

    @Override
    public void onPaymentSuccess(String transaction_id) {

        RequestParams params = new RequestParams();
        params.put("order_id", myOrderId);
        params.put("transaction_id", transaction_id);
        params.put("plan_name", "Donation");
        // Converts the subunit string back to rupees; for example, "25000" gives 250.
        params.put("plan_price", "" + (Integer.parseInt(amount) / 100));
        params.put("plan_duration", "Lifetime");
        params.put("status", "Success");
        // The thank-you message appears right after this request is queued, without waiting for
        // its reply, which uses action code 100.
        postCallAuth(DonateNowActivity.this, "https://learninghub.example/public/api/S1/make-transaction", params, "", 100);

        MyApp.popMessageFinish("Thank You!", "Thank you for your generous donation. It will be definitely used for a good cause.", DonateNowActivity.this);
    }

    @Override
    public void onPaymentError(int i, String s) {
        MyApp.popMessageFinish("Error!", s + "\nPayment failed, please try again.\nThank you.", DonateNowActivity.this);
    }
}

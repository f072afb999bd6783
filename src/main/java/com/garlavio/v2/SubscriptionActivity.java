/*
 * Sells a subscription through Razorpay Checkout in a chain of authorized requests tied together
 * by request codes. Proceed asks the server to create a payment order (code 4), and checkoutOption
 * opens Checkout with the order id, amount and key from that reply. On payment success the
 * transaction is recorded (code 1); a positive reply sends the subscribe call (code 2) and sets
 * isSubscribed, and the code 2 reply shows the result. On payment error the transaction is
 * recorded under code 101 and a dialog closes the screen.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.application.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    /**
     * The amount is in the smallest currency unit; plan_price divides it by 100, so 98900 is sent
     * as 989.
     */
    private String amount = "98900";
    private String email;
    private String firstname;
    private Checkout checkout;

    private String myOrderId = "",trxn_id="Fraud_id";

    /**
     * Needs checkout to have been created in onCreate. Any exception while building the options or
     * opening Checkout is only logged, so the user sees nothing.
     */
    private void checkoutOption(String orderId,String amount,String key) {
        try {
            String phoneNo = MyApp.getApplication().readUser().getPhone_no();
            // Dashes are removed only from numbers longer than 10 characters. For example,
            // 98765-43210 (11 characters) becomes 9876543210 and passes, while a 9-digit number is
            // refused with an alert.
            if(phoneNo.length()>10) {
                phoneNo = phoneNo.replace("-", "");
            }
            if(phoneNo.length()<10) {
                MyApp.popMessage("Alert!","Your phone number is not valid.\nPlease update your phone number from profile page.",this);
                return;
            }

            /**
             * Pass your payment options to the Razorpay Checkout as a JSONObject
             */
            JSONObject options = new JSONObject();

            options.put("name", "Learning Portal");
            options.put("description", "Buying Lifetime Subscription");
            options.put("order_id", orderId);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            options.put("amount", amount);

            /**
             * Pre-fill the customer's details.
             */
            options.put("prefill.email", email);
            options.put("prefill.name",firstname);
            options.put("prefill.contact", phoneNo);

            // The key id comes from the order reply rather than from this class.
            checkout.setKeyID(key);

            checkout.open(this, options);
        } catch(Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_proceed);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.btn_proceed) {

            // A stored subscription flag stops a second purchase before any request is sent.
            if(MyApp.getStatus("isSubscribed")){
                MyApp.popMessage("Already Subscribed!","Congratulations, You are already a subscribed user, you do not need of subscribe again.",this);
                return;
            }

            final String SERVER_URL = "https://api.learning-portal.example/garlavio/public/api/S1/";

            // Create the payment order on the server first
            String url = SERVER_URL + "createnewpaymentorder";
            RequestParams params = new RequestParams();
            params.put("amount",amount);
            postCallAuth(this, url, params, "Please wait...", 4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        firstname = MyApp.getApplication().readUser().getName();
        email = MyApp.getApplication().readUser().getEmail();


        setResponseListener(this);
        setupViews();


        checkout = new Checkout();
        Checkout.preload(getApplicationContext());

        checkout.setImage(R.drawable.app_icon);
    }

    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error", message, this);
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject json, int responseCode) {
        if(responseCode==1){
            // This is the reply to the transaction record sent from onPaymentSuccess.
            if(json.optBoolean("status")) {


                String url = "https://api.learning-portal.example/garlavio/public/api/S1/subscribe-user";
                RequestParams params = new RequestParams();
                params.put("order_id",myOrderId);
                params.put("transaction_id",trxn_id);
                params.put("status","success");


                postCallAuth(this, url, params, "Please wait...", 2);
                // The order id and the flag are stored as soon as the subscribe request is sent,
                // before its reply arrives.
                MyApp.setSharedPrefString("order_id",myOrderId);
                MyApp.setStatus("isSubscribed",true);
            }

        }else if(responseCode==2) {
            if(json.optBoolean("status")) {
                MyApp.popMessageFinish("Payment Done", "Your subscription has been done successfully. It is usually active instantly. Sometimes, it may take upto a maximum of 24 hours but such cases are just 1%. You can check status of your subscription on your profile page section.\nThank You and Happy Learning.", this);
                MyApp.setStatus("isSubscribed",true);

            }else{
                // Once the flag is set, a failed reply is ignored and the flag is kept.
                if(MyApp.getStatus("isSubscribed"))
                    return;
                //failed
                MyApp.setStatus("isSubscribed",false);
                MyApp.popMessage("Payment Failed","Your Subscription has been Failed, please try again.",this);
            }

        }else if(responseCode==4){

            try {
                // optJSONObject returns null when data is missing, which throws here; the catch
                // below then closes the screen with a toast.
                myOrderId = json.optJSONObject("data").optString("id");
                // This local amount, taken from the order reply, shadows the field, so Checkout
                // receives the server's amount while plan_price later uses the field.
                String amount = json.optJSONObject("data").optInt("amount")+"";
                String keyId = json.optString("key");

                String keySecret = json.optString("secret");

                checkoutOption(myOrderId,amount,keyId);
            }catch (Exception e){
                MyApp.showMassage(this,"Error occurred");
                finish();
            }
        }

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray json, int responseCode) {

    }

    @Override
    public void onTimeOutRetry(int responseCode) {

    }

    @Override
    public void onPaymentError(int i, String s) {

        // On error, the description string from Checkout is stored as the transaction id sent to
        // the server.
        trxn_id = s;

        String url = "https://api.learning-portal.example/garlavio/public/api/S1/make-transaction";
        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("transaction_id",trxn_id);
        params.put("plan_name","1-Year Subscription");
        params.put("plan_price",Integer.parseInt(amount)/100+"");
        params.put("plan_duration","12 months");

        // The reply to code 101 falls through every branch of onJsonObjectResponseReceived; the
        // dialog below closes the screen when it is dismissed.
        postCallAuth(this, url, params, "Please wait...", 101);

        MyApp.popMessageFinish("Error!",s+ "\nPayment failed, please try again later, if amount has been deducted " +
                "from your account, it will be credited in source account within 7 days.\nThank you.",this);

    }

    @Override
    public void onPaymentSuccess(String tranxId) {

        trxn_id = tranxId;

        String url = "https://api.learning-portal.example/garlavio/public/api/S1/make-transaction";
        RequestParams params = new RequestParams();
        params.put("order_id",myOrderId);
        params.put("transaction_id",trxn_id);
        params.put("plan_name","1-Year Subscription");
        params.put("plan_price",Integer.parseInt(amount)/100+"");
        params.put("plan_duration","12 months");

        // Code 1 leads to the subscribe step in onJsonObjectResponseReceived.
        postCallAuth(this, url, params, "Please wait...", 1);
    }
}

/*
 * Shows one study plan's details and revision schedule, and lets the user mark the revision that
 * is due as done. onCreate takes the current plan from SingleInstance, and setupViews parses its
 * start and end timestamps and walks the dash-separated revision_type to list each revision date.
 * Tapping btn_done rebuilds the revision_status JSON, marking the first due entry not yet
 * finished, and updatePlan posts it together with the plan's other fields. A JSON object response
 * whose status flag is true is read as an order and opens the Razorpay Checkout with the returned
 * order id, amount and key.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.MyPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesDetailsActivity extends CustomActivity implements CustomActivity.ResponseCallback, PaymentResultListener {

    private TextView txt_title, txt_revisions;
    private Button btn_done;
    private Checkout checkout;
    /**
     * The plan on screen. It is set in onCreate before setupViews, read by onClick and updatePlan,
     * and its revision status is changed in place by onClick.
     */
    private MyPlan.Data data;

    /**
     * Builds the Checkout options from the order id, amount and key taken from the server
     * response, then opens the payment screen over this activity; any failure while building or
     * opening is only logged.
     */
    private void checkoutOption(String order_id, String amount, String key) {
        final String TAG = "TAG";
        try {
            JSONObject options = new JSONObject();
            options.put("name", "ISA");
            options.put("description", "Reference No. #123456");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", order_id);
            options.put("theme.color", "#0B78D0");
            options.put("currency", "INR");
            // The amount arrives as the decimal text of the integer read from the response.
            options.put("amount", amount);
            options.put("prefill.email", "student@mail.example");
            options.put("prefill.contact", "9000000000");

            // The key must be set before open so the payment screen uses the key returned with
            // this order.
            checkout.setKeyID(key);
            checkout.open(MyNotesDetailsActivity.this, options);
        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Binds the views, registers the back and done clicks, and renders the title and schedule;
     * data must already be non-null here.
     */
    private void setupViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_revisions = findViewById(R.id.txt_revisions);
        btn_done = findViewById(R.id.btn_done);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_done);
        txt_title.setText(data.getSub_topic_name() + " (" + data.getTopic().getTopic() + ")");

        String startDateStr = data.getStart_date_time();
        String endDateStr = data.getEnd_date_time();

        Date startDate = null;

        // Every section is appended to this one string, which is set on txt_revisions after the
        // try, so a parse failure still shows whatever was built before it.
        String result = "\n";

        try {
            // Both timestamps must match yyyy-MM-dd HH:mm:ss; if either fails, ParseException
            // skips the rest of the schedule.
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(startDateStr);
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endDateStr);
            // The user's saved dateFormat preference wins, and an empty preference falls back to
            // dd/MM/yyyy.
            result += "Start Date : " + MyApp.getDateByMilli(startDate.getTime(), !MyApp.getSharedPrefString("dateFormat").isEmpty() ? MyApp.getSharedPrefString("dateFormat") : "dd/MM/yyyy");
            result += "\nEnd Date : " + MyApp.getDateByMilli(endDate.getTime(), !MyApp.getSharedPrefString("dateFormat").isEmpty() ? MyApp.getSharedPrefString("dateFormat") : "dd/MM/yyyy");
            result += "\nStrategy Type : " + data.getStrategy_type() + "\n";
            // Revision dates are counted from the end date, not the start date.
            long milli = endDate.getTime();

            Calendar calendar = Calendar.getInstance();

            // revision_type is either "no" or a dash-separated list of day counts such as "1-3-7".
            String[] revisionDays = data.getRevision_type().split("-");
            // With "no" the text is set here and again after the try, with the same value.
            if (data.getRevision_type().equals("no")) {
                result += "\nNo revision required\n";
                txt_revisions.setText(result);
            } else {
                // each revision day count is added on top of the previous revision date
                for (int i = 0; i < revisionDays.length; i++) {
                    // Each day count becomes milliseconds (86,400,000 per day) and is added to the
                    // running total, so an end date of 10 Jan with "1-3-7" gives 11 Jan, 14 Jan
                    // and 21 Jan.
                    milli = milli + Long.parseLong(revisionDays[i]) * 24 * 60 * 60 * 1000;
                    calendar.setTimeInMillis(milli);
                    Calendar today = Calendar.getInstance();
                    // Compares only year, month and day, so the time of day of the revision date
                    // is ignored.
                    if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                            && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                        result += "" + MyApp.getDateByMilli(milli, !MyApp.getSharedPrefString("dateFormat").isEmpty() ? MyApp.getSharedPrefString("dateFormat") : "dd/MM/yyyy") + "\n";
                    } else {
                        result += "" + MyApp.getDateByMilli(milli, !MyApp.getSharedPrefString("dateFormat").isEmpty() ? MyApp.getSharedPrefString("dateFormat") : "dd/MM/yyyy") + "\n";
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        txt_revisions.setText(result);

        // The done button stays hidden unless the plan is flagged showMarkComplete.
        if (!data.isShowMarkComplete())
            btn_done.setVisibility(View.GONE);
        else {
            if ((System.currentTimeMillis() < Calendar.getInstance().getTimeInMillis()))
                btn_done.setVisibility(View.GONE);
            else
                btn_done.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v == btn_done) {

            long endDate_milli = 0, revision_milli = 0;
            // Split the same way as in setupViews, so index i of revisionDays lines up with index
            // i of the status value list.
            String[] revisionDays = data.getRevision_type().split("-");

            String endDate_milli_str = data.getEnd_date_time();
            try {
                Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(endDate_milli_str);
                endDate_milli = endDate.getTime();
                revision_milli = endDate_milli - new Date().getTime();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(revision_milli);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);

                JSONObject json = new JSONObject();
                try {
                    // If the before-start step is already Completed, the loop below looks for
                    // revisions whose date has come; otherwise the stored status is sent as is,
                    // with beforeStart set to Completed.
                    if (data.getRevision_status().getBeforeStart().equals("Completed")) {

                        boolean indexselected = false;
                        long currentDateInMillis = 0;
                        // Walks the same running dates as setupViews; each date at or before now
                        // rewrites the summary status, and only the first such entry not yet
                        // Completed gets marked.
                        for (int i = 0; i < revisionDays.length; i++) {
                            endDate_milli = endDate_milli + Long.parseLong(revisionDays[i]) * 24 * 60 * 60 * 1000;
                            cal.setTimeInMillis(endDate_milli);
                            currentDateInMillis = cal.getTimeInMillis();
                            if (!(currentDateInMillis <= Calendar.getInstance().getTimeInMillis())) {
                                Log.d("beforeStart", "mark complete button for not revision");
                            } else {
                                int index = revisionDays.length - 1;
                                int num = i + 1;
                                int total = revisionDays.length;
                                // With six or more revisions the shown count is halved after the
                                // first, so the 4th due revision of 6 gives "2 Completed" and the
                                // 3rd gives "1 Completed".
                                if (total >= 6) {
                                    if (num > 1)
                                        num = num / 2;
                                }

                                // Rewritten on every due pass, so the last due revision decides
                                // the count.
                                data.getRevision_status().setStatus(num + " Completed");

                                // Reads entry i of the status value list, so the list must hold at
                                // least as many entries as revisionDays.
                                String status = data.getRevision_status().getValue().get(i).getStatus();
                                if (!indexselected && !status.equals("Completed")) {
                                    if (total >= 6) {
                                        // Reaching the last revision marks the whole revision
                                        // status Completed as well as the entry.
                                        if (i == index) {
                                            data.getRevision_status().setStatus("Completed");
                                            if (i % 2 == 0)
                                                data.getRevision_status().getValue().get(i).setStatus("Completed");
                                            else {
                                                data.getRevision_status().getValue().get(i).setStatus("Completed");
                                                data.getRevision_status().getValue().get(i + 1).setStatus("Completed");
                                            }
                                        } else
                                            data.getRevision_status().getValue().get(i).setStatus("Completed");
                                    } else {
                                        if (i == index) {
                                            data.getRevision_status().setStatus("Completed");
                                            data.getRevision_status().getValue().get(i).setStatus("Completed");
                                        } else
                                            data.getRevision_status().getValue().get(i).setStatus("Completed");
                                    }
                                    // Set once an entry is marked, so later due dates in the same
                                    // pass leave their entries alone.
                                    indexselected = true;
                                }
                            }
                        }

                        try {
                            // The payload holds status, beforeStart, note and a value array of
                            // milli and status pairs.
                            json.put("status", data.getRevision_status().getStatus());
                            json.put("beforeStart", "Completed");
                            try {
                                // Any exception while reading the note sends an empty string
                                // instead.
                                json.put("note", data.getRevision_status().getNote());
                            } catch (Exception e) {
                                json.put("note", "");
                            }

                            JSONArray jsonArray = new JSONArray();
                            List<MyPlan.StatusValue> list = data.getRevision_status().getValue();

                            for (int i = 0; i < list.size(); i++) {
                                JSONObject j = new JSONObject();
                                j.put("milli", list.get(i).getMilli());
                                j.put("status", list.get(i).getStatus());
                                jsonArray.put(j);
                            }

                            json.put("value", jsonArray);

                            // Serializes the in-memory list changed above, so those marks are what
                            // the server receives.
                            updatePlan(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Not started yet: status and values go as stored, and only beforeStart is
                        // set to Completed in the payload.
                        json.put("status", data.getRevision_status().getStatus());
                        json.put("beforeStart", "Completed");
                        try {
                            json.put("note", data.getRevision_status().getNote());
                        } catch (Exception e) {
                            json.put("note", "");
                        }

                        JSONArray jsonArray = new JSONArray();
                        List<MyPlan.StatusValue> list = data.getRevision_status().getValue();

                        for (int i = 0; i < list.size(); i++) {
                            JSONObject j = new JSONObject();
                            j.put("milli", list.get(i).getMilli());
                            j.put("status", list.get(i).getStatus());
                            jsonArray.put(j);
                        }

                        json.put("value", jsonArray);

                        updatePlan(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the response listener is set before any request, and data is loaded
        // before setupViews, which reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_details);
        setResponseListener(this);
        data = SingleInstance.getInstance().getCurrentPlan();
        setupViews();

        checkout = new Checkout();

        // Preloads the payment library so a later checkoutOption call opens faster.
        Checkout.preload(getApplicationContext());

        // Set your logo here
        checkout.setImage(R.drawable.app_icon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the user data the payment library keeps once this screen goes away.
        Checkout.clearUserData(this);
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject resultJsonObj, int from) {
        // Only responses with status true are handled; data.id and data.amount become the order id
        // and amount, and key becomes the checkout key.
        if (resultJsonObj.optBoolean("status")) {
            String order_id = resultJsonObj.optJSONObject("data").optString("id");
            // optInt gives 0 when amount is missing, so the amount text is then "0".
            String amount = resultJsonObj.optJSONObject("data").optInt("amount") + "";
            String key = resultJsonObj.optString("key");
            resultJsonObj.optString("secret");

            checkoutOption(order_id, amount, key);
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray resultJsonArray, int from) {

    }

    @Override
    public void onErrorReceived(String errorMsg) {

    }

    @Override
    public void onTimeOutRetry(int requestId) {

    }

    @Override
    public void onPaymentSuccess(String s) {
        // Payment results are only logged; nothing on screen changes.
        Log.e("payment success", s);
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("payment error", s);
    }

    /**
     * Sends every plan field from data as stored except revision_status, which is the JSON built
     * in onClick.
     */
    public void updatePlan(JSONObject jsonObject) {
        RequestParams params = new RequestParams();
        params.put("plan_id", data.getId());
        params.put("topic_id", data.getTopic_id());
        params.put("sub_topic_name", data.getSub_topic_name());
        params.put("strategy_type", data.getStrategy_type());
        params.put("revision_type", data.getRevision_type());
        params.put("revision_status", jsonObject);
        params.put("start_date_time", data.getStart_date_time());
        params.put("end_date_time", data.getEnd_date_time());

        // Hidden before posting so the button cannot be tapped again while the update is in
        // flight.
        btn_done.setVisibility(View.GONE);

        postCallAuth(MyNotesDetailsActivity.this, "https://backend.example/public/api/S1/update-plan", params, "Updating...", 2);
    }
}

/*
 * Shows the stock-market batch list from locally stored data and keeps a seat-count label in step
 * with two realtime database values. onCreate reads the "batchNumber" extra and builds the list.
 * It then either forwards to StockMarketCourseActivity when the "stock_buy" status is set, or
 * starts the database listeners and a course-details request with code 44. The listeners write the
 * public remainingSeatText and remainingSubscription fields, and the remaining-count listener
 * redraws the list each time. Clicks close the screen, open the four about screens or compose a
 * pre-booking email.
 */
package com.garlavio.v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.BatchesAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.BatchesWrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchesStockActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private RecyclerView rv_list;
    private BatchesAdapter adapter;
    /**
     * Taken from the launching intent; it is only logged and passed on to
     * StockMarketCourseActivity.
     */
    private String batchNumber;
    private BottomSheetBehavior behavior_subscribe, behavior_bottom_sheet_about_course;
    public BottomSheetBehavior behavior_what_i_get;
    private BottomSheetBehavior common;
    private DatabaseReference myRef, myRefT;
    private ValueEventListener remainListener, totalListener;
    private boolean isExpanded = false;

    @Override
    public void onBackPressed() {
        // An open sheet is collapsed first; back leaves only once it is collapsed
        if (isExpanded) {
            // If the sheet is already collapsed, back proceeds as normal, and setState below still
            // runs on the collapsed sheet.
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty until the first database callback arrives.
     */
    public String remainingSeatText = "";
    /**
     * Starts at 3000, so if the stock_total callback fires before stock_remain, the label is built
     * with 3000 as the remaining count.
     */
    public int remainingSubscription = 3000;

    /**
     * Both listeners stay registered until the screen is destroyed and fire once with the current
     * value and again on every change. Both also overwrite remainingSeatText, so the label shows
     * whichever callback ran last. Example: remain 120, then total 3500 gives
     * "Remaining Seats (120/3000)" and then "Remaining Seats (120/3500)".
     */
    private void getFromFireBase() {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            myRef = database.getReference("stock_remain");

            remainListener = myRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    long value = dataSnapshot.getValue(Long.class);
                    try {
                        // The long is narrowed to int for later use by the stock_total listener.
                        remainingSubscription = (int) value;
                        // A zero or negative count is shown as 0 against a fixed 3000. For
                        // example, -5 gives "Remaining Seats (0/3000)".
                        if (value <= 0) {
                            remainingSeatText = "Remaining Seats (0/3000)";
                        } else {
                            remainingSeatText = "Remaining Seats (" + value + "/3000)";
                        }
                    } catch (Exception e) {
                    }
                    // Only this listener refreshes the list. The stock_total listener changes the
                    // text without notifying the adapter.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Log.d("myRef", "Value is: " + value);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.w("myRef", "Failed to read value.", error.toException());
                }
            });


            myRefT = database.getReference("stock_total");


            totalListener = myRefT.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    long value = dataSnapshot.getValue(Long.class);
                    try {
                        // Uses the last remaining count seen. With remaining 0 and total 3000, the
                        // label is cleared to "", where the other listener would have written
                        // "(0/3000)".
                        remainingSeatText = "Remaining Seats (" + remainingSubscription + "/" + value + ")";
                        if (remainingSubscription <= 0) {
                            remainingSeatText = "";
                        }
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

    private void setupViews() {
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        setTouchNClick(R.id.btn_back);

        setTouchNClick(R.id.btn_gmail);


        setTouchNClick(R.id.btn_about_teacher);

        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);
        // The adapter is created only when the stored map has entries, and it uses the list under
        // key "Stock".
        Map<String, List<BatchesWrapper>> myMap = MyApp.getApplication().readBatchesStock();
        if (myMap.size() > 0) {
            adapter = new BatchesAdapter(this, myMap.get("Stock"));
            rv_list.setAdapter(adapter);
        }


        View bottom_sheet_what_i_get = findViewById(R.id.bottom_sheet_what_i_get);
        View bottom_sheet_subscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottom_sheet_about_course = findViewById(R.id.bottom_sheet_about_course);
        View bottom_sheet_about_teacher = findViewById(R.id.bottom_sheet_about_teacher);
        behavior_subscribe = BottomSheetBehavior.from(bottom_sheet_subscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottom_sheet_what_i_get);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottom_sheet_about_course);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batches_stock);
        setResponseListener(this);
        batchNumber = getIntent().getStringExtra("batchNumber");
        setupViews();
        Log.d("stock_batch", batchNumber);
        // finish() does not end onCreate, so after forwarding, the listeners and the request below
        // still start.
        if (MyApp.getStatus("stock_buy")) {
            startActivity(new Intent(this, StockMarketCourseActivity.class).putExtra("batchNumber", batchNumber));
            finish();
        }
        getFromFireBase();
        // Code 44 routes the reply to the matching branch in onJsonObjectResponseReceived.
        postCallAuth(this, "https://learning.example/app/public/api/S1/courses_detail", new RequestParams(), "", 44);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remainListener != null) myRef.removeEventListener(remainListener);
        if (totalListener != null) myRefT.removeEventListener(totalListener);
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.about_course) {
            // Numbers 1 to 4 tie the four info buttons to openAboutDetails, always with the course
            // key "stock_market".
            MyApp.getApplication().openAboutDetails(1, this, "stock_market");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "stock_market");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "stock_market");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "stock_market");
        } else if (v.getId() == R.id.btn_gmail) {
            // Subject and body go through Uri.encode so spaces and newlines survive in the mailto
            // URI. The phone number has its hyphens removed, so "91-98765" becomes "9198765".
            String uriText =
                    "mailto:support@mail.example"
                            + "?cc=" + ""
                            + "&subject=" + Uri.encode("About Pre booking of Stock Market Course")
                            + "&body=" + Uri.encode("Dear Sir,\n" + "I wish to pre enroll for the next batch of Financial Freedom - Complete Foundation of Stock Market  course. Please call me on this number and tell me more about it.\nEmail ID - " + MyApp.getApplication().readUser().getEmail() + "\nPhone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", ""));

            Uri uri = Uri.parse(uriText);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            // With no app to handle ACTION_SENDTO, startActivity throws ActivityNotFoundException.
            // It is caught and only logged.
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Left empty, so a timeout or error on the course-details request shows nothing to the user.
     */
    @Override
    public void onTimeOutRetry(int requestCode) {

    }

    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // Only code 44 is handled. When "status" is true, the whole reply is parsed with Gson into
        // AboutButtons and its data stored. When it is false, the stored buttons stay as they
        // were.
        if (requestCode == 44) {
            if (response.optBoolean("status")) {
                AboutButtons stockData = new Gson().fromJson(response.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(stockData.getData());
            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }
}

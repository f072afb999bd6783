/*
 * Shows a course menu and a ViewPager of quotes read from MyApp. The menu buttons open other
 * course screens or the FAQ screen. onCreate sets the layout and the response listener, and
 * setupViews registers the clicks and finds the pager. Only when readQuotes returns at least one
 * quote does onCreate build a CustomPagerAdapter and jump to a randomly chosen page. The adapter
 * reads the quote list again and inflates one scrollable text page per quote.
 */
package com.garlavio.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.Quotes;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursesListActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private ViewPager viewpager;

    /**
     * The viewpager field is assigned here and must be set before showQuoteNow uses it.
     */
    private void setupViews() {
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_faqs);
        setTouchNClick(R.id.txt_sagar_sir_course);
        setTouchNClick(R.id.txt_himmat_sir_course);
        viewpager = findViewById(R.id.viewpager);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every other button starts a new activity on top of this one, so only the back button
        // finishes this screen.
        if (view.getId() == R.id.btn_back) {
            finish();
        }else if (view.getId() == R.id.txt_himmat_sir_course) {
            startActivity(new Intent(this, VadicMathActivity.class));
        }else if (view.getId() == R.id.txt_sagar_sir_course) {
            startActivity(new Intent(this, SagarSirCoursesListActivity.class));
        }else if (view.getId() == R.id.btn_faqs) {
            startActivity(new Intent(this,CourseFAQActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_listing);


        setResponseListener(this);
        setupViews();


        // The size check stops Random.nextInt from receiving zero, which would throw
        // IllegalArgumentException.
        if(MyApp.getApplication().readQuotes().size()>0){
            showQuoteNow();
        }
    }



    @Override
    public void onErrorReceived(String message) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject json, int responseCode) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray json, int responseCode) {

    }

    @Override
    public void onTimeOutRetry(int responseCode) {

    }

    /**
     * Picks the starting page at random, so with five quotes the pager opens on one of pages 0 to
     * 4.
     */
    private void showQuoteNow(){

        List<Quotes.Data> list = MyApp.getApplication().readQuotes();
        int number = new Random().nextInt(list.size());           //the upper bound is exclusive, so the index stays in range

        // The adapter is set before setCurrentItem so that the pager has pages to move to.
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(this);
        viewpager.setAdapter(mCustomPagerAdapter);
        viewpager.setCurrentItem(number);
    }

    /**
     * Serves one page per quote. The inflated page view is itself the key returned from
     * instantiateItem, so isViewFromObject compares by identity and destroyItem casts the key back
     * to a View.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;


        /**
         * Read when the adapter is constructed; getCount and instantiateItem both use this field.
         */
        List<Quotes.Data> data = MyApp.getApplication().readQuotes();
        LayoutInflater inflater;


        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // each page shows the quote at its own position
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the view is added explicitly below and can later be
            // removed in destroyItem.
            View itemView = inflater.inflate(R.layout.pager_text, collection, false);

            TextView txt_content = itemView.findViewById(R.id.txt_quote);
            txt_content.setText(data.get(position).getQuote());


            // Lets a quote longer than the TextView scroll inside it.
            txt_content.setMovementMethod(new ScrollingMovementMethod());


            collection.addView(itemView);


            return itemView;
        }
    }

}

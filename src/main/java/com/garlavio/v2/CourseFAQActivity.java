/*
 * Shows a fixed list of subscription questions and answers in a vertical RecyclerView. onCreate
 * inflates the layout, registers this activity for the response callbacks and then calls
 * setupViews. setupViews finds the list, gives it a layout manager and fills it with entries built
 * in code and handed to FAQAdapter. The JSON response callbacks are empty, while errors and
 * timeouts are shown in a popup through MyApp.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.FAQAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.FAQ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFAQActivity extends CustomActivity implements CustomActivity.ResponseCallback{

    private RecyclerView rv_list;
    private FAQAdapter adapter;

    /**
     * Entries are added in display order. The single faq variable is reassigned to a new FAQ
     * before each entry, so each list element is a distinct object rather than one instance edited
     * repeatedly.
     */
    private void setupFAQdata() {
        List<FAQ> faqs = new ArrayList<>();

        FAQ faq;

        faq = new FAQ();
        faq.setTitle("I have paid for subscription but its not updated yet");
        faq.setDescription("It usually gets active within a minute. But please note that this is a 3 stage process, i.e., from you to your bank, then our payment gateway and finally to our system. Sometimes, it may take a while to show subscribed due to delay from any of the servers. So, if it doesnt happen immediately, please send us a mail to support@learning-portal.example with the receipt/screenshot of payment. We will do the needful and do not worry :)");
        faqs.add(faq);

        faq = new FAQ();
        faq.setTitle("I want to know what benefits I am going to get when I subscribe?");
        faq.setDescription("The app is originally a complete study management system and there is a fees for subscription of lifetime which is only 989/-. The App is updated further and courses are introduced. As soon as you subscribe to the App with Go Premium option, then you will have lifetime access to Ravi Sir\u2019s courses. However, we will be charging a very nominal charge for processing and convenience for other educators. Remember, educators have families too :) \nExample - For MATHS MASTERY COURSE, there is a subscription fee of 1489 which includes many benefits. ");
        faqs.add(faq);

        faq = new FAQ();
        faq.setTitle("I want to know when Ravi Sir\u2019s courses will launch.");
        faq.setDescription("As soon as they will launch and new videos come up, you will get app notifications and you will be able to see automatically in the app. However, due to critical condition in USA, it takes some time for human review by Google. We will highly appreciate your patience in case of any delay.");
        faqs.add(faq);

        faq = new FAQ();
        faq.setTitle("Do I have to take 989/- subscription also for other courses, such as Maths Mastery course?");
        faq.setDescription("No, you dont have to go for 989/- subscription for Maths Mastery course or any other future course as it is taught by other educators.");
        faqs.add(faq);

        faq = new FAQ();
        faq.setTitle("Are the videos visible for lifetime?");
        faq.setDescription("Yes, the videos will be visible and available for lifetime with no extra/other costs.");
        faqs.add(faq);

        faq = new FAQ();
        // This entry is a notice rather than a question: all of its text is in the title and the
        // description is empty.
        faq.setTitle("PLEASE NOTE THAT THE T&C MAY GET SUBJECTED TO CHANGE IN FUTURE AND THE OFFERS MAY NOT BE AVAILABLE ALWAYS. THOSE WHO WILL SUBSCRIBE WHEN THE OFFERS ARE STILL ACTIVE, THEY WILL ENJOY BENEFITS THROUGHOUT LIFETIME. WE CAN CHANGE/REMOVE THE OFFERS WITHOUT PRIOR NOTICE. KINDLY SEE THIS SECTION FOR ANY UPDATES.");
        faq.setDescription("");
        faqs.add(faq);


       // Must run after rv_list has been found, because the adapter is attached to it here.
       adapter = new FAQAdapter(this,faqs);
        rv_list.setAdapter(adapter);
    }

    private void setupViews() {
        // Finding the view and setting its layout manager must come before setupFAQdata, which
        // calls setAdapter on rv_list.
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        setTouchNClick(R.id.btn_back);

        setupFAQdata();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Registers this activity for the CustomActivity.ResponseCallback methods below before the
        // views are set up.
        setResponseListener(this);
        setupViews();
    }

    @Override
    public void onErrorReceived(String message) {

        // The message passed in is shown with this activity as the popup context.
        MyApp.popMessage("Error",message,this);
    }

    /**
     * Responses are not used on this screen, since its content is built locally in setupFAQdata.
     */
    @Override
    public void onJsonObjectResponseReceived(final JSONObject json, int responseCode) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray json, int responseCode) {

    }

    @Override
    public void onTimeOutRetry(int responseCode) {

        MyApp.popMessage("Error","Connection timed-out, please try again.",this);

    }

    @Override
    public void onClick(View view) {
        // The superclass handler runs first. Only then does the back button close the screen.
        super.onClick(view);
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }
}

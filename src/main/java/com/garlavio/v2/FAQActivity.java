/*
 * Shows a fixed help list of questions and answers, built in code, in a RecyclerView through
 * FAQAdapter, and handles only the back button as a click. The activity also registers itself as
 * the response listener. A reply with request code 13 is read as a video description, and its HLS
 * stream URL is opened in ExoPlayerActivity, with a second CDN as fallback. Request errors and
 * time-outs are shown as popup messages.
 */
package com.garlavio.v2;

import android.content.Intent;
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

public class FAQActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private RecyclerView rv_list;
    private FAQAdapter adapter;

    /**
     * Builds each FAQ entry by hand and adds it in display order. The adapter receives the
     * finished list once, so adding or reordering a question means editing this method.
     */
    private void setupFAQdata(){
        List<FAQ> faqList = new ArrayList<>();
        FAQ data1 = new FAQ();
        data1.setTitle("NOTIFICATIONS/REMINDERS NOT WORKING?");
        data1.setDescription("\nNote: In Android version 8 (Oreo) and later, To make sure reminder to work, " +
                "please Go into App Settings and ON the \"Stick on Status bar\" Option.\n\n" +
                "For Redmi, Please do following settings\n\n" +
                "Go to Settings-->App-->Installed(Manage) apps-->Select ISA\n\n" +
                "1) Enable AutoStart setting\n" +
                "2) Enable all app permissions\n" +
                "3) Allow other permissions i.e. Here enable all options\n" +
                "4) Battery Saver --> No Restrictions\n\n\n" +
                "Note: Please make sure that you don't prevent the alarms from working with a battery saver app, " +
                "a task killer app. These apps always have an option like 'Ignore list' or 'Whitelist'. " +
                "You have to add an app in order to allow the app to work.");
        faqList.add(data1);

        FAQ data2 = new FAQ();
        data2.setTitle("HOW IS IT DIFFERENT FROM OTHER APPS?");
        data2.setDescription("\nIt is quite different from other apps and you won’t find any such app in the play store," +
                " as of now. What users can do with the app is -\n\n" +
                "they can use our assistance technology to plan their subsequent revisions without worrying about forgetting what they studied.\n" +
                "Users can also upload their own revision strategies if they wish to.\n\n" +
                "It tells you the frequency with which you should revise based upon the nature of the subject you are studying. " +
                "More than studying, it's important to revise so that you don’t forget and your hard work doesn’t get wasted" +
                ".\n" +
                "\n" +
                "It also tracks your revision in the tracking chart. In the calendar, it shows, what is to be studied & revised, and when " +
                "reminder is just a feature of the app to help you know when something is to be done");
        faqList.add(data2);

        FAQ data3 = new FAQ();
        data3.setTitle("HOW TO GET NOTIFICATIONS?");
        data3.setDescription("\nKindly ensure the following in order to receive notifications\n\n" +
                "1. Your timer is properly set which can be accessed through settings of the app.\n\n" +
                "2. Your do not disturb do not coincide with the timer of the app\n\n" +
                "3. You have some tasks pending for today which can be checked" +
                "in calendar\n\n" +
                "4. Most importantly, you have the updated version of the app. Kindly add ISA in " +
                "Google Play store for auto update so that you need not worry if new versions roll out. " +
                "If you are still facing trouble, then do let us know through email support@coursehub.example" +
                " . We will contact you within hours and resolve the issue");
        faqList.add(data3);

        FAQ data4 = new FAQ();
        data4.setTitle("HOW DO I MARK MY TASKS AS COMPLETED");
        data4.setDescription("\nTo mark any subtopic as completed, kindly check the calendar, click on the required date " +
                "and then click on the little arrow near the subject bar. Click \"mark as completed\" there.\n" +
                "make sure you have the latest version of the app downloaded from the play store.");
        faqList.add(data4);

        FAQ data5 = new FAQ();
        data5.setTitle("I AM STILL UNSUBSCRIBED");
        data5.setDescription("\nDear user, it's a common issue and happens to 1 in a 100.\n" +
                "This happens during loss of communication between bank to Razorpay payment gateway,\nor\n" +
                "Razorpay payment gateway to the ISA app. there are various reasons for that.\n" +
                "\n" +
                "However, no need to worry, just send a mail to support@coursehub.example and we will resolve " +
                "it within 24 hours. Guaranteed!");
        faqList.add(data5);

        FAQ data6 = new FAQ();
        data6.setTitle("WHAT IS THE PURPOSE OF TELEGRAM GROUP?");
        data6.setDescription("\nThe Telegram group of ISA is a place where you can do communications regarding the exams you are preparing for.\n" +
                "The telegram groups are active only from 8pm to 11pm 6 days a week. The telegram groups are also a place for " +
                "us to tell you more about the ISA app and how to use it effectively.");
        faqList.add(data6);

        FAQ data7 = new FAQ();
        data7.setTitle("I WANT TO KNOW THE FULL WORKING OF THE APP");
        data7.setDescription("\nFor this purpose, kindly see the how to use video made specially for you in animated form to make " +
                "you understand everything in a short time. The link to how to use is in the app drawer (those 3 lines at" +
                " the top left corner of the app)");
        faqList.add(data7);

        FAQ data8 = new FAQ();
        data8.setTitle("\nWHAT IF I LOGIN IN MULTIPLE MOBILES?");
        data8.setDescription("You can remain logged in on any 1 device at a time. If you login into any other device, the " +
                "previous device will be automatically deauthorized.\n" +
                "Please note that mass login attempts will lead to blocking of account permanently");
        faqList.add(data8);



        FAQ data10 = new FAQ();
        data10.setTitle("\nHOW TO SUBSCRIBE TO OTHER EXPERT COURSES?");
        data10.setDescription("All the other courses are charged a nominal processing fee with a lot of content along with practice sessions in telegram groups");
        faqList.add(data10);

        // Needs rv_list to be bound already, which setupViews ensures by calling this method last.
        adapter = new FAQAdapter(this,faqList);
        rv_list.setAdapter(adapter);
    }
/**
 * Binds the list and gives it a vertical LinearLayoutManager before it is filled. The back button
 * is the only view registered for clicks.
 */
private void setupViews(){
    rv_list = findViewById(R.id.rv_list);
    rv_list.setLayoutManager(new LinearLayoutManager(this));
    setTouchNClick(R.id.btn_back);



    setupFAQdata();
}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Registered before any reply can arrive, so responses, errors and time-outs are delivered
        // to this activity.
        setResponseListener(this);
        setupViews();
    }

    @Override
    public void onErrorReceived(String errMessage) {
        MyApp.popMessage("Error",errMessage,this);
    }

    @Override
    public void onTimeOutRetry(int reqCode) {
        // Every time-out shows the same message whatever the request code, and no retry is made
        // here.
        MyApp.popMessage("Error","Connection timed-out, please try again.",this);
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int reqCode) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int reqCode) {
        // Code 13 walks request, files, hls and cdns. A missing level gives null from
        // optJSONObject, so the next call throws and the outer catch handles it.
        if(reqCode==13){
            try{

                String teluguDemoUrl = "";
                JSONObject cdns = jsonObject.optJSONObject("request").optJSONObject("files").
                        optJSONObject("hls").optJSONObject("cdns");

                try {
                    // The second CDN is tried only when this CDN object is missing and the call on
                    // null throws. If the object exists but has no url, an empty url is passed to
                    // the player.
                    teluguDemoUrl = cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    Intent intent = new Intent(this, ExoPlayerActivity.class)
                            .putExtra("url",teluguDemoUrl);
                    startActivity(intent);

                } catch (Exception ex) {
                    teluguDemoUrl = cdns.optJSONObject("fastly_skyfire").optString("url");
                    Intent intent = new Intent(this, ExoPlayerActivity.class)
                            .putExtra("url",teluguDemoUrl);
                    startActivity(intent);
                }

            }catch (Exception e){
                // This is reached when an upper level or both CDN objects are missing; the user
                // then gets a generic failure popup.
                e.printStackTrace();
                MyApp.popMessage("Error!","Request failed, please try again later.",this);
                e.printStackTrace();
            }
        }
    }
}

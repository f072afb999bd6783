/*
 * Shows the user's owned courses as cards and keeps a stored copy of the course videos, grouped by
 * category, in step with the Firebase Realtime Database. onCreate first calls setupViews, which
 * hides each card the user cannot access, based on status flags read through MyApp. It then starts
 * a one-time read of the video node. That read regroups the videos into the list fields. onClick
 * later puts the matching list into the shared SingleInstance holder before it opens a video
 * screen, so a card tapped before the read finishes finds an empty list.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.CategorizedVideo;
import com.garlavio.v2.model.VideoCategories;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCoursesActivity extends CustomActivity {

    /**
     * Set by setupViews when at least one course card stays visible. If it is still false after
     * all checks, the no-subscription alert is shown.
     */
    private boolean isHaveMyCourse=false;
    private Map<String, List<VideoWrapper>> allVideosMap = new HashMap<>();
    /**
     * The per-category lists are filled by getVideosListFromFireBase and read by onClick. Each
     * successful read replaces them with new list objects, so a reference taken earlier keeps the
     * old contents.
     */
    private List<VideoWrapper> neuroList = new ArrayList<>();
    private List<VideoWrapper> careerList = new ArrayList<>();
    private List<VideoWrapper> engList = new ArrayList<>();
    private List<VideoWrapper> calendarMasteryList = new ArrayList<>();
    private List<VideoWrapper> memoryMasteryList = new ArrayList<>();
     private List<VideoWrapper> impressInterViewerList= new ArrayList<>();

    private ImageView img_lock_maths,img_lock_career,img_lock_neuro,img_lock_interview,img_lock_english;
    private ImageView img_lock_memory,img_lock_maths_advance;
    private CardView card_neuro,card_career,card_maths,card_calendar,card_memory,card_english;
    private CardView card_interview,card_matsh_advance;
    private TextView txt_faqs,txt_feedback_videos;



    /**
     * Reads the whole video node once. Without a connection it shows a message and returns before
     * touching Firebase. Both callbacks stop the MyApp spinner, and onCancelled shows the same
     * connection message.
     */
    private void getVideosListFromFireBase() {
        if (!MyApp.isConnectingToInternet(this)) {
            MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos.", this);
            return;
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();
        // addListenerForSingleValueEvent delivers one snapshot and then detaches, so server
        // changes made while the activity is open are not picked up.
        myRef.child("raviKumarVideoNew2").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                MyApp.spinnerStop();
                MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos.", MyCoursesActivity.this);
            }

            @Override
            public void onDataChange(DataSnapshot datasnapshot) {
                MyApp.spinnerStop();
                // GenericTypeIndicator carries the List element type, which Java erases at
                // runtime, so the snapshot can be turned into VideoWrapper objects.
                List<VideoWrapper> list = datasnapshot.getValue(new GenericTypeIndicator<List<VideoWrapper>>() {
                });
                neuroList = new ArrayList<>();
                // The chained assignment makes the local and the field the same list, so adding to
                // interViewerList also fills impressInterViewerList for onClick. The same holds
                // for englishList and engList.
                List<VideoWrapper> interViewerList= impressInterViewerList = new ArrayList<>();
                careerList = new ArrayList<>();
                List<VideoWrapper> englishList = engList = new ArrayList<>();



                // Calendar and memory videos go only into these locals, so they reach the stored
                // map but no field that onClick reads.
                List<VideoWrapper> calendarList = new ArrayList<>();
                List<VideoWrapper> memoryList = new ArrayList<>();
                try {
                    Map<String, List<VideoWrapper>> hashMap = new HashMap<>();
                    int newCount = 0;
                    for (int i = 0; i < list.size(); i++) {
                        // Only id, title, url and about are copied into the new wrapper. The
                        // category is not kept, because the map key carries it from here on.
                        VideoWrapper  wrapper= new VideoWrapper();;
                        wrapper.setId(list.get(i).getId());
                        wrapper.setTitle(list.get(i).getTitle());
                        wrapper.setUrl(list.get(i).getUrl());
                        wrapper.setAbout(list.get(i).getAbout());
                        // Categories are compared against the string form of each VideoCategories
                        // value. A video whose category matches none of the six is dropped and
                        // counts toward neither total.
                        if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.NEUROPLASTICITY)))
                            neuroList.add(wrapper);
                        else if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.CAREER_SKILL)))
                            careerList.add(wrapper);
                        else if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER)))
                            interViewerList.add(wrapper);
                        else if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.ENGLISH)))
                            englishList.add(wrapper);
                        else if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.MEMORY)))
                            memoryList.add(wrapper);
                        else if (list.get(i).getCategory().equals(String.valueOf(VideoCategories.CALENDAR)))
                            calendarList.add(wrapper);
                    }
                    // The map always gets all six keys, and a category with no videos maps to an
                    // empty list.
                    hashMap.put(String.valueOf(VideoCategories.NEUROPLASTICITY), neuroList);
                    hashMap.put(String.valueOf(VideoCategories.CAREER_SKILL), careerList);
                    hashMap.put(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER), interViewerList);
                    hashMap.put(String.valueOf(VideoCategories.ENGLISH), englishList);
                    hashMap.put(String.valueOf(VideoCategories.MEMORY), memoryList);
                    hashMap.put(String.valueOf(VideoCategories.CALENDAR), calendarList);

                    // newCount is the number of videos that matched a category, which can be less
                    // than the size of the server list.
                    Iterator<String> mapKeys = hashMap.keySet().iterator();
                    while (mapKeys.hasNext()) {
                        newCount += hashMap.get(mapKeys.next()).size();
                    }

                    int oldCount = 0;
                    // oldCount is summed the same way over the map the application already has
                    // stored.
                    Map<String, List<VideoWrapper>> map = MyApp.getApplication().readVideoSagarSir();
                    for (String key : map.keySet()) {
                        oldCount += map.get(key).size();
                    }

                    // Only overwrite the stored videos when the server has more of them
                    if (oldCount < newCount) {
                        // Example: 10 stored and 12 matched from the server gives a write. 12 and
                        // 12, or 15 stored and 12 matched, keep the stored copy, so an edit or
                        // removal that does not raise the total is not saved.
                        MyApp.getApplication().writeVideoBySagarSir(hashMap);
                        Log.e("Writing", "new data");
                    }
                } catch (Exception ex) {
                }

               }
        });

    }



    /**
     * Binds the card and lock views, registers the click targets handled in onClick, and hides
     * every card the user has no access to. Cards for memory, calendar and advanced maths are
     * hidden unconditionally. The other cards depend on MyApp status flags.
     */
    private void setupViews(){
        img_lock_maths = findViewById(R.id.img_lock_maths);
        card_calendar=findViewById(R.id.card_calendar);

        img_lock_career=findViewById(R.id.img_lock_career);
        img_lock_neuro=findViewById(R.id.img_lock_neuro);
        img_lock_interview=findViewById(R.id.img_lock_interview);
        img_lock_english=findViewById(R.id.img_lock_english);
        img_lock_memory=findViewById(R.id.img_lock_memory);
        img_lock_maths_advance=findViewById(R.id.img_lock_maths_advance);

        card_career=findViewById(R.id.card_career);
        card_english=findViewById(R.id.card_english);
        card_interview=findViewById(R.id.card_interview);
        card_maths=findViewById(R.id.card_maths);
        card_matsh_advance=findViewById(R.id.card_matsh_advance);
        card_memory=findViewById(R.id.card_memory);
        card_neuro=findViewById(R.id.card_neuro);
        txt_faqs=findViewById(R.id.txt_faqs);
        // The FAQ and feedback links start hidden, but their click handlers are still registered
        // below.
        txt_faqs.setVisibility(View.GONE);

        txt_feedback_videos=findViewById(R.id.txt_feedback_videos);
        txt_feedback_videos.setVisibility(View.GONE);


        setTouchNClick(R.id.btn_back);

        setClick(R.id.card_maths);
        setClick(R.id.card_neuro);
        setClick(R.id.card_interview);
        setClick(R.id.card_english);
        setClick(R.id.card_memory);
        setClick(R.id.card_matsh_advance);
        setClick(R.id.card_career);
        setTouchNClick(R.id.txt_faqs);
        setTouchNClick(R.id.txt_feedback_videos);

        // setImageResource(0) clears each lock icon, so no remaining card shows a lock.
        img_lock_career.setImageResource(0);
        img_lock_neuro.setImageResource(0);
        img_lock_interview.setImageResource(0);
        img_lock_memory.setImageResource(0);
        img_lock_maths.setImageResource(0);
        img_lock_maths_advance.setImageResource(0);
        img_lock_english.setImageResource(0);




       /*
       Memory and calendar cards are hidden
        */
        card_memory.setVisibility(View.GONE);

        card_memory.setVisibility(View.GONE);
        card_calendar.setVisibility(View.GONE);



        /*
        Without either subscription, hide the neuro, interview and career cards
         */
        if(!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree"))
        {
            card_neuro.setVisibility(View.GONE);
            card_interview.setVisibility(View.GONE);
            card_career.setVisibility(View.GONE);
        }
        else
        {
            // Either subscription flag is enough to count as owning a course.
            isHaveMyCourse=true;
        }

        /*
        Maths Advance card is hidden
         */
        card_matsh_advance.setVisibility(View.GONE);

        // The maths card stays only when vadic_done is set, and the English card only when
        // eng_done_ is set. Each card that stays counts as an owned course.
        if(!MyApp.getStatus("vadic_done")){
            card_maths.setVisibility(View.GONE);
        }
        else{
            isHaveMyCourse=true;
        }
        if(!MyApp.getStatus("eng_done_")){
            card_english.setVisibility(View.GONE);
        }
        else{
            isHaveMyCourse=true;
        }


        /*
        Without any paid course, show the alert and close the activity
         */
        if(!isHaveMyCourse)
        {
            // Reached only when the subscription check and both course flags all fail. setupViews
            // returns normally afterwards, so onCreate still starts the video read.
            MyApp.popMessageFinish("Alert!","You do not have any of the active subscription, GoTo All courses section and get important information.\n\nThank You!",this);




        }
    }



    /**
     * Replaces the entire video node with the given list of string maps. The completion callback
     * only logs.
     */
    private void writeFirebaseData(List<HashMap<String,String>> list) {
        DatabaseReference topRef = FirebaseDatabase.getInstance().getReference();
        CategorizedVideo categorizedVideo = new CategorizedVideo();
        categorizedVideo.setMapList(list);
        topRef.child("raviKumarVideoNew2").setValue(list, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                Log.e("","");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_all_courses);

        setupViews();

        getVideosListFromFireBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_back){
            finish();
        }
        else if(v.getId()==R.id.card_career){

            // Access is checked again at tap time with the same two flags. Without either flag, a
            // dialog opens the subscription screen on OK or closes this activity on Cancel.
            if(!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                new AlertDialog.Builder(this)
                        .setTitle("ISA Alert!")
                        .setMessage("Ravi Kumar's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent iNext=new Intent(MyCoursesActivity.this,SubscriptionActivity.class);
                                startActivity(iNext);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();


                            }
                        }).create().show();
            }
            else
            {
                // An empty list, as before the Firebase read completes, makes the tap do nothing.
                // The list travels through the SingleInstance holder rather than the Intent, and
                // the type extra tells the course screen which course it is showing.
                if (careerList.size() > 0){
                    SingleInstance.getInstance().setCurrentVideoList(careerList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "career"));
                }
            }


        }
        else if(v.getId()==R.id.card_matsh_advance){
        }
        else if(v.getId()==R.id.card_memory){
        }
        else if(v.getId()==R.id.card_english){


                // Unlike the subscription cards, English opens its screen even when engList is
                // still empty. Access here rests only on the card having been hidden in
                // setupViews, with no check at tap time.
                SingleInstance.getInstance().setCurrentVideoList(engList);

            startActivity(new Intent(this, EnglishCourseActivity.class));
        }
        else if(v.getId()==R.id.card_interview){

            // Same gate and dialog as the career card; only the list and the type extra differ.
            if(!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                new AlertDialog.Builder(this)
                        .setTitle("ISA Alert!")
                        .setMessage("Ravi Kumar's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent iNext=new Intent(MyCoursesActivity.this,SubscriptionActivity.class);
                                startActivity(iNext);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();


                            }
                        }).create().show();
            }
            else
            {
                if (impressInterViewerList.size() > 0){
                    SingleInstance.getInstance().setCurrentVideoList(impressInterViewerList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "interview"));
                }
            }
        }
        else if(v.getId()==R.id.card_neuro){

            // Same gate and dialog as the career card, here guarding the neuroplasticity list.
            if(!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                new AlertDialog.Builder(this)
                        .setTitle("ISA Alert!")
                        .setMessage("Ravi Kumar's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent iNext=new Intent(MyCoursesActivity.this,SubscriptionActivity.class);
                                startActivity(iNext);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();


                            }
                        }).create().show();
            }
            else
            {
                if (neuroList.size() > 0){
                    SingleInstance.getInstance().setCurrentVideoList(neuroList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "neuro"));
                }
            }
        }

        else if(v.getId()==R.id.card_maths){
        }

        else if(v.getId()==R.id.txt_faqs){

            Intent iCourseFAQ=new Intent(this,CourseFAQActivity.class);
            startActivity(iCourseFAQ);
        }
        else if(v.getId()==R.id.txt_feedback_videos){

        }





    }
}

/*
 * Shows a two-tab course screen ("All Courses" and "My Courses") in a ViewPager, plus course cards
 * whose lock icons follow subscription and completion flags read from MyApp. On creation it works
 * out the user's stock batch number through Firestore, using a shared preference as a cache, and
 * loads the video catalogue. Cached per-category lists are filled first. A single Realtime
 * Database read then regroups every video into the same lists and writes the grouped map back to
 * the cache. Card clicks hand the matching list to SingleInstance before starting a course
 * activity, and the filter popup sends a category code to both tab fragments. A JSON response
 * callback picks an HLS stream URL and opens the player.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.fragments.AllCoursesFragment;
import com.garlavio.v2.fragments.MyCoursesFragment;
import com.garlavio.v2.model.BatchesWrapper;
import com.garlavio.v2.model.VideoCategories;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself through setResponseListener in onCreate, so CustomActivity's network requests
 * report back here; only request type 1 is acted on.
 */
public class AllCoursesActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Follows the selected tab: onTabSelected updates it, and setupViews sets it to 1 when the
     * activity is opened with isMyCourses.
     */
    public int currentTabPosition = 0;
    private FirebaseFirestore firestoreInstance;
    /**
     * "0" when the stock purchase flag is off; otherwise the cached or Firestore batch name. The
     * Firestore reply arrives later, so code reading this right after onCreate sees the cached or
     * default value.
     */
    public String batchNumber = "0";
    /**
     * Replaced as a whole by the cached map in getVideosListFromFireBase; it is only read on that
     * cached path.
     */
    private Map<String, List<VideoWrapper>> allVideosMap = new HashMap<>();
    private CollectionReference collectionStockBatches;
    /**
     * Each per-category list is reassigned to a new instance on the cached path, then cleared and
     * refilled in place when the network read returns. A list already handed to SingleInstance
     * before that reply therefore has its contents replaced.
     */
    public  List<VideoWrapper> neuroList = new ArrayList<>();
    public  List<VideoWrapper> engList = new ArrayList<>();
    public  List<VideoWrapper> calendarMasteryList = new ArrayList<>();
    public  List<VideoWrapper> stockMarketingList = new ArrayList<>();
    public  List<VideoWrapper> secretsToStudyList = new ArrayList<>();
    public  List<VideoWrapper> dummyList = new ArrayList<>();
    public  List<VideoWrapper> memoryMasteryList = new ArrayList<>();
    public  List<VideoWrapper> videoEditingList = new ArrayList<>();
    public  List<VideoWrapper> careerList = new ArrayList<>();
    public  List<VideoWrapper> timeManagementList = new ArrayList<>();
    public  List<VideoWrapper> impressInterViewerList = new ArrayList<>();
    public  List<VideoWrapper> vadicMathsMasteryList = new ArrayList<>();
    public  List<VideoWrapper> yogaMasteryList = new ArrayList<>();

    /**
     * The lock images start as drawn in the layout; setupViews swaps some of them to the unlock
     * drawable according to MyApp status flags.
     */
    private ImageView img_lock_maths,img_lock_career,img_lock_neuro,img_lock_interview,img_lock_english,
    img_lock_memory,img_lock_maths_advance,img_lock_calendar;
    /**
     * Set through setSelectionListener.
     */
    private SelectionCallback selectionCallback;
    /**
     * Three cases. With the stock purchase flag off, the batch is "0". With the flag on and
     * nothing cached, the user's Firestore document is fetched; its batch_name is used and cached
     * if the document exists, otherwise the batch becomes "1" and a document holding "1" is
     * created. With a cached value, that value is used at once and the document is still fetched,
     * either to refresh the cache or to be created from the cached value. On a failed fetch only a
     * log line is written, and batchNumber keeps its earlier value.
     */
    private void checkDocumentStatus() {
        if (MyApp.getStatus("stock_buy")) {
            if (MyApp.getSharedPrefString("stockBatch").isEmpty()) {
                // The document id is the current user's id turned into a string, so each user has
                // at most one batch document in stock_batch.
                collectionStockBatches.document("" + MyApp.getApplication().readUser().getId()).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                String TAG = "FireStore";
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        Log.d(TAG, "Document exists!");
                                        String value = document.getString("batch_name");
                                        Log.d(TAG, value);
                                        MyApp.setSharedPrefString("stockBatch", value);
                                        batchNumber = value;
                                    } else {
                                        // Assigned before the write is sent; the write's result
                                        // does not change batchNumber, and only success is logged.
                                        batchNumber = "1";
                                        Log.d(TAG, "Document does not exist!");
                                        Map<String, Object> data = new HashMap<>();
                                        data.put("batch_name", "1");
                                        collectionStockBatches.document("" + MyApp.getApplication().readUser().getId()).set(data)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Log.d(TAG, "New Document with field added");
                                                    }
                                                });
                                    }
                                } else {
                                    Log.d(TAG, "Failed with: ", task.getException());
                                }

                            }
                        });
            } else {
                // Taking the cached value first makes batchNumber usable before the network
                // answers; the fetch below can still overwrite it with the server value.
                batchNumber = MyApp.getSharedPrefString("stockBatch");
                collectionStockBatches.document("" + MyApp.getApplication().readUser().getId()).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                String TAG = "FireStore";
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        Log.d(TAG, "Document exists!");
                                        String value = document.getString("batch_name");
                                        Log.d(TAG, value);
                                        MyApp.setSharedPrefString("stockBatch", value);
                                        batchNumber = value;
                                    } else {
                                        Log.d(TAG, "Document does not exist!");
                                        Map<String, Object> data = new HashMap<>();
                                        // Uses the cached batch, so a missing server document is
                                        // recreated to match what this device already stored.
                                        data.put("batch_name", batchNumber);
                                        collectionStockBatches.document("" + MyApp.getApplication().readUser().getId()).set(data)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Log.d(TAG, "New Document with field added");
                                                    }
                                                });
                                    }
                                } else {
                                    Log.d(TAG, "Failed with: ", task.getException());
                                }

                            }
                        });

            }
        } else {
            batchNumber = "0";
        }
    }

    /**
     * Returns the two fragment instances held as activity fields rather than creating new ones, so
     * the same objects that filterVideos calls are the ones shown in the pager.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private Context myContext;
        int totalTabs;

        public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
            super(fm);
            myContext = context;
            this.totalTabs = totalTabs;
        }

        // this is for fragment tabs
        @Override
        public Fragment getItem(int position) {
            // Position 0 is all courses and position 1 is my courses; any other position yields
            // null. With the two tabs added in setupViews, getCount is 2, so only 0 and 1 are
            // asked for.
            switch (position) {
                case 0:
                    return allCoursesFragment;
                case 1:
                    return myCoursesFragment;

                default:
                    return null;
            }
        }

        // this counts total number of tabs
        @Override
        public int getCount() {
            return totalTabs;
        }
    }

    /**
     * Created when the activity object is constructed, before onCreate, so both the adapter and
     * filterVideos can use them from the start.
     */
    AllCoursesFragment allCoursesFragment = new AllCoursesFragment();
    MyCoursesFragment myCoursesFragment = new MyCoursesFragment();

    /**
     * Binds the lock images and the filter button, routes card and text clicks to onClick, and
     * sets lock icons. Either subscription flag unlocks career, neuro and interview. Separate
     * completion flags unlock maths, English, calendar and memory. The advanced maths lock is left
     * as laid out. It then builds the tabs and links them to the pager in both directions.
     */
    private void setupViews() {
        img_lock_maths = findViewById(R.id.img_lock_maths);
        img_lock_career = findViewById(R.id.img_lock_career);
        img_lock_neuro = findViewById(R.id.img_lock_neuro);
        img_lock_interview = findViewById(R.id.img_lock_interview);
        img_lock_english = findViewById(R.id.img_lock_english);
        img_lock_memory = findViewById(R.id.img_lock_memory);
        img_lock_maths_advance = findViewById(R.id.img_lock_maths_advance);
        img_lock_calendar = findViewById(R.id.img_lock_calendar);
        btn_filter = findViewById(R.id.btn_filter);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_filter);
        setClick(R.id.card_maths);
        setClick(R.id.card_neuro);
        setClick(R.id.card_interview);
        setClick(R.id.card_english);
        setClick(R.id.card_memory);
        setClick(R.id.card_calendar);
        setClick(R.id.card_matsh_advance);
        setTouchNClick(R.id.txt_faqs);
        setTouchNClick(R.id.txt_feedback_videos);
        if(MyApp.getStatus("isSubscribed") || MyApp.getStatus("isSubscribedFree")){
            img_lock_career.setImageResource(R.drawable.unlock);
            img_lock_neuro.setImageResource(R.drawable.unlock);
            img_lock_interview.setImageResource(R.drawable.unlock);

        }
        if(MyApp.getStatus("vadic_done")){
            img_lock_maths.setImageResource(R.drawable.unlock);
        }
        if(MyApp.getStatus("eng_done_")){
            img_lock_english.setImageResource(R.drawable.unlock);
        }
        if(MyApp.getStatus("calendar_done_")){
            img_lock_calendar.setImageResource(R.drawable.unlock);
        }
        if(MyApp.getStatus("brain_done_")){
            img_lock_memory.setImageResource(R.drawable.unlock);
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Set the text for each tab
        tabLayout.addTab(tabLayout.newTab().setText("All Courses"));
        tabLayout.addTab(tabLayout.newTab().setText("My Courses"));
        // Set the tabs to fill the entire layout.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Using PagerAdapter to manage page views in fragments.
        // Each page is represented by its own fragment.
        final MyAdapter adapter = new MyAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab, which also fires onTabSelected below, so
        // currentTabPosition stays correct for swipes as well as taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Setting a listener for tab selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTabPosition  = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting tab 1 fires onTabSelected, which moves the pager to "My Courses"; the position
        // is also set directly.
        if(getIntent().getBooleanExtra("isMyCourses",false)){
            tabLayout.getTabAt(1).select();
            currentTabPosition = 1;
        }
    }
    /**
     * onClick compares the clicked view with this reference rather than with an id.
     */
    private ImageButton btn_filter;

    /**
     * A title-less, cancelable dialog whose two feedback buttons each only dismiss it.
     */
    private void showDialogOption(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feedback_options);
        Button vedic_feedback_btn = dialog.findViewById(R.id.btn_vedic_feedback);
        Button eng_feedback_btn = dialog.findViewById(R.id.btn_english_feedback);
        vedic_feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        eng_feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the clicked view. English opens with no check, interview and neuro are gated
     * on subscription, FAQs and feedback open their screens, and the filter button opens a popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v == btn_filter) {

            PopupMenu popup = new PopupMenu(this, btn_filter);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_filter, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Matches on the menu item's visible title. An item titled exactly "All" sends
                    // code 1; any other item sends code 2.
                    if(menuItem.getTitle().equals("All")){
                        filterVideos(1);
                    }else{
                        filterVideos(2);

                    }
                    return true;
                }
            });

            popup.show();

        }
        else if(v.getId()==R.id.card_matsh_advance){
        }
        else if(v.getId()==R.id.card_calendar || v.getId()==R.id.card_memory){

        }
        else if (v.getId() == R.id.card_english) {
            // The list is passed through SingleInstance rather than the Intent, so the English
            // course activity reads whatever engList holds at this moment.
            SingleInstance.getInstance().setCurrentVideoList(engList);
            startActivity(new Intent(AllCoursesActivity.this, EnglishCourseActivity.class));
        }else if (v.getId() == R.id.card_interview) {
            // Without either subscription flag, a dialog is shown. OK opens the subscription
            // screen, while Cancel closes the dialog and also finishes this activity.
            if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")){
                new AlertDialog.Builder(this)
                        .setTitle("ISA Alert!")
                        .setMessage("Mr. Kiran's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(AllCoursesActivity.this, SubscriptionActivity.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            }else {
                // Launches only when the list is non-empty, so a tap before any videos are loaded
                // does nothing. The type extra tells the course activity which course it shows.
                if (impressInterViewerList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(impressInterViewerList);
                    startActivity(new Intent(AllCoursesActivity.this, SagarSirCourses.class).putExtra("type", "interview"));
                }
            }
        }else if (v.getId() == R.id.card_neuro) {
            if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")){
                new AlertDialog.Builder(this)
                        .setTitle("ISA Alert!")
                        .setMessage("Mr. Kiran's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(AllCoursesActivity.this, SubscriptionActivity.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            }else {
                // Same rule as the interview card: nothing starts until neuroList has videos, and
                // the type extra is "neuro".
                if (neuroList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(neuroList);
                    startActivity(new Intent(AllCoursesActivity.this, SagarSirCourses.class).putExtra("type", "neuro"));
                }
        }}
        else if (v.getId() == R.id.card_maths) {

        }
        else if (v.getId() == R.id.txt_faqs) {
            startActivity(new Intent(AllCoursesActivity.this,CourseFAQActivity.class));
        }
        else if (v.getId() == R.id.txt_feedback_videos) {
            showDialogOption();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_courses_new);
        setResponseListener(this);
        setupViews();
        firestoreInstance = FirebaseFirestore.getInstance();
        // checkDocumentStatus reads and writes documents in this collection, keyed by user id.
        collectionStockBatches = firestoreInstance.collection("stock_batch");
        checkDocumentStatus();
        getVideosListFromFireBase();

    }
    /**
     * Sends the same code to both fragments whichever tab is visible, so switching tabs keeps the
     * same filter. Example: choosing "All" calls currentFilterSelectionReal(1) on both fragments.
     */
    private void filterVideos(int category) {
        allCoursesFragment.currentFilterSelectionReal(category);
        myCoursesFragment.currentFilterSelectionReal(category);
    }
    /**
     * When offline, this shows a message and returns, so neither the cache nor the network read is
     * used. Otherwise the spinner starts. A non-empty cache stops it at once and fills the lists,
     * and the Realtime Database read below always runs, so server data replaces cached data when
     * it arrives.
     */
    private void getVideosListFromFireBase(){
        if (!MyApp.isConnectingToInternet(this)) {
            MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos."
                    , this);
            return;
        }
        MyApp.spinnerStart(this, "Loading content...");
        if(MyApp.getApplication().readVideoSagarSir().size()>0){
            MyApp.spinnerStop();
            allVideosMap = MyApp.getApplication().readVideoSagarSir();

            // New instances keep this refill from touching lists handed out earlier; addAll then
            // copies elements, so these lists do not share storage with the cached map.
            neuroList = new ArrayList<>();
            careerList = new ArrayList<>();
            engList = new ArrayList<>();
            calendarMasteryList = new ArrayList<>();
            memoryMasteryList = new ArrayList<>();
            impressInterViewerList = new ArrayList<>();
            timeManagementList = new ArrayList<>();
            videoEditingList = new ArrayList<>();
            stockMarketingList = new ArrayList<>();
            secretsToStudyList = new ArrayList<>();
            vadicMathsMasteryList = new ArrayList<>();
            yogaMasteryList = new ArrayList<>();

            // Each key is checked first because a missing category makes get return null, and
            // addAll(null) throws a NullPointerException.
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.NEUROPLASTICITY))) {
                neuroList.addAll(allVideosMap.get(String.valueOf(VideoCategories.NEUROPLASTICITY)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER))) {
                impressInterViewerList.addAll(allVideosMap.get(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.CAREER_SKILL))) {
                careerList.addAll(allVideosMap.get(String.valueOf(VideoCategories.CAREER_SKILL)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.ENGLISH))) {
                engList.addAll(allVideosMap.get(String.valueOf(VideoCategories.ENGLISH)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.CALENDAR))) {
                calendarMasteryList.addAll(allVideosMap.get(String.valueOf(VideoCategories.CALENDAR)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.MEMORY))) {
                memoryMasteryList.addAll(allVideosMap.get(String.valueOf(VideoCategories.MEMORY)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.TIME_MANAGEMENT))) {
                timeManagementList.addAll(allVideosMap.get(String.valueOf(VideoCategories.TIME_MANAGEMENT)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.VIDEO_EDITING))) {
                videoEditingList.addAll(allVideosMap.get(String.valueOf(VideoCategories.VIDEO_EDITING)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.STOCK_MARKET))) {
                stockMarketingList.addAll(allVideosMap.get(String.valueOf(VideoCategories.STOCK_MARKET)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.SECRETS_TO_STUDY))) {
                secretsToStudyList.addAll(allVideosMap.get(String.valueOf(VideoCategories.SECRETS_TO_STUDY)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.YOGA_MASTERY))) {
                yogaMasteryList.addAll(allVideosMap.get(String.valueOf(VideoCategories.YOGA_MASTERY)));
            }
            if(allVideosMap.containsKey(String.valueOf(VideoCategories.VEDIC_MATHS))) {
                vadicMathsMasteryList.addAll(allVideosMap.get(String.valueOf(VideoCategories.VEDIC_MATHS)));
            }
        }

        // Reads the whole allVideoDataFirebase node once; it does not keep listening for later
        // changes.
        FirebaseDatabase.getInstance().getReference().child("allVideoDataFirebase").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                MyApp.spinnerStop();
                // The node is read as a JSON array of VideoWrapper objects; an empty node gives
                // null here.
                List<VideoWrapper> allVideos = snapshot.getValue(new GenericTypeIndicator<List<VideoWrapper>>(){});
                // Clearing in place, instead of replacing, updates every holder of these list
                // objects, including SingleInstance.
                neuroList.clear();
                impressInterViewerList.clear();
                careerList.clear();
                engList.clear();
                calendarMasteryList.clear();
                memoryMasteryList.clear();
                timeManagementList.clear();
                videoEditingList.clear();
                vadicMathsMasteryList.clear();
                stockMarketingList.clear();
                yogaMasteryList.clear();
                secretsToStudyList.clear();
                // Any exception from this point, including a null allVideos or a video with no
                // category, stops the regrouping. The lists stay cleared or partly filled, and the
                // cache is not written.
                try {
                    Map<String, List<VideoWrapper>> videosByCategory = new HashMap<>();
                    for(int i=0;i<allVideos.size();i++){
                        // Only id, title, url and about are copied onto the new object; the list
                        // it lands in records its category.
                        VideoWrapper videoWrapper = new VideoWrapper();
                        videoWrapper.setId(allVideos.get(i).getId());
                        videoWrapper.setTitle(allVideos.get(i).getTitle());
                        videoWrapper.setUrl(allVideos.get(i).getUrl());
                        videoWrapper.setAbout(allVideos.get(i).getAbout());
                        // The category string is compared with each enum constant's string form.
                        // Example: a video whose category equals
                        // String.valueOf(VideoCategories.ENGLISH) goes to engList; a category
                        // matching no branch drops the video.
                        if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.NEUROPLASTICITY))){
                            neuroList.add(videoWrapper);
                        }else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.CAREER_SKILL))){
                            careerList.add(videoWrapper);
                        }else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER))){
                            impressInterViewerList.add(videoWrapper);
                        }else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.ENGLISH))){
                            engList.add(videoWrapper);
                        }else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.MEMORY))){
                            memoryMasteryList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.CALENDAR))){
                            calendarMasteryList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.TIME_MANAGEMENT))){
                            timeManagementList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.VIDEO_EDITING))){
                            videoEditingList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.STOCK_MARKET))){
                            stockMarketingList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.VEDIC_MATHS))){
                            vadicMathsMasteryList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.YOGA_MASTERY))){
                            yogaMasteryList.add(videoWrapper);
                        }
                        else if(allVideos.get(i).getCategory().equals(String.valueOf(VideoCategories.SECRETS_TO_STUDY))){
                            secretsToStudyList.add(videoWrapper);
                        }
                    }
                    // The map holds the same list objects as the fields, under the same keys the
                    // cached path looks up, so the next cached load finds each category.
                    videosByCategory.put(String.valueOf(VideoCategories.NEUROPLASTICITY),neuroList);
                    videosByCategory.put(String.valueOf(VideoCategories.CAREER_SKILL),careerList);
                    videosByCategory.put(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER),impressInterViewerList);
                    videosByCategory.put(String.valueOf(VideoCategories.ENGLISH),engList);
                    videosByCategory.put(String.valueOf(VideoCategories.MEMORY),memoryMasteryList);
                    videosByCategory.put(String.valueOf(VideoCategories.CALENDAR),calendarMasteryList);
                    videosByCategory.put(String.valueOf(VideoCategories.TIME_MANAGEMENT),timeManagementList);
                    videosByCategory.put(String.valueOf(VideoCategories.VIDEO_EDITING),videoEditingList);
                    videosByCategory.put(String.valueOf(VideoCategories.STOCK_MARKET),stockMarketingList);
                    videosByCategory.put(String.valueOf(VideoCategories.VEDIC_MATHS),vadicMathsMasteryList);
                    videosByCategory.put(String.valueOf(VideoCategories.YOGA_MASTERY),yogaMasteryList);
                    videosByCategory.put(String.valueOf(VideoCategories.SECRETS_TO_STUDY),secretsToStudyList);

                    if(videosByCategory.size()>0) {
                        // Persists the grouped map, which the cached path reads on the next load
                        // when it is non-empty.
                        MyApp.getApplication().writeVideoBySagarSir(videosByCategory);
                        Log.e("Writing","new data");
                    }
                }catch (Exception ex){
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a cancelled read the spinner is stopped and the offline message is shown; the
                // lists keep whatever the cached path put in them.
                MyApp.spinnerStop();
                MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos."
                        , AllCoursesActivity.this);
            }
        });
        // A separate single read, with no ordering against the video read. The stock batch map is
        // stored only when the node has data; a cancelled read does nothing.
        FirebaseDatabase.getInstance().getReference().child("stockBatches").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, List<BatchesWrapper>> batches = snapshot.getValue(new GenericTypeIndicator<Map<String, List<BatchesWrapper>>>(){});
                if (batches != null) {
                    MyApp.getApplication().writeBatchesStock(batches);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });



    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestType) {
        if (requestType == 1) {
            try {
                JSONObject cdns = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns");
                String url = "";
                try {
                    url =  cdns.optJSONObject("akfire_interconnect_quic").optString("url");
                    startActivity(new Intent(this,ExoPlayerActivity.class).putExtra("url",url));
                }catch (Exception ex){
                    url =  cdns.optJSONObject("fastly_skyfire").optString("url");
                    startActivity(new Intent(this,ExoPlayerActivity.class).putExtra("url",url));

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                MyApp.popMessage("Error!", "Request failed, please try again later.", this);
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onTimeOutRetry(int requestType) {
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestType) {

    }

    @Override
    public void onErrorReceived(String message) {

    }

    /**
     * Carries a single category code, such as 1 or 2 from the filter menu.
     */
    public interface SelectionCallback{
        public void currentFilterSelection(int category);
    }
    /**
     * Stores the given callback and replaces any earlier one.
     */
    public void setSelectionListener(SelectionCallback callback){
        selectionCallback = callback;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}

/*
 * Shows a screen with three course entries and reads a list of videos once from Firebase Realtime
 * Database when it starts, sorting each video into one of three per-category lists held in fields.
 * The same fetch marks two labels as launched when their category has videos. It saves the grouped
 * videos to local storage through the application object only when the server holds more videos
 * than are already stored. Tapping a course entry opens the video screen with that category's
 * list, passed through a shared singleton, for subscribed users; other users are offered the
 * subscription screen. onCreate must find the labels before the fetch starts, because the fetch
 * callback writes to them.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SagarSirCoursesListActivity extends CustomActivity implements CustomActivity.ResponseCallback {

    private Map<String, List<VideoWrapper>> allVideosMap = new HashMap<>();

    /**
     * Labels whose text becomes "Launched" once the fetch finds at least one video of their
     * category; they stay null until setupViews runs.
     */
    private TextView txt_impress_launch, txt_launch_career;

    /**
     * Per-category lists that the fetch callback fills and onClick hands out. They are empty until
     * the fetch completes, so a tap on a course entry before then does nothing. Code here only
     * appends to them and never clears them.
     */
    private List<VideoWrapper> neuroList = new ArrayList<>();
    private List<VideoWrapper> careerList = new ArrayList<>();
    private List<VideoWrapper> impressInterViewerList = new ArrayList<>();

    /**
     * When offline, shows a message and returns at once. Otherwise the result arrives later on the
     * listener, so nothing here blocks the caller.
     */
    private void getVideosListFromFireBase() {

        if (!MyApp.isConnectingToInternet(SagarSirCoursesListActivity.this)) {
            MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos.", SagarSirCoursesListActivity.this);
            return;
        }

        // With a single-value listener the node is read once and the listener is then removed, so
        // later server changes do not reach this screen.
        FirebaseDatabase.getInstance().getReference().child("arunSirVideoNew2").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyApp.spinnerStop();
                MyApp.popMessage("Internet Connection lost", "Please connect to a working internet connection to get updated videos.", SagarSirCoursesListActivity.this);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                MyApp.spinnerStop();

                // The anonymous subclass keeps the generic type, so the snapshot can be read as a
                // list of VideoWrapper.
                GenericTypeIndicator<List<VideoWrapper>> t = new GenericTypeIndicator<List<VideoWrapper>>() {};

                List<VideoWrapper> videoList_ = dataSnapshot.getValue(t);

                // Any exception in this block is swallowed, for example a null list when the node
                // is empty or a video without a category. The lists keep whatever was added before
                // the exception, and local storage is left as it was.
                try {
                    Map<String, List<VideoWrapper>> map = new HashMap<>();
                    int fetchedCount = 0;
                    for (int j = 0; j < videoList_.size(); j++) {
                        // Copies carry only id, title, url and about; the category is kept
                        // implicitly by which list the copy joins. A video whose category matches
                        // none of the three strings is dropped.
                        VideoWrapper video = new VideoWrapper();
                        video.setId(videoList_.get(j).getId());
                        video.setTitle(videoList_.get(j).getTitle());
                        video.setUrl(videoList_.get(j).getUrl());
                        video.setAbout(videoList_.get(j).getAbout());

                        if (videoList_.get(j).getCategory().equals(String.valueOf(VideoCategories.NEUROPLASTICITY)))
                            neuroList.add(video);
                        else if (videoList_.get(j).getCategory().equals(String.valueOf(VideoCategories.CAREER_SKILL))) {
                            careerList.add(video);
                            txt_launch_career.setText("Launched");
                        } else if (videoList_.get(j).getCategory().equals(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER))) {
                            impressInterViewerList.add(video);
                            txt_impress_launch.setText("Launched");
                        }
                    }
                    // The map holds the field lists themselves, not copies, and always has all
                    // three keys, even for empty categories.
                    map.put(String.valueOf(VideoCategories.NEUROPLASTICITY), neuroList);
                    map.put(String.valueOf(VideoCategories.CAREER_SKILL), careerList);
                    map.put(String.valueOf(VideoCategories.IMPRESS_INTERVIEWER), impressInterViewerList);

                    for (String key : map.keySet()) {
                        fetchedCount += map.get(key).size();
                    }

                    // Only totals across all keys are compared. For example, stored 3+2+0 = 5
                    // against fetched 4+2+1 = 7 writes the new map. A fetched total of 5 or fewer
                    // keeps the stored data, even if its content differs.
                    int storedCount = 0;
                    Map<String, List<VideoWrapper>> storedMap = MyApp.getApplication().readVideoSagarSir();
                    for (String key : storedMap.keySet()) {
                        storedCount += storedMap.get(key).size();
                    }

                    // Only overwrite the stored videos when the server has more of them
                    if (storedCount < fetchedCount) {
                        MyApp.getApplication().writeVideoBySagarSir(map);
                        Log.e("Writing", "new data");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Must run before the fetch, since the fetch callback sets text on the two labels found here.
     * The four ids registered for touch and click are the ones onClick handles.
     */
    private void setupViews() {
        txt_impress_launch = findViewById(R.id.txt_impress_launch);
        txt_launch_career = findViewById(R.id.txt_launch_career);

        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.txt_neuroplasticity);
        setTouchNClick(R.id.txt_career_skills);
        setTouchNClick(R.id.txt_impress_interviewer);
    }

    /**
     * The four ResponseCallback methods are required by the interface and do nothing here.
     */
    @Override
    public void onErrorReceived(String receivedString) {

    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray jsonArray, int requestCode) {

    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject jsonObject, int requestCode) {

    }

    /**
     * setValue replaces the whole video node on the server with the given list, each map becoming
     * one entry, so any entries not in the list are removed.
     */
    private void writeFirebaseData(List<HashMap<String, String>> map) {


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        CategorizedVideo categorizedVideo = new CategorizedVideo();
        categorizedVideo.setMapList(map);
        mDatabase.child("arunSirVideoNew2").setValue(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Log.e("", "");
            }
        });
    }

    /**
     * Each course entry follows the same rule. Either subscription flag lets the user in, and then
     * only if that category has videos. The list goes into the singleton before startActivity so
     * the opened screen can read it, and the "type" extra tells it which category it shows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.txt_neuroplasticity) {// NEUROPLASTICITY
            if (MyApp.getStatus("isSubscribed") || MyApp.getStatus("isSubscribedFree")) {
                if (neuroList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(neuroList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "neuro"));
                }
            } else {
                // Without a subscription, OK opens the subscription screen. Cancel dismisses the
                // dialog and also finishes this screen.
                new AlertDialog.Builder(this).setTitle("ISA Alert!").setMessage("Arun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                startActivity(new Intent(SagarSirCoursesListActivity.this, SubscriptionActivity.class));
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SagarSirCoursesListActivity.this.finish();
                    }
                }).create().show();
            }
        } else if (v.getId() == R.id.txt_career_skills) {// CAREER_SKILL
            if (MyApp.getStatus("isSubscribed") || MyApp.getStatus("isSubscribedFree")) {
                if (careerList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(careerList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "career"));
                }
            } else {
                new AlertDialog.Builder(this).setTitle("ISA Alert!").setMessage("Arun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                startActivity(new Intent(SagarSirCoursesListActivity.this, SubscriptionActivity.class));
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SagarSirCoursesListActivity.this.finish();
                    }
                }).create().show();
            }
        } else if (v.getId() == R.id.txt_impress_interviewer) {// IMPRESS_INTERVIEWER
            if (MyApp.getStatus("isSubscribed") || MyApp.getStatus("isSubscribedFree")) {
                if (impressInterViewerList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(impressInterViewerList);
                    startActivity(new Intent(this, SagarSirCourses.class).putExtra("type", "interview"));
                }
            } else {
                new AlertDialog.Builder(this).setTitle("ISA Alert!").setMessage("Arun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                startActivity(new Intent(SagarSirCoursesListActivity.this, SubscriptionActivity.class));
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SagarSirCoursesListActivity.this.finish();
                    }
                }).create().show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The response listener and views are set up before the fetch starts, so its callback
        // finds the labels in place.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sagar_sir_course_listing);
        setResponseListener(this);
        setupViews();
        getVideosListFromFireBase();
    }

    @Override
    protected void onResume() {
        // Nothing reloads here, so the lists come only from the fetch started in onCreate.
        super.onResume();

    }
}

/*
 * Shows a course's video list, copied from the shared SingleInstance list, together with
 * subscription and information bottom sheets, and asks users with an unverified phone number to
 * verify it. onCreate reads the stored user and sends the user to login on failure. It then fills
 * the adapter, requests course details with code 44, and shows a blocking dialog when the phone
 * number fails a format check. Clicks either expand a sheet, recording it in common and setting
 * isExpanded so back collapses it first, or open detail screens and an enrollment email, depending
 * on the "eng_done_" status. Replies are routed by request code: 1 plays a video, 44 stores about
 * buttons, and any other code is read as a user profile that can mark the course as bought and
 * switch the buttons to their subscribed labels.
 */
package com.garlavio.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.CalendarVideosAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AboutButtons;
import com.garlavio.v2.model.User;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarCourseActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private RecyclerView rv_english;
    /**
     * The adapter gets this activity's own list, filled by addAll in onCreate rather than holding
     * the shared list itself.
     */
    private List<VideoWrapper> videos = new ArrayList<>();
    private CalendarVideosAdapter adapter;

    private String firstname, email;
    public BottomSheetBehavior behavior_what_i_get;
    private BottomSheetBehavior behavior_subscribe, behavior_bottom_sheet_about_teacher, behavior_bottom_sheet_about_course;
    private boolean isExpanded = false;

    /**
     * Opens a full-screen, title-less dialog whose close button dismisses it. It is reached from
     * the image_about_teacher click.
     */
    private void openAboutTeacherFirstPage() {
        final Dialog dialog = new Dialog(CalendarCourseActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_zoom_topics_maths);
        ImageView myZoomageView = dialog.findViewById(R.id.myZoomageView);
        ImageButton btn_back = dialog.findViewById(R.id.btn_close);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private TextView txt_what_i_get;

    private void setupViews() {
        txt_what_i_get = findViewById(R.id.txt_what_i_get);
        // Hidden at setup, although its click is still registered below.
        txt_what_i_get.setVisibility(View.GONE);
        rv_english = findViewById(R.id.rv_english);
        rv_english.setLayoutManager(new LinearLayoutManager(this));
        setTouchNClick(R.id.btn_back);

        setTouchNClick(R.id.btn_subscribe_now);
        setTouchNClick(R.id.txt_what_i_get);
        setTouchNClick(R.id.btn_reveal_price);
        setTouchNClick(R.id.btn_subscribe_it);
        setTouchNClick(R.id.image_about_teacher);
        setTouchNClick(R.id.btn_about_teacher);

        setTouchNClick(R.id.about_course);
        setTouchNClick(R.id.course_content);
        setTouchNClick(R.id.batch_schedule);


        View bottomSheetWhatIGet = findViewById(R.id.bottom_sheet_what_i_get);
        View bottomSheetSubscribe = findViewById(R.id.bottom_sheet_subscribe);
        View bottomSheetAboutCourse = findViewById(R.id.bottom_sheet_about_course);
        View bottomSheetAboutTeacher = findViewById(R.id.bottom_sheet_about_teacher);
        behavior_subscribe = BottomSheetBehavior.from(bottomSheetSubscribe);
        behavior_what_i_get = BottomSheetBehavior.from(bottomSheetWhatIGet);
        behavior_bottom_sheet_about_course = BottomSheetBehavior.from(bottomSheetAboutCourse);
        behavior_bottom_sheet_about_teacher = BottomSheetBehavior.from(bottomSheetAboutTeacher);

    }

    /**
     * The sheet most recently expanded by a click. It is null until one is, which is why
     * onBackPressed reads it only when isExpanded is true.
     */
    private BottomSheetBehavior common;

    @Override
    public void onBackPressed() {
        // An open sheet is collapsed first; back leaves only once it is collapsed
        if (isExpanded) {
            if (common.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            common.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_course);
        setResponseListener(this);
        setupViews();

        // Any exception while reading the stored user is treated as a lost session. A message is
        // shown, login opens, and finishAffinity clears this task; the rest of onCreate is
        // skipped.
        try {
            firstname = MyApp.getApplication().readUser().getName();
            email = MyApp.getApplication().readUser().getEmail();
        } catch (Exception e) {
            MyApp.showMassage(this, "Session expired...");
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
            return;
        }


        // Must run after setupViews, because rv_english is looked up there.
        videos.addAll(SingleInstance.getInstance().getCurrentVideoList());
        adapter = new CalendarVideosAdapter(this, videos);
        rv_english.setAdapter(adapter);
        postCallAuth(this, "https://learning.example/app/public/api/S1/courses_detail", new RequestParams(), "", 44);
        String phone_no = MyApp.getApplication().readUser().getPhone_no();
        // The dialog appears only when the number is neither 12 characters long nor contains a
        // hyphen. "9876543210" (10 chars) triggers it, while "91-98765432" and any 12-character
        // number do not.
        if (phone_no.length() != 12 && !phone_no.contains("-")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With setCancelable(false), back and outside taps cannot dismiss the dialog. Both
            // buttons finish this screen, and "Verify Now" first opens EnterPhoneNumber.
            builder.setTitle("Phone number not verified").setMessage("You must verify your mobile number before you use this application.\nAs we are enhancing security and including many more things for you, it is required.\nThank you").setCancelable(false).setPositiveButton("Verify Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(CalendarCourseActivity.this, EnterPhoneNumber.class));
                    finish();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id checks run.
        super.onClick(v);

        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_subscribe_now) {
            // Once "eng_done_" is set, this button sends the join-group email instead of opening
            // the subscribe sheet.
            if (MyApp.getStatus("eng_done_")) {

                // The stored email and the phone without hyphens are appended to the body before
                // encoding.
                String uriText =
                        "mailto:course-group@mail.example"
                                + "?cc=" + ""
                                + "&subject=" + Uri.encode("JOIN ENGLISH MASTERY TELEGRAM GROUP")
                                + "&body=" + Uri.encode("Dear Sir/Mam,\nI wish to enroll in English Mastery Course and I have done my payment. Please add me into the Telegram Group of English Mastery. This is my registered Email ID and Phone number in ISA App\nEmail ID - " + MyApp.getApplication().readUser().getEmail() + "<br>Phone No - " + MyApp.getApplication().readUser().getPhone_no().replace("-", ""));

                Uri uri = Uri.parse(uriText);

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);
                // A missing mail app is ignored silently here.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {

                }

            } else {
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.btn_reveal_price) {
            // For non-subscribers, the what-i-get sheet is collapsed before subscribe opens, so
            // the single sheet tracked in common is the one left open. For subscribers this button
            // does nothing.
            if (!MyApp.getStatus("eng_done_")) {
                behavior_what_i_get.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior_subscribe.setState(BottomSheetBehavior.STATE_EXPANDED);
                common = behavior_subscribe;
                isExpanded = true;
            }
        } else if (v.getId() == R.id.txt_what_i_get) {
            // Recorded in common so back collapses this sheet.
            behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
            common = behavior_what_i_get;
            isExpanded = true;
        } else if (v.getId() == R.id.about_course) {
            // Same four detail kinds as the other course screens, with the course key
            // "calendar_mastery".
            MyApp.getApplication().openAboutDetails(1, this, "calendar_mastery");
        } else if (v.getId() == R.id.btn_about_teacher) {
            MyApp.getApplication().openAboutDetails(2, this, "calendar_mastery");
        } else if (v.getId() == R.id.course_content) {
            MyApp.getApplication().openAboutDetails(3, this, "calendar_mastery");
        } else if (v.getId() == R.id.batch_schedule) {
            MyApp.getApplication().openAboutDetails(4, this, "calendar_mastery");
        } else if (v.getId() == R.id.image_about_teacher) {
            openAboutTeacherFirstPage();
        }

    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }

    /**
     * Errors from any request are shown in a popup titled "Error!".
     */
    @Override
    public void onErrorReceived(String message) {
        MyApp.popMessage("Error!", message, this);
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            // Plays the HLS stream, falling back to the second CDN
            try {
                // optJSONObject returns null for a missing key, so a missing link anywhere in this
                // chain throws a NullPointerException, which sends control to the second CDN
                // below.
                String url = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns").optJSONObject("akfire_interconnect_quic").optString("url");
                startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
            } catch (Exception e) {
                try {
                    String url = response.optJSONObject("request").optJSONObject("files").optJSONObject("hls").optJSONObject("cdns").optJSONObject("fastly_skyfire").optString("url");
                    startActivity(new Intent(this, ExoPlayerActivity.class).putExtra("url", url));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // When both CDN paths fail, the user is told to retry later.
                    MyApp.popMessage("Error!", "Request failed, please try again later.", this);
                    e1.printStackTrace();
                }
            }
        } else if (requestCode == 4) {
            String secretData = response.optJSONObject("data").optString("id");
            int amount = response.optJSONObject("data").optInt("amount");
        } else if (requestCode == 44) {
            // When "status" is true, the reply is parsed into AboutButtons and stored. Otherwise
            // nothing changes.
            if (response.optBoolean("status")) {
                AboutButtons aboutButtons = new Gson().fromJson(response.toString(), AboutButtons.class);
                MyApp.getApplication().writeCourseButtons(aboutButtons.getData());
            }
        } else {
            // Every request code other than 1, 4 and 44 lands here and is parsed as a User.
            if (response.optBoolean("status")) {
                User user = new Gson().fromJson(response.toString(), User.class);
                // is_english_buy equal to 1 records "eng_done_" and redraws the list.
                if (user.getData().getIs_english_buy() == 1) {
                    MyApp.setStatus("eng_done_", true);
                    adapter.notifyDataSetChanged();
                    // Closes whichever sheet was last opened, now that the purchase is recorded.
                    if (isExpanded) {
                        common.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    // Relabels the buttons so the reveal button reads "Already subscribed", the
                    // subscribe button is hidden, and subscribe-now becomes the group email
                    // action.
                    if (MyApp.getStatus("eng_done_")) {
                        ((Button) findViewById(R.id.btn_reveal_price)).setText("Already subscribed");
                        findViewById(R.id.btn_subscribe_it).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.btn_subscribe_now)).setText("Email For Telegram Group");

                    }


                }
            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }
}

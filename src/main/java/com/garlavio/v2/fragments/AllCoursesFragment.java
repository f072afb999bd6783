/*
 * Builds the course catalogue screen inside an AllCoursesActivity. setupViews, run from
 * onCreateView, looks up a lock icon and a card for each course, routes every card's clicks to
 * this fragment, and picks lock images from status flags read through MyApp.getStatus. On a click,
 * onClick finds the card and copies that course's video list from the hosting activity into the
 * SingleInstance holder, then starts the course's own activity. The neuro, interview and time
 * management cards first check two subscription flags. When neither flag is set, they show a
 * dialog instead of opening the course.
 */
package com.garlavio.v2.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garlavio.v2.AllCoursesActivity;
import com.garlavio.v2.BatchesStockActivity;
import com.garlavio.v2.CalendarCourseActivity;
import com.garlavio.v2.CourseFAQActivity;
import com.garlavio.v2.EnglishCourseActivity;
import com.garlavio.v2.MemoryMasteryActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.SagarSirCourses;
import com.garlavio.v2.SecretsToStudyActivity;
import com.garlavio.v2.SubscriptionActivity;
import com.garlavio.v2.TimeManagementActivity;
import com.garlavio.v2.VadicMathActivity;
import com.garlavio.v2.VideoEditingCourseActivity;
import com.garlavio.v2.YogaMasteryActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;

/**
 * Registers itself as the hosting activity's SelectionCallback, but the callback method has an
 * empty body. Card visibility therefore changes only through currentFilterSelectionReal, not
 * through selections sent via that callback.
 */
public class AllCoursesFragment extends Fragment implements View.OnClickListener, AllCoursesActivity.SelectionCallback {

    /**
     * One lock icon per course card. setupViews gives each icon its image from the status flags.
     */
    private ImageView img_lock_maths, img_lock_neuro, img_lock_interview, img_lock_english, img_lock_memory,
            img_lock_maths_advance, img_lock_calendar, img_lock_time_management, img_lock_video_editing,
            img_lock_secrets_to_study, img_lock_stock_market, img_lock_yoga;
    /**
     * The click targets for the courses. onClick tells them apart by comparing the clicked view
     * with these fields or with their layout ids.
     */
    private CardView card_time_management, card_maths, card_neuro, card_interview, card_english, card_matsh_advance,
            card_memory, card_calendar, card_video_editing, card_secrets_to_study, card_stock_market, card_yoga;

    /**
     * Must run on the freshly inflated layout, since every lookup reads from v. The cast throws a
     * ClassCastException if the host is not an AllCoursesActivity.
     */
    private void setupViews(View v) {
        ((AllCoursesActivity) getActivity()).setSelectionListener(this);
        img_lock_maths = v.findViewById(R.id.img_lock_maths);
        img_lock_neuro = v.findViewById(R.id.img_lock_neuro);
        img_lock_interview = v.findViewById(R.id.img_lock_interview);
        img_lock_english = v.findViewById(R.id.img_lock_english);
        img_lock_memory = v.findViewById(R.id.img_lock_memory);
        img_lock_maths_advance = v.findViewById(R.id.img_lock_maths_advance);
        img_lock_calendar = v.findViewById(R.id.img_lock_calendar);
        img_lock_time_management = v.findViewById(R.id.img_lock_time_management);
        img_lock_video_editing = v.findViewById(R.id.img_lock_video_editing);
        img_lock_yoga = v.findViewById(R.id.img_lock_yoga);
        img_lock_stock_market = v.findViewById(R.id.img_lock_stock_market);
        img_lock_secrets_to_study = v.findViewById(R.id.img_lock_secrets_to_study);

        card_video_editing = v.findViewById(R.id.card_video_editing);
        card_maths = v.findViewById(R.id.card_maths);
        card_neuro = v.findViewById(R.id.card_neuro);
        card_interview = v.findViewById(R.id.card_interview);
        card_english = v.findViewById(R.id.card_english);
        card_memory = v.findViewById(R.id.card_memory);
        card_calendar = v.findViewById(R.id.card_calendar);
        card_matsh_advance = v.findViewById(R.id.card_matsh_advance);
        card_yoga = v.findViewById(R.id.card_yoga);
        card_time_management = v.findViewById(R.id.card_time_management);
        card_stock_market = v.findViewById(R.id.card_stock_market);
        card_secrets_to_study = v.findViewById(R.id.card_secrets_to_study);

        // All twelve cards share the single onClick below, so adding a card means adding a branch
        // there as well.
        card_maths.setOnClickListener(this);
        card_video_editing.setOnClickListener(this);
        card_memory.setOnClickListener(this);
        card_neuro.setOnClickListener(this);
        card_interview.setOnClickListener(this);
        card_english.setOnClickListener(this);
        card_calendar.setOnClickListener(this);
        card_matsh_advance.setOnClickListener(this);
        card_yoga.setOnClickListener(this);
        card_time_management.setOnClickListener(this);
        card_stock_market.setOnClickListener(this);
        card_secrets_to_study.setOnClickListener(this);

        // Clears the image of nine lock icons so that a course with no matching flag shows no
        // image. The stock market, secrets to study and maths_advance icons are not cleared here,
        // so they keep their layout image until a flag below sets one.
        img_lock_memory.setImageResource(0);
        img_lock_neuro.setImageResource(0);
        img_lock_interview.setImageResource(0);
        img_lock_time_management.setImageResource(0);
        img_lock_maths.setImageResource(0);
        img_lock_english.setImageResource(0);
        img_lock_calendar.setImageResource(0);
        img_lock_video_editing.setImageResource(0);
        img_lock_yoga.setImageResource(0);

        Boolean b = MyApp.getStatus("isSubscribed");
        if (true || b || MyApp.getStatus("isSubscribedFree")) {
            img_lock_neuro.setImageResource(R.drawable.unlock);
            img_lock_interview.setImageResource(R.drawable.unlock);
            img_lock_time_management.setImageResource(R.drawable.unlock);
            img_lock_calendar.setImageResource(R.drawable.unlock);
        }
        // Each flag unlocks one course on its own, so any mix of locked and unlocked icons is
        // possible. The calendar icon can be set both by the block above and by calendar_done_.
        if (MyApp.getStatus("vadic_done")) {
            img_lock_maths.setImageResource(R.drawable.unlock);
        }
        // Stock market, yoga, secrets to study and video editing use flags ending in _buy, while
        // maths, English, calendar and memory use flags ending in _done or _done_. Each key must
        // match exactly the string the flag was stored under.
        if (MyApp.getStatus("yoga_buy")) {
            img_lock_yoga.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("stock_buy")) {
            img_lock_stock_market.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("secretsToStudy_buy")) {
            img_lock_secrets_to_study.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("eng_done_")) {
            img_lock_english.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("calendar_done_")) {
            img_lock_calendar.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("brain_done_")) {
            img_lock_memory.setImageResource(R.drawable.unlock);
        }
        if (MyApp.getStatus("video_buy")) {
            img_lock_video_editing.setImageResource(R.drawable.unlock);
        }
    }

    /**
     * Empty body, so a selection passed in through this callback leaves every card's visibility as
     * it was.
     */
    @Override
    public void currentFilterSelection(int selection) {

    }

    /**
     * Selection 1 shows all twelve cards. Any other value, such as 0 or 2, shows only the neuro,
     * interview, calendar and time management cards and hides the other eight. The card fields are
     * set only in setupViews, so this only takes effect after onCreateView has run.
     */
    public void currentFilterSelectionReal(int selection) {
        if (selection == 1) {
            card_maths.setVisibility(View.VISIBLE);
            card_video_editing.setVisibility(View.VISIBLE);
            card_memory.setVisibility(View.VISIBLE);
            card_neuro.setVisibility(View.VISIBLE);
            card_interview.setVisibility(View.VISIBLE);
            card_english.setVisibility(View.VISIBLE);
            card_calendar.setVisibility(View.VISIBLE);
            card_matsh_advance.setVisibility(View.VISIBLE);
            card_time_management.setVisibility(View.VISIBLE);
            card_stock_market.setVisibility(View.VISIBLE);
            card_secrets_to_study.setVisibility(View.VISIBLE);
            card_yoga.setVisibility(View.VISIBLE);
        } else {
            // An exception while switching visibility, for example a card field still null, is
            // swallowed. Cards set before the failure keep their new state and the rest keep their
            // old one.
            try {
                card_maths.setVisibility(View.GONE);
                card_video_editing.setVisibility(View.GONE);
                card_memory.setVisibility(View.GONE);
                card_neuro.setVisibility(View.VISIBLE);
                card_interview.setVisibility(View.VISIBLE);
                card_english.setVisibility(View.GONE);
                card_calendar.setVisibility(View.VISIBLE);
                card_matsh_advance.setVisibility(View.GONE);
                card_time_management.setVisibility(View.VISIBLE);
                card_stock_market.setVisibility(View.GONE);
                card_secrets_to_study.setVisibility(View.GONE);
                card_yoga.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Matches the clicked view by identity with a card field for the first three cards and the
     * last one, and by layout id for the rest. The first matching branch wins. Each course branch
     * sets the current list in SingleInstance before calling startActivity, so the list is already
     * in place when the new screen starts.
     */
    @Override
    public void onClick(View view) {
        if (view == card_stock_market) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).stockMarketingList);
            // Only the stock market course sends extra data: the hosting activity's batchNumber
            // under the key batchNumber.
            startActivity(new Intent(getActivity(), BatchesStockActivity.class).putExtra("batchNumber", ((AllCoursesActivity) getActivity()).batchNumber));
        } else if (view == card_secrets_to_study) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).secretsToStudyList);
            startActivity(new Intent(getActivity(), SecretsToStudyActivity.class));
        } else if (view == card_yoga) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).yogaMasteryList);
            startActivity(new Intent(getActivity(), YogaMasteryActivity.class));
        } else if (view.getId() == R.id.card_matsh_advance) {

        } else if (view.getId() == R.id.card_calendar) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).calendarMasteryList);
            startActivity(new Intent(getActivity(), CalendarCourseActivity.class));
        } else if (view.getId() == R.id.card_memory) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).memoryMasteryList);
            startActivity(new Intent(getActivity(), MemoryMasteryActivity.class));
        } else if (view.getId() == R.id.card_english) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).engList);
            startActivity(new Intent(getActivity(), EnglishCourseActivity.class));
        } else if (view.getId() == R.id.card_video_editing) {
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).videoEditingList);
            startActivity(new Intent(getActivity(), VideoEditingCourseActivity.class));
        } else if (view.getId() == R.id.card_interview) {
            // Opens the interview course only when isSubscribed or isSubscribedFree is true.
            // Otherwise a dialog appears: OK opens the subscription screen, and Cancel finishes
            // the hosting activity, closing the whole course list along with this fragment.
            if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("ISA Alert!").setMessage("Arjun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .create().show();
            } else {
                // With an empty impressInterViewerList the click does nothing, so a subscribed
                // user gets no response until the hosting activity has filled this list.
                if (((AllCoursesActivity) getActivity()).impressInterViewerList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).impressInterViewerList);
                    // The neuro card opens the same activity with type neuro. Apart from the
                    // stored list, this extra is the only difference between the two launches.
                    startActivity(new Intent(getActivity(), SagarSirCourses.class).putExtra("type", "interview"));
                }
            }

        } else if (view.getId() == R.id.card_neuro) {
            // Same subscription gate and dialog as the interview card, applied to the neuro
            // course.
            if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("ISA Alert!").setMessage("Arjun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .create().show();
            } else {
                // An empty neuroList makes the click do nothing, as with the interview list.
                if (((AllCoursesActivity) getActivity()).neuroList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).neuroList);
                    startActivity(new Intent(getActivity(), SagarSirCourses.class).putExtra("type", "neuro"));
                }
            }

        } else if (view.getId() == R.id.card_maths) {
            // Maths opens with no subscription or status check, even though its lock icon follows
            // vadic_done. The icon is only a visual marker here, not a gate.
            SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).vadicMathsMasteryList);
            startActivity(new Intent(getActivity(), VadicMathActivity.class));

        } else if (view.getId() == R.id.txt_faqs) {
            // Opens the FAQ screen without setting any video list, so SingleInstance keeps
            // whatever list was set last.
            startActivity(new Intent(getActivity(), CourseFAQActivity.class));
        } else if (view.getId() == R.id.txt_feedback_videos) {

        } else if (view == card_time_management) {
            // Same gate as neuro and interview. When subscribed, this card opens its own activity
            // rather than the shared course activity, and only if timeManagementList is non-empty.
            if (!MyApp.getStatus("isSubscribed") && !MyApp.getStatus("isSubscribedFree")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("ISA Alert!").setMessage("Arjun Sir's Courses (current and future released) will be freely available once you subscribe to the App. There will be further resources such as PDFs, Worksheets added into this section which can be accessed lifetime.\nClick OK to know all the benefits of subscription along with courses.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .create().show();
            } else {
                if (((AllCoursesActivity) getActivity()).timeManagementList.size() > 0) {
                    SingleInstance.getInstance().setCurrentVideoList(((AllCoursesActivity) getActivity()).timeManagementList);
                    startActivity(new Intent(getActivity(), TimeManagementActivity.class));
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all_corses, container, false);
        // The cards and icons are set before the view is returned, so clicks and visibility
        // changes can use the fields from the moment the fragment is shown.
        setupViews(v);
        return v;
    }
}

/*
 * Renders one page of the memory course carousel. newInstance packs the page position and scale
 * into the fragment arguments, and onCreate records the screen size and the host
 * MemoryMasteryActivity. onCreateView loads the current list from SingleInstance into the static
 * mapList, shows the title and thumbnail at that position, and sets the container scale. Tapping
 * the page plays position 0 at once. Later positions play only when brain_done_ is true; otherwise
 * the tap expands the host's bottom sheet.
 */
package com.garlavio.v2.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garlavio.v2.MemoryMasteryActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.VideoWrapper;
import com.garlavio.v2.utils.CarouselLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemFragmentMemory extends Fragment {

    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String DRAWABLE_RESOURE = "resource";
    /**
     * Static, so all page fragments share one list. Each onCreateView replaces it with whatever
     * SingleInstance currently holds, so a page built after another course list was set reads that
     * list instead.
     */
    public static List<VideoWrapper> mapList = new ArrayList<>();
    private MemoryMasteryActivity activity;
    private int screenWidth;
    private int screenHeight;

    /**
     * Fills the pixel width and height used to size the thumbnail. It needs an attached activity,
     * which is why it runs from onCreate.
     */
    @SuppressWarnings("deprecation")
    private void getWidthAndHeight() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
    }

    /**
     * Fragment.instantiate builds the fragment through its no-argument constructor and attaches
     * the bundle as its arguments. Position and scale are therefore read back from the arguments,
     * not from fields.
     */
    public static Fragment newInstance(MemoryMasteryActivity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        return Fragment.instantiate(context, ItemFragmentMemory.class.getName(), b);
    }

    private static void setupListData() {
        mapList = SingleInstance.getInstance().getCurrentVideoList();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        getWidthAndHeight();
        // The tap handler below uses this reference both to play videos and to reach
        // behavior_what_i_get, so the host must be a MemoryMasteryActivity.
        activity = (MemoryMasteryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {

        // With no parent container nothing is inflated and the pager receives no view.
        if (parent == null) {
            return null;
        }
        setupListData();
        final int postion = getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);
        // The thumbnail is the screen width less 50 pixels by one third of the height. For
        // example, a 1080 by 1920 screen gives a 1030 by 640 box.
        int width = screenWidth - 50;
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(width,
                screenHeight / 3);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_image,
                parent, false);

        TextView textview = linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root = linearLayout.findViewById(R.id.root_container);
        ImageView img = linearLayout.findViewById(R.id.pagerImg);
        // If the position has no entry in mapList, the exception is swallowed. The page keeps its
        // layout defaults, has no title tap handler, and may have no thumbnail size set.
        try {
            textview.setText(mapList.get(postion).getTitle());
            img.setLayoutParams(layParam);
            Glide.with(getActivity()).load(mapList.get(postion).getUrl()).into(img);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The about text shows only from position 2 on, labelled one less than the
                    // position, so position 2 shows Day - 1.
                    if (postion > 1) {
                        MyApp.popMessage("Day - " + (postion - 1),
                                mapList.get(postion).getAbout(), getActivity());
                    }
                }
            });
        } catch (Exception e) {
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String videoId = "";
                    // Position 0 plays without any check. Any other position needs brain_done_,
                    // and otherwise opens the host's bottom sheet instead of playing.
                    if (postion != 0) {

                        if (MyApp.getStatus("brain_done_")) {
                            videoId = mapList.get(postion).getId();
                            MyApp.getApplication().decideToPlay(videoId, activity);

                        } else {
                            activity.behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    } else {
                        videoId = mapList.get(postion).getId();
                        MyApp.getApplication().decideToPlay(videoId, activity);
                    }
                } catch (Exception e) {
                    MyApp.popMessage("Error",
                            "Please try again after sometime, fetching data has some issue right now",
                            getActivity());
                }
            }
        });
        root.setScaleBoth(scale);
        return linearLayout;
    }
}

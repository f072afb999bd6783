/*
 * Builds one page of a scaled carousel of vedic maths videos. newInstance packs the page position
 * and scale into arguments, onCreate caches the screen size and the host activity, and
 * onCreateView resolves the shared video list, fills in the title and thumbnail for that position,
 * and wires the taps. The static mapList is shared by every page and is reassigned each time a
 * page's view is created. Tapping position 0 always plays its video; any other position plays only
 * when the "vadic_done" status is set, and otherwise expands the host's bottom sheet.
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
import com.garlavio.v2.R;
import com.garlavio.v2.VadicMathActivity;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.VideoCategories;
import com.garlavio.v2.model.VideoWrapper;
import com.garlavio.v2.utils.CarouselLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemFragmentVadicMath extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView, so both sides must use
     * the same constants.
     */
    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String DRAWABLE_RESOURE = "resource";
    private int screenHeight, screenWidth;
    private VadicMathActivity activity;
    /**
     * Shared by all pages and replaced on every onCreateView, so the click listeners read
     * whichever list was loaded most recently when they run.
     */
    public static List<VideoWrapper> mapList = new ArrayList<>();

    /**
     * Reads the display size in pixels, which needs an attached activity; onCreate calls it for
     * that reason.
     */
    private void getWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Fragment.instantiate builds the page by class name with the bundle as its arguments, so the
     * position and scale survive the system recreating the fragment.
     */
    public static Fragment newInstance(VadicMathActivity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        return Fragment.instantiate(context, ItemFragmentVadicMath.class.getName(), b);
    }

    private static void setupListData() {
        List<VideoWrapper> list = SingleInstance.getInstance().getCurrentVideoList();
        mapList = list;
        try {
            // Probe the current list; fall back to the stored vedic maths list if it is unusable
            String t = list.get(0).getTitle();
        } catch (Exception e) {
            // Any exception from the probe, such as from a null or an empty list, selects the
            // vedic maths entry of the stored map, which is keyed by the category's string value.
            mapList = MyApp.getApplication().readVideoSagarSir().get(String.valueOf(VideoCategories.VEDIC_MATHS));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();
        activity = (VadicMathActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nothing to attach to, so no view is built.
        if (container == null)
            return null;
        setupListData();
        int position = getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);

        // Sizes the image to the screen width minus 50 pixels by a third of the screen height; for
        // example, a 1080x1920 screen gives 1030x640.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - 50,
                (int) (screenHeight / 3.0D));

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_image, container, false);

        TextView tv = linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root = linearLayout.findViewById(R.id.root_container);
        ImageView imageView = linearLayout.findViewById(R.id.pagerImg);
        // If binding fails, for example on an out-of-range position, the page keeps the layout's
        // default text and image, and the scale below is still applied.
        try {
            tv.setText(mapList.get(position).getTitle());
            imageView.setLayoutParams(params);

            Glide.with(getActivity()).load(mapList.get(position).getUrl()).into(imageView);
            final int tempP = position;
            tv.setOnClickListener(v -> {
                // The day description popup is skipped for position 0 and is titled with the
                // position number for every other page.
                if (tempP != 0)
                    MyApp.popMessage("Day - " + tempP, mapList.get(tempP).getAbout(), getActivity());
            });


            linearLayout.setOnClickListener(v -> {
                try {
                    if (tempP != 0) {
                        if (MyApp.getStatus("vadic_done")) {
                            String id = mapList.get(tempP).getId();
                            MyApp.getApplication(). decideToPlay(id, activity);
                        } else {
                            activity.behavior_what_i_get.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    } else {
                        String id = mapList.get(tempP).getId();
                        MyApp.getApplication(). decideToPlay(id, activity);
                    }
                } catch (Exception e) {
                    MyApp.popMessage("Error", "Please try again after sometime, fetching data has some issue right now", getActivity());
                }
            });
        } catch (Exception e) {
        }
        root.setScaleBoth(scale);
        return linearLayout;
    }
}

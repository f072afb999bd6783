/*
 * Renders one page of a course carousel whose host is cast to the course activity it expects.
 * newInstance stores the position and scale as arguments, and onCreate saves the screen size and
 * the host. onCreateView reads the current list from SingleInstance into an instance field, fills
 * the title and a fit-centred thumbnail for that position, and applies the scale. Unlike the
 * memory pages, every position plays its video on tap with no status check. A position with no
 * entry closes the host activity instead of showing an empty page.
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
import com.bumptech.glide.request.RequestOptions;
import com.garlavio.v2.R;
import com.garlavio.v2.SagarSirCourses;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.VideoWrapper;
import com.garlavio.v2.utils.CarouselLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemFragmentSagarSir extends Fragment {

    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String DRAWABLE_RESOURE = "resource";
    private SagarSirCourses activity;
    private int screenWidth;
    private int screenHeight;
    /**
     * An instance field, so each page keeps the list it read when its view was created rather than
     * sharing one static list.
     */
    private List<VideoWrapper> currentVideoList = new ArrayList<>();

    @SuppressWarnings("deprecation")
    private void getWidthAndHeight() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
    }

    /**
     * Same argument packing as the memory page. Position and scale survive recreation because they
     * live in the arguments bundle.
     */
    public static Fragment newInstance(SagarSirCourses context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        return Fragment.instantiate(context, ItemFragmentSagarSir.class.getName(), b);
    }

    private void setupListData() {
        currentVideoList = SingleInstance.getInstance().getCurrentVideoList();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        getWidthAndHeight();
        // The cast requires the host to be the course activity named in newInstance. The tap
        // handler passes this reference to decideToPlay.
        activity = (SagarSirCourses) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {

        if (parent == null) {
            return null;
        }
        setupListData();
        currentVideoList = SingleInstance.getInstance().getCurrentVideoList();
        final int postion = getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);
        // Same sizing as the memory page: screen width less 50 pixels by one third of the height,
        // for example 1030 by 640 on a 1080 by 1920 screen.
        int width = screenWidth - 50;
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(width,
                screenHeight / 3);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_image,
                parent, false);

        TextView textview = linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root = linearLayout.findViewById(R.id.root_container);
        ImageView img = linearLayout.findViewById(R.id.pagerImg);
        // A missing entry shows a short message and finishes the host. The bare layout is still
        // returned so the pager receives a view.
        try {
            textview.setText(currentVideoList.get(postion).getTitle());
        } catch (Exception e) {
            MyApp.showMassage(getActivity(), "Problem occurred...");
            getActivity().finish();
            return linearLayout;
        }
        img.setLayoutParams(layParam);
        RequestOptions options = new RequestOptions();
        // fitCenter scales the whole thumbnail to fit inside the fixed box without cropping.
        options.fitCenter();
        Glide.with(getActivity()).applyDefaultRequestOptions(options).load(currentVideoList.get(postion).getUrl()).into(img);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every position except 0 shows its about text, labelled with the position itself,
                // so position 3 shows Day - 3 (the memory page would show Day - 2).
                if (postion != 0) {
                    MyApp.popMessage("Day - " + (postion), currentVideoList.get(postion).getAbout(), getActivity());
                }
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Any exception while reading the entry or starting playback ends in a popup that
                // asks the user to install an app and try again.
                try {
                    VideoWrapper data = currentVideoList.get(postion);
                    String videoId = data.getId();
                    MyApp.getApplication().decideToPlay(videoId, activity);
                } catch (Exception e) {
                    MyApp.popMessage(getString(R.string.alert),
                            "Please install YouTube application first into your phone & try again.\nThank you",
                            getContext());
                }
            }
        });
        root.setScaleBoth(scale);
        return linearLayout;
    }
}

/*
 * Supplies the pages of a looping carousel to a ViewPager and resizes pages while the user swipes.
 * getCount multiplies the real item count by LOOPS so the pager has many virtual positions, and
 * getItem maps each virtual position back to a real item with a modulo before building its
 * fragment with a starting scale. onPageScrolled finds the current and next page fragments by the
 * tag FragmentPagerAdapter gives them and blends their scales from the swipe offset.
 */
package com.garlavio.v2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlavio.v2.R;
import com.garlavio.v2.SagarSirCourses;
import com.garlavio.v2.fragments.ItemFragmentSagarSir;
import com.garlavio.v2.utils.CarouselLinearLayout;

public class CarouselPagerSagarSirAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.9f;
    /**
     * Works out to 0.1, the amount one page shrinks and the other grows across a full swipe.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private FragmentManager fragmentManager;
    private SagarSirCourses context;
    /**
     * Written by getItem just before it builds each fragment, so it only ever holds the scale of
     * the page created last.
     */
    private float scale;

    public CarouselPagerSagarSirAdapter(SagarSirCourses context, FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // make the first pager bigger than others
        try {
            // The check runs on the virtual position before the modulo, so only the page at
            // FIRST_PAGE starts at full size; other positions that map to the same item start
            // small.
            if (position == SagarSirCourses.FIRST_PAGE)
                scale = BIG_SCALE;
            else
                scale = SMALL_SCALE;

    // Example: with count 5, virtual position 12 shows item 2. With count 0 the modulo throws
    // ArithmeticException, which is caught, and the unreduced position is passed on.
    position = position % SagarSirCourses.count;
    } catch (Exception e) {
        e.printStackTrace();
    }

        return ItemFragmentSagarSir.newInstance(context, position, scale);
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // Example: count 5 and LOOPS 1000 give 5000 pages; if the read throws, the pager
            // reports 0 pages.
            count = SagarSirCourses.count * SagarSirCourses.LOOPS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                // Example: at offset 0.4 the current page goes to 1.0 - 0.04 = 0.96 and the next
                // to 0.9 + 0.04 = 0.94; at offset 1 they have swapped to 0.9 and 1.0.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    private CarouselLinearLayout getRootView(int position) {
        return fragmentManager.findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root_container);
    }

    private String getFragmentTag(int position) {
        // Must match the tag FragmentPagerAdapter builds from the pager id and the item id; that
        // id equals the position only while getItemId keeps its default.
        return "android:switcher:" + context.view_pager.getId() + ":" + position;
    }
}

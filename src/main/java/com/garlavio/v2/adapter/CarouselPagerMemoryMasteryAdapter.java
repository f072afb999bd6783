/*
 * Pages MemoryMasteryActivity's items as fragments in a carousel that feels endless: the page
 * count is the item count times LOOPS, and positions wrap by modulo. While a swipe is in progress,
 * it scales the current page down and the next page up by looking up their fragments by the tags
 * FragmentPagerAdapter assigns.
 */
package com.garlavio.v2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlavio.v2.MemoryMasteryActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.fragments.ItemFragmentMemory;
import com.garlavio.v2.utils.CarouselLinearLayout;

public class CarouselPagerMemoryMasteryAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private MemoryMasteryActivity context;
    private FragmentManager fragmentManager;
    /**
     * Scale chosen in getItem and passed to the new fragment, so it is set just before use.
     */
    private float scale;

    public CarouselPagerMemoryMasteryAdapter(MemoryMasteryActivity context, FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.9f;
    /**
     * The swing between full and reduced size, 0.1 with the values above.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    @Override
    public Fragment getItem(int position) {
        try {
            // make the first page bigger than the others
            if (position == MemoryMasteryActivity.FIRST_PAGE) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }
            // Wrapping maps a looped position to a real item. With count 5, page 12 shows item 2.
            position = position % MemoryMasteryActivity.count;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ItemFragmentMemory.newInstance(context, position, scale);
    }

    /**
     * @return The item count repeated to give the pager an endless feel
     */
    @Override
    public int getCount() {
        int totalCount = 0;
        try {
            // Any exception leaves the count at 0, so the pager shows no pages.
            totalCount = MemoryMasteryActivity.count * MemoryMasteryActivity.LOOPS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCount;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private String getFragmentTag(int position) {
        // Matches the tag FragmentPagerAdapter gives fragments it adds, using the pager's view id
        // and the default item id, which is the position.
        return "android:switcher:" + context.view_pager.getId() + ":" + position;
    }

    /**
     * Scales the current page down and the next page up while scrolling
     *
     * @param position The current index of the viewPager
     * @param positionOffset The Offset of the index
     * @param positionOffsetPixels The pixels offset of the index
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            // Scales are interpolated linearly with the swipe offset. At offset 0.5, both pages
            // sit at 0.95.
            if (positionOffset >= 0f && positionOffset <= 1f) {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CarouselLinearLayout getRootView(int position) {
        // Returns the fragment's root container, whose setScaleBoth resizes the page.
        return fragmentManager.findFragmentByTag(getFragmentTag(position)).getView()
                .findViewById(R.id.root_container);
    }

}

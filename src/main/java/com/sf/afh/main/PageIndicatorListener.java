/*
 * Keeps the two dot images under the pager in step with the selected page. The dots are read from
 * the fragment's rootView, so the listener must be created after that view exists. The order of
 * dotViews must match the page order in MainPagerAdapter.
 */
package com.sf.afh.main;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.sf.afh.R;

import java.util.ArrayList;
import java.util.List;

class PageIndicatorListener implements ViewPager.OnPageChangeListener {

    final MainViewPagerFragment fragment;
    private List<ImageView> dotViews;

    public PageIndicatorListener(MainViewPagerFragment fragment) {
        this.fragment = fragment;
        dotViews = new ArrayList<ImageView>();
        dotViews.add((ImageView) fragment.rootView.findViewById(R.id.view_image_one));
        dotViews.add((ImageView) fragment.rootView.findViewById(R.id.view_image_two));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old page is read from fragment.currentPage before it is overwritten. Moving from
        // page 0 to 1 whitens dot 0, marks dot 1 black and stores 1.
        dotViews.get(fragment.currentPage).setBackgroundResource(R.drawable.ic_white);
        dotViews.get(position).setBackgroundResource(R.drawable.ic_black_point);
        fragment.currentPage = position;
    }
}

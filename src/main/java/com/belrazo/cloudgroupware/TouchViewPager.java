package com.belrazo.cloudgroupware;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image viewer: a page change moves the page indicator.
 */
public class TouchViewPager extends ViewPager {

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageViewer.updatePageIndicator(position + 1);
            }
        });
    }
}

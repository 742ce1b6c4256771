/*
 * Once a second finger lands, the pager stops intercepting until the next ACTION_DOWN, so the
 * zoomable page keeps the pinch. Each selected page passes its 1-based number to ImageViewer.
 */
package com.belrazo.cloudgroupware;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image viewer: a page change moves the page indicator. Gestures of two or more
 * fingers are left to the image until the next first touch; one finger turns the pages.
 */
public class TouchViewPager extends ViewPager {

    private boolean multiTouch;

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the first page shows as 1.
                ImageViewer.updatePageIndicator(position + 1);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        }
        // Sticky within one gesture: a pinch that drops back to one finger still isn't
        // intercepted, and only a new first touch resets it.
        multiTouch |= event.getPointerCount() > 1;
        // Short-circuit: while multiTouch is set, the pager's own interception isn't run at all.
        return !multiTouch && super.onInterceptTouchEvent(event);
    }
}

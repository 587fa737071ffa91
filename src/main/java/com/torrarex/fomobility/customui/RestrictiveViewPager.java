/*
 * Gates all touch handling of the pager on one flag. While the flag is false, both touch
 * interception and touch handling return false, so drags never reach ViewPager and no swipe
 * happens.
 */
package com.torrarex.fomobility.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. setCurrentItem still changes the page.
 */
public class RestrictiveViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public RestrictiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with paging off super never sees the event at all.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }
}

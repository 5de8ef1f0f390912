/*
 * ViewPager that sizes itself to its tallest page and, on leaving the window, returns its page
 * views to the NativeAdStrategy set through setAds.
 */
package com.android.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NativeViewPager extends ViewPager {
    NativeAdStrategy ads;

    public NativeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAds(NativeAdStrategy ads) {
        this.ads = ads;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int finalHeightMeasureSpec;
        // Each page is measured at the given width with no height limit, and the tallest sets an
        // exact height: pages of 120 and 200 pixels make the pager 200 tall, and with no pages it
        // is 0 tall.
        if (childCount > 0) {
            int maxHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // 对每个子View进行下测量；
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = child.getMeasuredHeight();
                // 取子View中最大的高度；
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        } else {
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        int childCount;
        // Children are released back to front, so removing one does not shift the index of those
        // still to visit; ads must have been set whenever pages are present.
        if ((childCount = getChildCount()) > 0) {
            for (int i = childCount - 1; i >= 0; i--) {
                View childView = getChildAt(i);
                removeView(childView);
                ads.releaseView(childView);
            }
            removeAllViews();
        }
        clearOnPageChangeListeners();
        // With ads dropped, setAds must be called again before the pager is reused with pages.
        ads = null;
    }
}

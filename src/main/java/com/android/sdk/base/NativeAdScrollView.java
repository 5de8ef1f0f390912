/*
 * Wraps a NativeViewPager, built with the same attributes, in a frame and plays a short hint on
 * each attach: the pager jumps to page 1, then animates back to page 0 five seconds later. A
 * scroll listener receives the swipe offset while page 0 moves, and scrolling beyond page 1
 * cancels the pending return.
 */
package com.android.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.util.AppUtil;
import com.android.client.Listeners.ProgressListener;

public class NativeAdScrollView extends FrameLayout {
    private NativeViewPager pager;
    /**
     * 1, so the auto-scroll starts whenever the view is attached.
     */
    private int pagerState = 1;

    public NativeAdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(pager = new NativeViewPager(context, attrs));
    }

    public NativeAdScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(pager = new NativeViewPager(context, attrs));

    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem(0, true);
        }
    };

    private void startAutoScroll() {
        pager.setCurrentItem(1);
        // Removing first keeps repeated attaches from queuing more than one return.
        AppUtil.removeCallbacks(autoScrollRunnable);
        AppUtil.postDelayed(autoScrollRunnable, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        switch (pagerState) {
            case 1:
                startAutoScroll();
                break;
            default:
                break;
        }
    }

    private ProgressListener scrollListener;

    /**
     * Each non-null call adds another page-change listener, and all of them report to whichever
     * listener was set last; null is ignored and keeps the previous one.
     */
    public void setScrollListener(ProgressListener scrollListener) {
        if (scrollListener != null) {
            this.scrollListener = scrollListener;
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // positionOffset runs from 0 to 1 while moving between page 0 and page 1, so
                    // the listener sees how far the swipe has gone.
                    if (position == 0) {
                        NativeAdScrollView.this.scrollListener.onProgress(positionOffset);
                    } else if (position > 1) {
                        AppUtil.removeCallbacks(autoScrollRunnable);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pager while this view is still attached triggers the pager's own detach
        // cleanup, which hands its pages back to the ad strategy.
        removeAllViewsInLayout();
        super.onDetachedFromWindow();
    }
}

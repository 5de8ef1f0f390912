/*
 * Draws one bar, a pager page wide in share of the view, and slides it with the pager's scroll
 * callbacks. setViewPager registers this view as a page-change listener and detachViewPager
 * removes it. The callbacks update position and offset, which onDraw turns into the bar's left
 * edge. onPageSelected also forwards the page to the listener.
 */
package com.pridalor.music.player.offline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dobimobi.offline.music.player.R;

/**
 * A bar under the tab titles that follows the pager as it scrolls, one slot per page, and reports
 * each page the pager selects.
 */
public class Indicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private OnPageSelectedListener listener;
    private int position;
    private float offset;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.A1));
    }

    /**
     * Detaches any earlier pager first, so this view never listens to two pagers; pager must not
     * be null.
     */
    public void setViewPager(ViewPager pager) {
        detachViewPager();
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, so the bar is placed correctly before any scroll
        // happens.
        position = pager.getCurrentItem();
        invalidate();
    }

    public void detachViewPager() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
    }

    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * position is the leftmost visible page, and positionOffset, 0 to 1, is how far the next page
     * has come in, so the bar moves smoothly between slots.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        offset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager, no adapter or no pages nothing is drawn, which also avoids a division by
        // zero.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float slot = (float) getWidth() / count;
        // With a width of 300 and 3 pages the slots are 100 px wide; position 1 with offset 0.5
        // draws the bar from 150 to 250.
        float left = (position + offset) * slot;
        canvas.drawRect(left, 0, left + slot, getHeight(), paint);
    }
}

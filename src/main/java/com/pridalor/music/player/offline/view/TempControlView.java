/*
 * Draws a track arc, a value arc sized by where the value sits between min and max, and, unless
 * hidden, the value as centred text. A touch-down records the finger's angle around the centre.
 * Each move adds the signed change in angle to a running total, and every whole angleRate in that
 * total becomes one step. The new value is clamped to the range. setProgress sets the range and
 * value without calling the listener.
 */
package com.pridalor.music.player.offline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dobimobi.offline.music.player.R;

/**
 * A rotary knob over a range of whole numbers. Its arc covers 270 degrees from the lower left;
 * turning a finger around the centre changes the value by one for every angleRate degrees, and
 * each change made by the finger is reported to the listener.
 */
public class TempControlView extends View {

    public interface OnTempChangeListener {
        void onTempChanged(int temp);
    }

    /**
     * Canvas angles run clockwise from the positive x axis, so the arc runs from 135 to 405 (45)
     * degrees, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnTempChangeListener listener;
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private float angleRate = 1;
    private boolean hideText;
    /**
     * Kept apart from View's own enabled state; only setEnable changes it.
     */
    private boolean enabled = true;
    /**
     * lastAngle is the finger angle at the previous event; turned holds the degrees not yet turned
     * into whole steps.
     */
    private float lastAngle;
    private float turned;

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.A2));
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(stroke);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Degrees the finger turns for one step of the value.
     */
    public void setAngleRate(float angleRate) {
        this.angleRate = angleRate;
    }

    public void setHidetext(boolean hide) {
        hideText = hide;
        invalidate();
    }

    /**
     * A disabled knob is drawn grey and ignores touches.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        invalidate();
    }

    /**
     * A max below min is raised to min, and the value is clamped, so (0, 10, 15) stores 10.
     */
    public void setProgress(int min, int max, int value) {
        this.min = min;
        this.max = Math.max(min, max);
        this.value = Math.max(this.min, Math.min(this.max, value));
        invalidate();
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The angle of the touch around the view centre, -180 to 180 degrees, with 0 to the right and
     * 90 straight down, since y grows downward.
     */
    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // turned is reset so leftover degrees from an earlier gesture do not count.
                lastAngle = touchAngle(event);
                turned = 0;
                // Stops a scrolling parent from taking over the gesture while the finger circles.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                // Moving from 170 to -170 degrees gives a raw -340, which the check below turns
                // into +20.
                float delta = angle - lastAngle;
                // Crossing the ±180° seam must not count as a full turn back.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastAngle = angle;
                turned += delta;
                // The cast truncates toward zero, so a partial step stays in turned in either
                // direction; with angleRate 5 and turned 12, steps is 2 and 2 degrees remain.
                int steps = (int) (turned / angleRate);
                if (steps != 0) {
                    turned -= steps * angleRate;
                    // At either end the extra steps are dropped, and the listener runs only when
                    // the value really changes.
                    int next = Math.max(min, Math.min(max, value + steps));
                    if (next != value) {
                        value = next;
                        invalidate();
                        if (listener != null) {
                            listener.onTempChanged(value);
                        }
                    }
                }
                return true;
            // Other actions are consumed too, so the rest of the gesture stays with this view.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by a full stroke width, which leaves room for the rounded caps.
        float inset = trackPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // share is 0 for an empty range; min 0, max 20 and value 5 give 0.25, a 67.5 degree arc.
        float share = max == min ? 0 : (float) (value - min) / (max - min);
        valuePaint.setColor(enabled ? ContextCompat.getColor(getContext(), R.color.A1)
                : ContextCompat.getColor(getContext(), R.color.A3));
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * share, false, valuePaint);
        if (!hideText) {
            canvas.drawText(String.valueOf(value), getWidth() / 2f,
                    getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}

/*
 * Draws a vertical progress bar with a bitmap thumb and lets the user drag it while active.
 * onMeasure records the size. draw lays out a track and a progress segment from progress/max, puts
 * the thumb on the segment's top edge, and then reports progress to the listener. Touches are
 * handled only after setActive(true); a drag maps the finger's y to a new progress value and
 * redraws. Call release only after the view stops drawing, because it recycles the thumb bitmap
 * that draw reads.
 */
package com.pridalor.music.player.offline.view.vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pridalor.music.player.offline.util.DisplayUtil;
import com.dobimobi.offline.music.player.R;

public class VerticalSeekbar extends View {

	private ProgressListener listener = null;

	/**
	 * Measured size in pixels, taken straight from the measure specs; both stay 0 until the first
	 * measure.
	 */
	private int width = 0;
	private int height = 0;

	private Bitmap thumb = null;
	/**
	 * Width of the track and progress segment, recomputed in draw as half the thumb bitmap's
	 * width.
	 */
	private int thumbWidth = 0;


	private float cornerRadius = 0F;
	private RectF trackRect = null;
	private RectF progressRect = null;

	private RectF bounds = null;

	private Paint paint = null;
	private int max = 100;
	private int progress = 50;

	/**
	 * True from an ACTION_DOWN inside the view until the next UP or CANCEL; MOVE events change
	 * progress only while it is set.
	 */
	private boolean dragging = false;

	/**
	 * Gates touch handling and selects how the progress segment is painted: filled with R.color.A1
	 * when true, white outline when false.
	 */
	private boolean active = false;

	public VerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VerticalSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		bounds = new RectF(0, 0, width, height);
	}

	private void init() {
		setClickable(true);
		if (thumb == null) {
		    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ball);
		}
		cornerRadius = DisplayUtil.dp2px(getContext(), 4);

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

        // Layout example: with height 400, a thumb 40 px tall and progress 50 of 100, the track
        // runs from y 20 to 380. The segment runs from (1-0.5)*360+20 = 200 to 380, and the thumb
        // is drawn from y 180, so its centre sits on the segment top.
        thumbWidth = (int) (thumb.getWidth() * 0.5f);
		// draw track
        trackRect = new RectF((width-thumbWidth)/2,
                thumb.getHeight()/2,(width+thumbWidth) / 2,
                height - thumb.getHeight()/2);

		paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

		// draw progress bar
		progressRect = new RectF((width-thumbWidth)/2,
                (1- (progress*1.0f/max))*(height - thumb.getHeight()) + thumb.getHeight()/2,
                (width+thumbWidth) / 2, height - thumb.getHeight()/2);
		if (active) {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ball);
		    paint.setColor(ContextCompat.getColor(getContext(), R.color.A1));
            paint.setStyle(Paint.Style.FILL);
		} else {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ball);
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setStyle(Paint.Style.STROKE);
		}

        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

		// draw thumb
        canvas.drawBitmap(thumb, (width - thumb.getWidth())/2,
                (1- (progress*1.0f/max))*(height - thumb.getHeight()), null);

		// This runs on every draw, so the listener hears the current value after any redraw, not
		// only after a change.
		if (listener != null) {
			listener.onProgressChanged(progress);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!active) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchInside(event.getX(), event.getY())) {
			    dragging = true;
				updateProgressFromY(event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
                updateProgressFromY(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		    dragging = false;
			break;
		}
		// setClickable(true) in init makes the default handler return true, so the view keeps
		// receiving the MOVE and UP events of the gesture.
		return super.onTouchEvent(event);
	}

	private boolean isTouchInside(float x, float y) {
		if (bounds != null) {
			return bounds.contains(x, y);
		} else {
			return false;
		}
	}

    /**
     * Maps y over the whole view height, with the top giving max and the bottom giving 0. For
     * example, height 400, y 100 and max 100 give (1-0.25)*100 = 75; results outside 0..max are
     * clamped.
     */
    private void updateProgressFromY(float y) {
        progress = (int) ((1.0F - y / height) * max);
        if (progress >= max) {
            progress = max;
        } else if (progress <= 0){
            progress = 0;
        }
        Log.e("vertical seekbar", "progress = " + progress);
        invalidate();
    }

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Also requests a redraw, so the colour change shows at once.
	 */
	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

    public void release() {
        listener = null;
        if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
            thumb = null;
        }
    }
}

package com.pridalor.music.player.offline.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pridalor.music.player.offline.view.visualizer.FftData;

/**
 * Draws every divisions-th FFT bin as a bar, from the bottom of the rect up, or from the top down
 * when top is set. The bars are dashed with the given intervals and phase.
 */
public class BarGraphRenderer extends Renderer {

    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top, float[] intervals, float phase) {
        this.divisions = Math.max(1, divisions);
        this.paint = paint;
        this.top = top;
        paint.setPathEffect(new DashPathEffect(intervals, phase));
    }

    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        byte[] fft = data.data;
        if (fft == null) {
            return;
        }
        int bins = fft.length / 2;
        for (int i = divisions; i < bins; i += divisions) {
            float x = rect.left + rect.width() * i / (float) bins;
            float height = Math.min(rect.height(), magnitudeDb(fft, i) * 2 * rect.height() / 100f);
            if (top) {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}

/*
 * Builds one Path per frame, starting at the first sample on the left edge. Each sample taken adds
 * a quadratic curve whose control point is the previous sample and whose end is the midpoint
 * toward the new one. A final line reaches the last sample taken. The Path object is reused and
 * reset every frame.
 */
package com.pridalor.music.player.offline.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.pridalor.music.player.offline.view.visualizer.WaveformData;

/**
 * Draws the waveform as a smooth curve through every divisions-th sample.
 */
public class WaveRenderer extends Renderer {

    private final int divisions;
    private final Paint paint;
    private final boolean cycleColor;
    private final Path path = new Path();

    public WaveRenderer(int divisions, Paint paint, boolean cycleColor) {
        this.divisions = Math.max(1, divisions);
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, WaveformData data, Rect rect) {
        byte[] wave = data.data;
        if (wave == null || wave.length < 2) {
            return;
        }
        cycle(paint, cycleColor);
        path.reset();
        float lastX = rect.left;
        float lastY = LineRenderer.sampleY(wave[0], rect);
        path.moveTo(lastX, lastY);
        // Samples between multiples of divisions are skipped, so the last sample is reached only
        // when length - 1 is such a multiple; 1024 samples with divisions 4 stop at 1020.
        for (int i = divisions; i < wave.length; i += divisions) {
            float x = rect.left + rect.width() * i / (float) (wave.length - 1);
            float y = LineRenderer.sampleY(wave[i], rect);
            // Ending each curve at a midpoint, with the sample as its control point, makes
            // neighbouring curves meet at matching slopes, so the line has no corners.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
        // Covers the last half-gap, from the final midpoint to the final sample taken.
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
    }
}

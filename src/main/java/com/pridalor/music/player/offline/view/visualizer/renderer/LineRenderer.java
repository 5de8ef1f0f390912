/*
 * Turns each pair of neighbouring samples into one segment, with x spread evenly from the left
 * edge to the right and y from sampleY. All segments are drawn in one drawLines call, after the
 * paint's colour may have been cycled.
 */
package com.pridalor.music.player.offline.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pridalor.music.player.offline.view.visualizer.WaveformData;

/**
 * Draws the waveform as one line across the rect, centred vertically.
 */
public class LineRenderer extends Renderer {

    private final Paint paint;
    private final boolean cycleColor;

    public LineRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, WaveformData data, Rect rect) {
        byte[] wave = data.data;
        // At least two samples are needed to make a segment.
        if (wave == null || wave.length < 2) {
            return;
        }
        cycle(paint, cycleColor);
        // Four floats per segment, and n samples give n - 1 segments.
        float[] points = new float[(wave.length - 1) * 4];
        for (int i = 0; i < wave.length - 1; i++) {
            points[i * 4] = rect.left + rect.width() * i / (float) (wave.length - 1);
            points[i * 4 + 1] = sampleY(wave[i], rect);
            points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (wave.length - 1);
            points[i * 4 + 3] = sampleY(wave[i + 1], rect);
        }
        canvas.drawLines(points, paint);
    }

    /**
     * Waveform samples are unsigned 8-bit, 128 being silence.
     */
    static float sampleY(byte sample, Rect rect) {
        // Adding 128 and casting back to byte centres the unsigned sample on zero: 128 maps to 0,
        // the middle; 255 maps to 127, near the bottom; and 0 maps to -128, the top.
        return rect.top + rect.height() / 2f + ((byte) (sample + 128)) * (rect.height() / 2f) / 128f;
    }
}

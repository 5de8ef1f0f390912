/*
 * On each frame it can first move the paint to the next hue. It then draws a line for each bin at
 * divisions, 2*divisions and so on, below half the capture length. Each line starts on a circle
 * whose radius is a quarter of the rect's smaller side, points outward, and has a length in
 * proportion to that bin's decibel magnitude.
 */
package com.pridalor.music.player.offline.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pridalor.music.player.offline.view.visualizer.FftData;

/**
 * Draws every divisions-th FFT bin as a bar pointing outwards from a circle in the middle of the
 * rect, the bins going once around it.
 */
public class CircleBarRenderer extends Renderer {

    private final Paint paint;
    private final int divisions;
    private final boolean cycleColor;

    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        this.paint = paint;
        // Values below 1 become 1, so the loop always moves forward.
        this.divisions = Math.max(1, divisions);
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, FftData data, Rect rect) {
        byte[] fft = data.data;
        if (fft == null) {
            return;
        }
        cycle(paint, cycleColor);
        int bins = fft.length / 2;
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int i = divisions; i < bins; i += divisions) {
            // Bin i sits at i/bins of a full turn, starting at the right and going clockwise on
            // screen; with 512 bins, bin 128 points straight down.
            double angle = 2 * Math.PI * i / bins;
            // A magnitude of 50 dB makes a bar as long as the radius.
            float length = magnitudeDb(fft, i) * radius / 50f;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * radius, cy + sin * radius,
                    cx + cos * (radius + length), cy + sin * (radius + length), paint);
        }
    }
}

package com.pridalor.music.player.offline.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pridalor.music.player.offline.view.visualizer.FftData;
import com.pridalor.music.player.offline.view.visualizer.WaveformData;

/**
 * One layer of a VisualizerView. Each frame it gets the current waveform and the current FFT; a
 * renderer draws from whichever of the two it shows.
 */
public abstract class Renderer {

    public void render(Canvas canvas, WaveformData data, Rect rect) {
    }

    public void render(Canvas canvas, FftData data, Rect rect) {
    }

    /**
     * The magnitude of FFT bin i (1 .. n/2 - 1) in decibels, 0 for silence. The capture holds the
     * real part of bin i at 2i and the imaginary part at 2i + 1.
     */
    static float magnitudeDb(byte[] fft, int i) {
        float re = fft[2 * i];
        float im = fft[2 * i + 1];
        float magnitude = re * re + im * im;
        return magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0;
    }

    private float hue = 0;

    /**
     * With cycleColor the paint takes a full colour of this renderer's own on every frame, whatever
     * colour it had, the hue moving on a little each time; its alpha stays.
     */
    void cycle(Paint paint, boolean cycleColor) {
        if (cycleColor) {
            hue = (hue + 1) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), new float[]{hue, 1, 1}));
        }
    }
}

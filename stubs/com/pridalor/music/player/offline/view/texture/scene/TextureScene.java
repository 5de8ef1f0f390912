/*
 * Stand-in for the texture visualizer's scene (not rebuilt here): a plain 2D picture of the
 * waveform over the spectrum, drawn on a canvas of the scene's size.
 */
package com.pridalor.music.player.offline.view.texture.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Clears to black, draws spectrum bars from bin 1 (hypot of each byte pair, 128 filling the
 * height), then joins waveform samples, re-centred by adding 128, across the width.
 */
public class TextureScene {

    private final int width;
    private final int height;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint();

    public TextureScene(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        wavePaint.setColor(Color.rgb(222, 92, 143));
        wavePaint.setStrokeWidth(2);
        barPaint.setColor(Color.rgb(109, 229, 255));
    }

    public void draw(Canvas canvas, byte[] waveform, byte[] fft) {
        canvas.drawColor(Color.BLACK);
        if (fft != null && fft.length > 2) {
            int bins = fft.length / 2;
            float barWidth = (float) width / bins;
            for (int i = 1; i < bins; i++) {
                float magnitude = (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
                canvas.drawRect(i * barWidth, height - magnitude * height / 128f, (i + 1) * barWidth, height, barPaint);
            }
        }
        if (waveform != null && waveform.length > 1) {
            for (int i = 0; i < waveform.length - 1; i++) {
                canvas.drawLine(i * (float) width / (waveform.length - 1), y(waveform[i]),
                        (i + 1) * (float) width / (waveform.length - 1), y(waveform[i + 1]), wavePaint);
            }
        }
    }

    private float y(byte sample) {
        return height / 2f + ((byte) (sample + 128)) * (height / 2f) / 128f;
    }
}

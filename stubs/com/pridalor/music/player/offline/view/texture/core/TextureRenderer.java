/*
 * Stand-in for the texture visualizer's renderer (not rebuilt here): instead of rendering a 3D
 * scene it draws the scene's plain 2D picture of the latest waveform and spectrum on the
 * TextureView's surface.
 */
package com.pridalor.music.player.offline.view.texture.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.pridalor.music.player.offline.view.visualizer.FftData;
import com.pridalor.music.player.offline.view.visualizer.WaveformData;

public class TextureRenderer implements TextureView.SurfaceTextureListener {

    private final Context context;
    private SceneController sceneController;
    private Surface surface;
    private byte[] waveform;
    private byte[] fft;

    /**
     * captureSize is the length of the data to come; the plain picture needs no buffer for it.
     */
    public TextureRenderer(Context context, int captureSize) {
        this.context = context;
    }

    public void setSceneController(SceneController controller) {
        sceneController = controller;
    }

    public void updateWaveform(WaveformData data) {
        waveform = data.data;
        drawFrame();
    }

    public void updateFft(FftData data) {
        fft = data.data;
        drawFrame();
    }

    private void drawFrame() {
        if (surface == null || sceneController == null || sceneController.scene == null) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            sceneController.scene.draw(canvas, waveform, fft);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        onSurfaceTextureSizeChanged(texture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (sceneController != null && width > 0 && height > 0) {
            sceneController.onSizeChanged(context, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

/*
 * Shows live audio visuals for the player's current audio session in one of two modes. Mode 0
 * draws line and circle-bar renderers in a VisualizerView, and mode 1 draws through a
 * TextureRenderer on a TextureView. onResume joins the playback event dispatcher and, with
 * record-audio permission, attaches an Android Visualizer to the player's session. The
 * Visualizer's capture callbacks push waveform and FFT bytes to whichever mode displayMode
 * selects. Engines are cached per session id and released in onDestroy, title and author follow
 * music-change events, and session changes reattach.
 */
package com.pridalor.music.player.offline;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.DisplayUtil;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.view.texture.core.SceneController;
import com.pridalor.music.player.offline.view.texture.core.TextureRenderer;
import com.pridalor.music.player.offline.view.texture.scene.TextureScene;
import com.pridalor.music.player.offline.view.visualizer.FftData;
import com.pridalor.music.player.offline.view.visualizer.VisualizerView;
import com.pridalor.music.player.offline.view.visualizer.WaveformData;
import com.pridalor.music.player.offline.view.visualizer.renderer.CircleBarRenderer;
import com.pridalor.music.player.offline.view.visualizer.renderer.LineRenderer;
import com.dobimobi.offline.music.player.R;

import java.util.HashMap;
import java.util.Map;

public class VisualizerActivity extends BaseActivity implements
        Visualizer.OnDataCaptureListener,
        PlaybackEventDispatcher.PlaybackListener {

    private VisualizerView visualizerView;

    @SuppressWarnings("all")
    private TextureView textureView;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Keyed by audio session id, so returning to a session reuses its engine instead of creating
     * another. Entries stay until onDestroy.
     */
    private Map<Integer, Visualizer> visualizers = new HashMap<>();

    /**
     * The engine most recently attached; its capture callbacks feed the display.
     */
    private Visualizer currentVisualizer = null;

    /** The renderer for texturing mode display */
    @SuppressWarnings("all")
    private TextureRenderer textureRenderer;

    /** A listener that is invoked whenever the (texturing mode) visualizer should change size */
    @SuppressWarnings("all")
    private SceneController sizeChangeListener;

    private boolean rendererStarted = false;

    /**
     * 0 selects the renderer view and 1 the texture view. Any other value, such as the one set in
     * onDestroy, makes the capture callbacks draw nothing.
     */
    private int displayMode = 0;

    /**
     * Toggles between the two modes. Renderers are cleared before the switch because
     * setupVisualizerPaints adds a fresh pair on every call.
     */
    public void onLeft(View view) {
        if (displayMode == 0) {
            displayMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            startTextureMode();
        } else if (displayMode == 1) {
            displayMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupVisualizerPaints(visualizerView);
        }
    }

    /**
     * Same toggle as onLeft, so either button flips the mode.
     */
    public void onRight(View view) {
        if (displayMode == 0) {
            displayMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            startTextureMode();
        } else if (displayMode == 1) {
            displayMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupVisualizerPaints(visualizerView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualize);
        initViews();
    }

    @Override
    protected void initViews() {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        textureView = (TextureView) findViewById(R.id.textureView);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        setupVisualizerPaints(visualizerView);
        displayMode = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // updateSongInfo throws on a null current song, and catching it leaves the previous
            // title text in place.
            updateSongInfo(BridgeClient.getInstance().getCurrentMusic());
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlaybackEventDispatcher.getInstance().addListener(this);
        // Without permission no engine is attached now. The permission result only shows a toast
        // on refusal, and the attach happens on a later resume once the permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                // If attaching to the player's audio session or starting throws, the activity closes.
                attachSession(BridgeClient.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            } catch (RuntimeException e) {
                finish();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlaybackEventDispatcher.getInstance().removeListener(this);
        // Paired with onResume: the listener is removed and drawing stops while the screen is not
        // in front.
        visualizerView.setStopped(true);
    }

    @Override
    protected void onDestroy() {
        // Set first so that capture callbacks arriving during teardown skip both display branches.
        displayMode = -1;
        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
        }
        if (visualizers != null) {
            // The engines hold native effect resources, so each is released before it is dropped.
            for (Visualizer visualizer : visualizers.values()) {
                visualizer.release();
            }
            visualizers.clear();
            visualizers = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any result other than exactly one permission with one grant, including an
            // interrupted empty one, is treated as refused.
            if (permissions.length != 1 || grantResults.length != 1) {
                showToast(R.string.permission_not_allowed);
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showToast(R.string.permission_not_allowed);
                }
            }
        }
    }

    /**
     * Each call adds a new line renderer (1 dp stroke) and a circle-bar renderer (3 dp stroke,
     * LIGHTEN blending) in the same colour, so callers clear the view's renderers first. A null
     * view is caught and printed.
     */
    private void setupVisualizerPaints(VisualizerView view) {
        try {
            // Create the paints we want to use for rendering with our visualizer
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(DisplayUtil.dp2px(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(0xFF, 0xDE, 0x5C, 0x8F));
            LineRenderer lineRenderer = new LineRenderer(linePaint, true);
            view.addRenderer(lineRenderer);

            Paint barPaint = new Paint();
            barPaint.setStrokeWidth(DisplayUtil.dp2px(this, 3));
            barPaint.setAntiAlias(true);
            barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            barPaint.setColor(Color.argb(0xFF, 0xDE, 0x5C, 0x8F));
            CircleBarRenderer barRenderer = new CircleBarRenderer(barPaint, 32, true);
            view.addRenderer(barRenderer);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void startTextureMode() {
        try {
            // The flag is set before the setup runs, so texture mode is built at most once per
            // activity, even if a later step throws. Switching back to mode 1 reuses the same
            // renderer.
            if (rendererStarted) return;
            rendererStarted = true;

            // The capture size is capped at 512 and the renderer gets half. A maximum of 1024
            // gives 512 and 256; a maximum of 256 gives 256 and 128.
            int maxArraySize = Visualizer.getCaptureSizeRange()[1];
            int arraySize = maxArraySize > 512 ? 512 : maxArraySize;

            textureRenderer = new TextureRenderer(this, arraySize / 2);
            textureView.setSurfaceTextureListener(textureRenderer);
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // On each layout, passes null for the SurfaceTexture argument along with the
                    // view's current width and height.
                    textureRenderer.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
                }
            });
            textureView.requestLayout();

            // Each size change builds a new TextureScene for the new width and height, so the
            // scene is rebuilt to the surface size.
            sizeChangeListener = new SceneController() {
                @Override
                public void onSizeChanged(Context ctx, int width, int height) {
                    setScene(new TextureScene(ctx, width, height));
                    VisualizerActivity.this.invalidateOptionsMenu();
                }
            };
            textureRenderer.setSceneController(sizeChangeListener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Capture runs at half the maximum rate, with both waveform and FFT delivery turned on. Any
     * RuntimeException from creating or configuring the engine is printed here.
     */
    private void attachSession(int sessionId) {
        try {
            // A cached engine is reused; otherwise a new one is created for the session and
            // cached. Either way the view is pointed at the current engine.
            if (visualizers.containsKey(sessionId)) {
                currentVisualizer = visualizers.get(sessionId);
                visualizerView.setVisualizer(currentVisualizer);
            } else {
                currentVisualizer = new Visualizer(sessionId);
                visualizerView.setVisualizer(currentVisualizer);
                visualizers.put(sessionId, currentVisualizer);
            }
            // This activity's capture listener feeds whichever mode is shown.
            currentVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
            // Reapplies the current mode so the renderers or texture mode are set up again after
            // the engine switch.
            applyDisplayMode(displayMode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renderers are cleared before either branch, so mode 0 gets exactly one fresh pair and mode 1
     * leaves the hidden view empty.
     */
    private void applyDisplayMode(int mode) {
        visualizerView.clearRenderers();
        if (mode == 0) {
            visualizerView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            setupVisualizerPaints(visualizerView);
        } else if (mode == 1) {
            visualizerView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            startTextureMode();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // The update is posted to MainHandler so the views are set from that handler's queue
        // rather than inside the dispatcher's call. A null song is ignored.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateSongInfo(music);
                } catch (NullPointerException e) {
                    return;
                }
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(final int sessionId) {
        // Reattaching is posted the same way. A new session id creates and caches a new engine,
        // while a known one reuses its cached engine.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                attachSession(sessionId);
            }
        });
    }

    /**
     * A null music throws NullPointerException, which the callers catch.
     */
    private void updateSongInfo(Music music) throws NullPointerException {
        titleView.setText(music.title);
        subtitleView.setText(music.author);
    }

    /**
     * Progress, play-state and key events belong to the listener interface, but this screen does
     * nothing with them.
     */
    @Override
    public void onProgress(int position, int duration) {

    }

    @Override
    public void onPlayStateChanged(String status) {

    }

    @Override
    public void onKeyEvent(String key, boolean enabled) {

    }

    // 有数据更新时的回调方法
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // Mode 0 hands the raw bytes to the view. Mode 1 wraps them with offset 0 and half the
        // array length, so 512 bytes become a 256-long slice. A null target is skipped.
        if (displayMode == 0) {
            if (visualizerView != null) {
                visualizerView.setWaveform(waveform);
            }
        } else if (displayMode == 1) {
            if (textureRenderer != null) {
                textureRenderer.updateWaveform(new WaveformData(waveform, 0, waveform.length / 2));
            }
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // FFT bytes follow the same route as the waveform, with the same halving for texture mode.
        if (displayMode == 0) {
            if (visualizerView != null) {
                visualizerView.setFft(fft);
            }
        } else if (displayMode == 1) {
            if (textureRenderer != null) {
                textureRenderer.updateFft(new FftData(fft, 0, fft.length / 2));
            }
        }
    }
}

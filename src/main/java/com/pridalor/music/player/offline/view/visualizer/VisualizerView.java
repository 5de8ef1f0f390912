/*
 * Shows audio captures through pluggable renderers. Byte arrays arrive from the callback installed
 * by setVisualizer or from a CaptureDispatcher listener; each one replaces the stored array and
 * requests a redraw. onDraw hands the latest waveform and FFT to every renderer, which paint into
 * an offscreen bitmap. It then dims that bitmap with a multiply pass so older frames fade, and
 * copies it onto the view. onMeasure supplies the centred square area used when centering is on,
 * and setStopped suppresses drawing.
 */
package com.pridalor.music.player.offline.view.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.pridalor.music.player.offline.view.visualizer.renderer.Renderer;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that draws visualizations of data received from a {@link Visualizer.OnDataCaptureListener#onWaveFormDataCapture } and {@link Visualizer.OnDataCaptureListener#onFftDataCapture }
 */
public class VisualizerView extends View {
	/**
	 * Latest capture arrays, kept by reference; each is re-rendered on every frame until a new
	 * capture replaces it.
	 */
	private byte[] waveform;
	private byte[] fft;
	/**
	 * A HashSet, so renderers run in no fixed order and adding the same one twice has no effect.
	 */
	private Set<Renderer> renderers;
	private Rect clipRect = new Rect();
	private Paint fadePaint = new Paint();
	private Paint multiplyPaint = new Paint();
	/**
	 * When true, the next onDraw paints fadePaint over the buffer once and then resets the flag.
	 */
	boolean clearPending = false;

	private Visualizer visualizer;

	public VisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Offscreen bitmap, sized to the canvas on the first draw and reused afterwards; renderers
	 * draw here, not on the view canvas.
	 */
	Bitmap buffer;
	Canvas bufferCanvas;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int offsetX = 0;
	private int offsetY = 0;
	private boolean centered = true;//绘制的波形是否居中

	// 是否停止音乐了
	private boolean stopped = false;

	private boolean initialized = false;

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}

	private void init() {
		waveform = null;
		fft = null;

		fadePaint.setColor(Color.argb(122, 255, 255, 255));
        multiplyPaint.setColor(Color.argb(200, 255, 255, 255));
        // Multiplying with a white of alpha 200 scales each buffer pixel by about 200/255 per
        // frame. A channel at 255 drops to 200 and then to about 157, so trails fade out.
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		renderers = new HashSet<Renderer>();
	}

    /**
     * Links the visualizer to a player
     * @param visualizer - {@link Visualizer} to be linked to this view
     * @throws SecurityException - player does not have permission to capture the audio stream
     */
    public void setVisualizer(Visualizer visualizer) throws SecurityException{
        if (visualizer == null) return;

        this.visualizer = visualizer;

        // The setup matches CaptureDispatcher.attach. The Visualizer is disabled so the capture
        // size can change, the size is set to the largest, and the callback gets both data kinds
        // at half the maximum rate.
        if( this.visualizer.getEnabled() ) {
            visualizer.setEnabled(false);
        }
        try {
            this.visualizer.setCaptureSize( Visualizer.getCaptureSizeRange()[1] );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                setWaveform(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
                setFft(bytes);
            }
        };
        this.visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        this.visualizer.setEnabled(true);
	}

	/**
	 * Links the visualizer to a dispatcher
	 */
	public void addCaptureListener( CaptureDispatcher captureDispatcher ){
		// Each call registers a new listener, so calling twice with the same dispatcher delivers
		// every capture twice.
		captureDispatcher.addListener(new CaptureListener() {
			@Override
			public void onWaveformCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				setWaveform(waveform);
			}
			@Override
			public void onFftCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				setFft(fft);
			}
		});
	}

	public void addRenderer( Renderer aRenderer ){
		if( aRenderer != null ){
			renderers.add(aRenderer);
		}
	}

	public void clearRenderers(){
		renderers.clear();
	}

	/**
	 * Only a Visualizer passed to setVisualizer is released; one attached through a
	 * CaptureDispatcher is left alone.
	 */
	public void release() {
        if (visualizer != null) {
		    visualizer.release();
        }
	}

	/**
	 * Sets the waveform data using a byte array
	 * @param bytes - new data
	 */
	public void setWaveform(byte[] bytes) {
		waveform = bytes;
		invalidate();
	}

	/**
	 * Sets the fft data using a byte array
	 * @param bytes - new data
	 */
	public void setFft(byte[] bytes) {
		fft = bytes;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// This keeps a centred square of the smaller side. For example, 1080x600 gives offsetX 240
		// and a 600x600 area. The view itself still measures the full spec size. Offsets from an
		// earlier measure are cleared first.
		offsetX = 0;
		offsetY = 0;
		if (viewWidth > viewHeight) {
			offsetX = (viewWidth - viewHeight) / 2;
			viewWidth = viewHeight;
		} else if (viewHeight > viewWidth) {
			offsetY = (viewHeight - viewWidth) / 2;
			viewHeight = viewWidth;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * A primitive boolean argument selects this overload rather than View.setTag(Object), so the
     * view's tag itself is not changed.
     */
    public void setTag(boolean centered){
        this.centered = centered;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The buffer and stored data are kept, so drawing resumes from them once stopped is
		// cleared.
		if (stopped) {
			return;
		}

		try {
            // The translation only moves where the buffer lands. For example, 1080x600 places it
            // at x 240 while renderers get a 600x600 clip.
            if (centered) {
                clipRect.set(0, 0, viewWidth, viewHeight);
                canvas.translate(offsetX, offsetY);
            } else {
                clipRect.set(0, 0, getWidth(), getHeight());
            }

			if( buffer == null ){
				buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),Bitmap.Config.ARGB_8888);
			}
			if( bufferCanvas == null ){
				bufferCanvas = new Canvas(buffer);
			}


			if (waveform != null) {
				WaveformData waveformData = new WaveformData(waveform);
				for ( Renderer r: renderers ) {
					r.render(bufferCanvas, waveformData, clipRect);
				}
			}
			if (fft != null) {
				FftData fftData = new FftData(fft);
                for ( Renderer r: renderers ) {
                    r.render(bufferCanvas, fftData, clipRect);
                }
			}

            bufferCanvas.drawPaint(multiplyPaint);
            if (clearPending) {
                clearPending = false;
                bufferCanvas.drawPaint(fadePaint);
            }

			canvas.drawBitmap(buffer, new Matrix(), null);

		} catch (ConcurrentModificationException cme) {
			cme.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect at the next draw, since no redraw is requested here.
	 */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}

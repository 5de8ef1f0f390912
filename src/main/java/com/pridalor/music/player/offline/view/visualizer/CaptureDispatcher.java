/*
 * Fans out one Visualizer's waveform and FFT captures to any number of CaptureListener objects.
 * attach reconfigures the Visualizer and installs a single capture callback. On each capture that
 * callback walks the shared listener list, so listeners added before or after attach are all
 * served, in the order they were added.
 */
package com.pridalor.music.player.offline.view.visualizer;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;

public class CaptureDispatcher {
	private ArrayList<CaptureListener> listeners = new ArrayList<CaptureListener>();

	public void addListener( CaptureListener listener ){
		listeners.add(listener);
	}

	public CaptureDispatcher attach(Visualizer visualizer) {
		if( visualizer == null ) return this;

		// The capture size can only be changed while the Visualizer is disabled, so it is switched
		// off here. It is enabled again after the callback is set, and index 1 of the range is the
		// largest size.
		if( visualizer.getEnabled() ) {
			visualizer.setEnabled(false);
		}
		try {
			visualizer.setCaptureSize( Visualizer.getCaptureSizeRange()[1] );
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(
					Visualizer visualizer, byte[] bytes, int samplingRate) {
				for( CaptureListener listener: listeners ) {
					listener.onWaveformCapture(visualizer, bytes, samplingRate);
				}
			}

			@Override
			public void onFftDataCapture(
					Visualizer visualizer, byte[] bytes, int samplingRate) {
				for( CaptureListener listener: listeners ){
					listener.onFftCapture(visualizer, bytes, samplingRate);
				}
			}
		};
		visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);

		return this;
	}
}

/*
 * Receives raw waveform or FFT bytes, with the sampling rate, for each Visualizer capture.
 */
package com.pridalor.music.player.offline.view.visualizer;

import android.media.audiofx.Visualizer;

public interface CaptureListener {
	void onWaveformCapture( Visualizer visualizer, byte[] waveform, int samplingRate );
	void onFftCapture( Visualizer visualizer, byte[] fft, int samplingRate );
}

package com.pridalor.music.player.offline.view.visualizer;

/**
 * Holds the captured FFT array by reference, without copying it.
 */
public class FftData {
	public byte[] data;

	public FftData(byte[] bytes) {
		this.data = bytes;
	}
}

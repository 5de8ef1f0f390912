package com.pridalor.music.player.offline.view.visualizer;

import java.util.Arrays;

/**
 * Holds the captured FFT array by reference, without copying it; the
 * three-argument form keeps a copy of the given range.
 */
public class FftData {
	public byte[] data;

	public FftData(byte[] bytes) {
		this.data = bytes;
	}

	public FftData(byte[] bytes, int offset, int length) {
		this(Arrays.copyOfRange(bytes, offset, offset + length));
	}
}

package com.pridalor.music.player.offline.view.visualizer;

import java.util.Arrays;

/**
 * Holds the captured waveform array by reference, without copying it; the
 * three-argument form keeps a copy of the given range.
 */
public class WaveformData {
    public byte[] data;

    public WaveformData(byte[] bytes) {
        this.data = bytes;
    }

    public WaveformData(byte[] bytes, int offset, int length) {
        this(Arrays.copyOfRange(bytes, offset, offset + length));
    }
}

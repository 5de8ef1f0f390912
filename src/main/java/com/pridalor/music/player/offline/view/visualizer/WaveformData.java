package com.pridalor.music.player.offline.view.visualizer;

/**
 * Holds the captured waveform array by reference, without copying it.
 */
public class WaveformData {
    public byte[] data;

    public WaveformData(byte[] bytes) {
        this.data = bytes;
    }
}

/*
 * Mutable holder for one equalizer band as EqualizerConfig stores it: a tag that serves as its map
 * key, a slider max and progress, and the band's minimum and maximum levels. EqualizerController
 * sets the band level to progress plus minEqualizer, so progress is an offset above the minimum.
 * toString prints every field for logging.
 */
package com.pridalor.music.player.offline.equalizer;

public final class EqualizerBand {

    private String tag;

    private int max;

    private int progress;

    private int minEqualizer;

    private int maxEqualizer;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMinEqualizer() {
        return minEqualizer;
    }

    public void setMinEqualizer(int minEqualizer) {
        this.minEqualizer = minEqualizer;
    }

    public int getMaxEqualizer() {
        return maxEqualizer;
    }

    public void setMaxEqualizer(int maxEqualizer) {
        this.maxEqualizer = maxEqualizer;
    }

    @Override
    public String toString() {
        return "Brand{" + "tag='" + tag + '\'' + ", max=" + max + ", progress=" + progress + ", minEqualizer=" + minEqualizer + ", maxEqualizer=" + maxEqualizer + '}';
    }
}

/*
 * Pairs a preset's short index with a name, which toString returns.
 */
package com.pridalor.music.player.offline.equalizer;

public final class EqualizerPreset {

    public short index;

    public String name;

    @Override
    public String toString() {
        return name;
    }

}

/*
 * Singleton that wraps one platform Equalizer on a player audio session and applies settings from
 * an EqualizerConfig. init keeps the config and creates the effect and must come before the other
 * calls; until then each method does nothing or returns 0 or an empty name. setEnabled(true)
 * switches the effect on and pushes stored band levels, while presets and single band levels can
 * also be set directly. Platform errors are printed rather than thrown.
 */
package com.pridalor.music.player.offline.equalizer;

import android.media.audiofx.Equalizer;

public final class EqualizerController {
    private EqualizerController() {
    }

    private EqualizerConfig config = null;

    private static EqualizerController instance;

    public static EqualizerController getInstance() {
        if (instance == null) {
            synchronized (EqualizerController.class) {
                if (instance == null) {
                    instance = new EqualizerController();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerConfig config, int sessionId) {
        this.config = config;
        // Priority 0, attached to the player's audio session.
        equalizer = new Equalizer(0, sessionId);
    }

    protected Equalizer equalizer;

    // open and close equalizer
    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (equalizer != null) {
                    equalizer.setEnabled(true);
                    // The count is fixed at five rather than read from the device; any failure
                    // here ends the loop and is caught below.
                    for (int index = 0; index < 5; index++) {
                        EqualizerBand equalizerBand = config.getBand(index);
                        // Levels are in millibels and progress is an offset from the band minimum,
                        // so progress 1500 with minEqualizer -1500 sets level 0.
                        equalizer.setBandLevel((short) index, (short) (equalizerBand.getProgress()
                                + equalizerBand.getMinEqualizer()));
                    }
                }
            } else {
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public short getNumberOfPresets() {
        // Without an effect there are no presets, so loops over this count run zero times.
        return equalizer != null ? equalizer.getNumberOfPresets() : 0;
    }

    public String getPresetName(short id) {
        return equalizer != null ? equalizer.getPresetName(id) : "";
    }

    public void usePreset(short id) {
        if (equalizer != null) {
            try {
                equalizer.usePreset(id);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public void setBandLevel(short band, short level) {
        if (equalizer != null) {
            try {
                equalizer.setBandLevel(band, level);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public void release() {
        if (equalizer != null) {
            try {
                equalizer.release();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }
}

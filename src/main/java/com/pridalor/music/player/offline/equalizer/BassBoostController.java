/*
 * Lazily created singleton that wraps one platform BassBoost effect on a player audio session.
 * init must run first: it keeps the config and creates the effect, and until then every other call
 * does nothing because the effect is null. setEnabled(true) turns the effect on and applies the
 * strength read from the config, while setStrength applies a value directly. release frees the
 * effect but leaves the reference in place.
 */
package com.pridalor.music.player.offline.equalizer;

import android.media.audiofx.BassBoost;

public class BassBoostController {

    private BassBoostController() {
    }

    private EqualizerConfig config = null;

    private static BassBoostController instance;

    public static BassBoostController getInstance() {
        if (instance == null) {
            synchronized (BassBoostController.class) {
                if (instance == null) {
                    instance = new BassBoostController();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerConfig config, int sessionId) {
        this.config = config;
        // Priority 0, attached to the player's audio session.
        bassBoost = new BassBoost(0, sessionId);
    }

    protected BassBoost bassBoost;

    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (bassBoost != null) {
                    bassBoost.setEnabled(true);
                    // The stored value is scaled by ten into the effect's strength range of 0 to
                    // 1000, so a stored 50 gives strength 500.
                    bassBoost.setStrength((short) (config.getBassBoost() * 10.0F));
                }
            } else {
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public void setStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
        }
    }

}

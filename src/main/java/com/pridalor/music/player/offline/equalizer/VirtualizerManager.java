/*
 * Wraps a single Virtualizer audio effect behind one lazily created shared instance. init builds
 * the effect on the given audio session and keeps the config. setEnabled switches the effect and,
 * when turning it on, applies the stored strength. setStrength applies a raw value, and release
 * frees the effect. Until init runs, the effect is null and every call does nothing.
 */
package com.pridalor.music.player.offline.equalizer;

import android.media.audiofx.Virtualizer;

/**
 * Process-wide singleton. init must run before setEnabled(true), because that reads config.
 */
public class VirtualizerManager {

    private VirtualizerManager() {
    }

    private EqualizerConfig config = null;

    private static VirtualizerManager instance;

    /**
     * Creates the instance on the first call. The second null check inside the lock stops a thread
     * that waited for the lock from building a second instance.
     */
    public static VirtualizerManager getInstance() {
        if (instance == null) {
            synchronized (VirtualizerManager.class) {
                if (instance == null) {
                    instance = new VirtualizerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the config that setEnabled(true) reads later, so it has to be set before the effect
     * is switched on.
     */
    public void init(EqualizerConfig config, int sessionId) {
        this.config = config;
        // Priority 0, attached to the player's audio session.
        virtualizer = new Virtualizer(0, sessionId);
    }

    protected Virtualizer virtualizer;

    public void setEnabled(boolean enabled) {
        try {
            if (virtualizer != null) {
                virtualizer.setEnabled(enabled);
                // The strength is only pushed when enabling, after the effect is on; for example,
                // a stored 50 becomes a strength of 500.
                if (enabled) {
                    // The stored 0..100 value times 10 is the strength, as for bass boost.
                    virtualizer.setStrength((short) (config.getVirtual() * 10));
                }
            }
        } catch (Throwable ignore) {
            // Failures from the effect are printed and swallowed, so a failing effect never
            // reaches the caller.
            ignore.printStackTrace();
        }
    }

    /**
     * Passes the value through unscaled, unlike setEnabled, which multiplies the stored value by
     * 10.
     */
    public void setStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
        }
    }
}

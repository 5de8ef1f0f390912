package com.pridalor.music.player.offline.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's visualizer: Robolectric's, with the two static limits a device reports and
 * Robolectric leaves unanswered.
 */
@Implements(Visualizer.class)
public class VisualizerHost extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}

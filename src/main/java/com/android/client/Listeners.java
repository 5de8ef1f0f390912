package com.android.client;

/**
 * Groups callback interfaces; ReadyListener declares no methods and only marks a type.
 */
public class Listeners {

    public interface ReadyListener {
    }

    public interface ProgressListener {
        /**
         * The progress has been updated.
         *
         * @param progress The current progress.
         */
        void onProgress(float progress);
    }
}

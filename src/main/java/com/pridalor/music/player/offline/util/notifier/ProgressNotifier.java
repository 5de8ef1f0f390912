/*
 * Keeps one process-wide registry of ProgressListener objects and broadcasts progress values and
 * reset events to them. The single instance is created lazily under a class lock. Registration
 * ignores null and duplicate listeners, so each listener gets every notification once, in
 * registration order.
 */
package com.pridalor.music.player.offline.util.notifier;

import java.util.ArrayList;

//
// 进度变化通知器
//
public class ProgressNotifier {
    // 静态
    private static ProgressNotifier instance = null;

    // 成员
    private ArrayList<ProgressListener> listeners = new ArrayList<>();

    // 单例
    private ProgressNotifier() {}
    public static ProgressNotifier getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                if (instance == null) {
                    instance = new ProgressNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(ProgressListener listener) {
        if(listener == null)
            return;

        if(listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        if(listener == null)
            return;

        listeners.remove(listener);
    }

    public void notifyProgress(long progress) {
        // Calls run on the caller's thread. A listener must not register or unregister here, or
        // the ArrayList iterator throws ConcurrentModificationException.
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    public void notifyReset() {
        for(ProgressListener listener :listeners) {
            listener.onReset();
        }
    }

    // 进度监听器
    public interface ProgressListener {
        void onProgress(long progress);
        void onReset();
    }

}

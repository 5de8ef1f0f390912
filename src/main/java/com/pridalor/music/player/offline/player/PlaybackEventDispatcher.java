/*
 * A process-wide singleton that passes playback events to registered PlaybackListener objects, in
 * the order they were registered. BridgeService's remote callback drives the dispatch methods. The
 * list is a plain ArrayList with no locking that each dispatch iterates directly, so listeners
 * should be added and removed outside callbacks, or the for-each loop throws
 * ConcurrentModificationException.
 */
package com.pridalor.music.player.offline.player;

import com.pridalor.music.player.offline.bean.Music;

import java.util.ArrayList;

/**
 * 音乐回调事件的分发器
 */
public final class PlaybackEventDispatcher {

    private static PlaybackEventDispatcher instance;

    /**
     * 持有一份Listener列表，集中处理Listener的回调事件
     */
    private ArrayList<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static PlaybackEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (PlaybackEventDispatcher.class) {
                if (instance == null) {
                    instance = new PlaybackEventDispatcher();
                }
            }
        }
        return instance;
    }

    private PlaybackEventDispatcher() {

    }

    /**
     * 添加{@link PlaybackListener}监听器
     */
    public void addListener(PlaybackListener listener) {
        if (listener == null) {
            return;
        }
        // The duplicate check uses equals, so adding the same listener again is ignored and it
        // still gets each event once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除{@link PlaybackListener}监听器
     */
    public void removeListener(PlaybackListener listener) {
        if (listener == null) {
            return;
        }
        // Removes by equals; removing a listener that was never added is a no-op.
        listeners.remove(listener);
    }

    /**
     * 分发播放进度事件
     */
    public void dispatchProgress(int position, int duration) {
        // Runs on the caller's thread, which from BridgeService may be a binder thread, so a
        // listener that touches the UI must switch threads itself.
        for (PlaybackListener l : listeners) {
            l.onProgress(position, duration);
        }
    }

    /**
     * 分发按键事件
     */
    public void dispatchKeyEvent(String key, boolean enabled) {
        for (PlaybackListener l : listeners) {
            l.onKeyEvent(key, enabled);
        }
    }

    /**
     * 分发播放状态改变事件
     */
    public void dispatchPlayStateChanged(String state) {
        for (PlaybackListener l : listeners) {
            l.onPlayStateChanged(state);
        }
    }

    /**
     * 分发音乐变更事件
     */
    public void dispatchMusicChanged(Music music) {
        for (PlaybackListener l : listeners) {
            l.onMusicChanged(music);
        }
    }

    /**
     * 分发音频会话变更事件
     */
    public void dispatchAudioSessionIdChanged(int sessionId) {
        for (PlaybackListener l : listeners) {
            l.onAudioSessionIdChanged(sessionId);
        }
    }

    /**
     * Each method is called only by the matching dispatch method above.
     */
    public interface PlaybackListener {

        void onProgress(int position, int duration);

        void onMusicChanged(Music music);

        void onPlayStateChanged(String state);

        void onKeyEvent(String key, boolean enabled);

        void onAudioSessionIdChanged(int sessionId);
    }
}

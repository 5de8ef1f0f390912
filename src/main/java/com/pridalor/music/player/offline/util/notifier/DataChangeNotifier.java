package com.pridalor.music.player.offline.util.notifier;

import java.util.ArrayList;

//
// 歌单数据变化通知器
//
public class DataChangeNotifier {
    // 静态
    private static DataChangeNotifier instance = null;

    // 成员
    private ArrayList<RefreshListener> listeners = new ArrayList<>();

    // 单例
    private DataChangeNotifier() {}

    public static DataChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (DataChangeNotifier.class) {
                if (instance == null) {
                    instance = new DataChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addListener(RefreshListener listener) {
        if (listener == null || listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener to reload; a listener may add or remove listeners while it is called.
     */
    public void notifyChanged() {
        for (RefreshListener listener : new ArrayList<>(listeners)) {
            listener.refresh();
        }
    }

    // 刷新监听器
    public interface RefreshListener {
        void refresh();
    }
}

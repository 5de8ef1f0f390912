/*
 * Keeps one process-wide registry of ListChangeListener objects and forwards list events to them.
 * getInstance creates the single instance lazily under a class lock. addListener ignores null and
 * already-registered listeners. Each notify method calls every registered listener in registration
 * order, passing the same list object to all of them.
 */
package com.pridalor.music.player.offline.util.notifier;

import java.util.ArrayList;

//
// 音乐列表变化通知器
//
public class ListChangeNotifier {
    // 静态
    private static ListChangeNotifier instance = null;

    // 成员
    private ArrayList<ListChangeListener> listeners = new ArrayList<>();

    // 单例
    private ListChangeNotifier() {}
    public static ListChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (ListChangeNotifier.class) {
                if (instance == null) {
                    instance = new ListChangeNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(ListChangeListener listener) {
        if(listener == null)
            return;

        if(listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(ListChangeListener listener) {
        if(listener == null)
            return;

        listeners.remove(listener);
    }

    public void notifyItemsAdded(ArrayList arrayList) {
        // Listeners must not add or remove listeners from inside a callback, because changing the
        // ArrayList during this for-each makes its iterator throw ConcurrentModificationException.
        for (ListChangeListener listener : listeners) {
            listener.onItemsAdded(arrayList);
        }
    }

    public void notifyQueryFinished(ArrayList arrayList) {
        for (ListChangeListener listener : listeners) {
            listener.onQueryFinished(arrayList);
        }
    }

    // 列表变化监听器
    public interface ListChangeListener {
        void onItemsAdded(ArrayList arrayList);
        void onQueryFinished(ArrayList arrayList);
    }

}

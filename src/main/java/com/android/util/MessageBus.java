/*
 * Maps each listener to the event numbers it wants. post picks the listeners whose array holds the
 * posted number and calls each of them once with the given objects.
 */
package com.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers numbered events to the listeners registered for them, on the posting thread. A
 * listener may unregister itself while it is being called.
 */
public class MessageBus {

    public interface Listener {
        void onEvent(int type, Object... objs);
    }

    private static final MessageBus INSTANCE = new MessageBus();
    private final Map<Listener, int[]> listeners = new HashMap<>();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Listener listener, int[] types) {
        // Registering a listener again replaces its array rather than adding to it.
        listeners.put(listener, types);
    }

    public synchronized void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(int type, Object... objs) {
        // Targets are gathered under the lock and called after it is released. So no callback runs
        // while the lock is held, and a call to register or unregister during a callback cannot
        // disturb the loop over the map.
        List<Listener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Listener, int[]> entry : listeners.entrySet()) {
                for (int t : entry.getValue()) {
                    if (t == type) {
                        targets.add(entry.getKey());
                        // break stops at the first match, so a number listed twice still delivers
                        // once. For example, types {3, 3, 5} with post(3) give one call.
                        break;
                    }
                }
            }
        }
        for (Listener listener : targets) {
            listener.onEvent(type, objs);
        }
    }
}

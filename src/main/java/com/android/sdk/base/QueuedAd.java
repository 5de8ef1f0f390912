package com.android.sdk.base;

import android.content.Context;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 可缓存N个广告的缓存基类
 */
public abstract class QueuedAd extends AdBase {

    /**
     * Ads that are ready to show. The queue allows adds from other threads, and contains() is a
     * linear scan.
     */
    protected final ConcurrentLinkedQueue<Object> pending = new ConcurrentLinkedQueue<Object>();
    protected int limit;
    protected int clickRate = 0;   //点击率

    @Override
    public void initialize(Context context, String adSource, final AdType adType, String placement, JSONObject config, com.android.client.AdListener listener) {
        super.initialize(context, adSource, adType, placement, config, listener);

        if (config != null) {
            // Defaults to 1 when "count" is absent. With a null config limit stays 0, so
            // load() always returns false.
            limit = config.optInt("count", 1);
            clickRate = config.optInt("clickrate", 0);
        }
    }

    @Override
    public boolean load() {
        // No further loading once the queue holds limit items; e.g. count 2 with 2 pending returns
        // false.
        if (pending.size() >= limit) {
            return false;
        }
        return super.load();
    }

    public void add(Object o) {
        // 如果o是集合，依次存入
        if (o instanceof Collection) {
            Collection<?> c = (Collection<?>) o;
            if (c != null && c.size() > 0) {
                // Collections are added whole, without the duplicate check used for single
                // objects.
                pending.addAll(c);
            }
        } else {
            if (o != null && !pending.contains(o)) {
                pending.add(o);
            }
        }

        // 加入成功后，判断是否还需要load
        super.onLoadSuccess();
        // Success is reported even when nothing new was queued. The load() call then keeps
        // filling until limit is reached.
        load();
    }

    @Override
    public boolean isReady() {
        return pending != null && pending.size() > 0;
    }
}

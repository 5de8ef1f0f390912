/*
 * Lazily builds a single HttpProxyCacheServer, capped at 300 MB in a freeOnLineMusic/cache folder
 * on external storage, and returns that same object on every later call.
 */
package com.pridalor.music.player.offline.player.basic;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public final class CacheFactory {
    private static HttpProxyCacheServer instance;
    public static HttpProxyCacheServer getCache(Context context) {
        HttpProxyCacheServer cache  = instance;
        if (cache==null) {
            cache = createCache(context);
            instance = cache;
        }
        return cache;
    }
    /**
     * The L suffix keeps the size in long arithmetic: 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    private static HttpProxyCacheServer createCache(Context appContext) {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(appContext);
        // 设置缓存大小
        builder = builder.maxCacheSize(300L * 1024 * 1024);
        // 设置存放位置
        File file = new File(Environment.getExternalStorageDirectory(), "freeOnLineMusic/cache/");
        // 设置带文件名称
        builder = builder.cacheDirectory(file);
        // 生成一个cache对象
        return builder.build();
    }
}

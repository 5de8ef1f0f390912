package com.pridalor.music.player.offline.player.basic;

import android.content.Context;
import android.os.Environment;

import com.b.a.f;

import java.io.File;

public final class CacheFactory {
    private static f instance;
    /**
     * Built on the first call and reused afterwards, so only the first caller's context is used to
     * build it.
     */
    public static f getCache(Context context) {
        f cache  = instance;
        if (cache==null) {
            cache = createCache(context);
            instance = cache;
        }
        return cache;
    }
    private static f createCache(Context appContext) {
        // 300L × 1024 × 1024 = 314,572,800, passed as a long.
        f.a builder = new f.a(appContext);
        // 设置缓存大小
        builder = builder.a(300L * 1024 * 1024);
        // 设置存放位置
        File file = new File(Environment.getExternalStorageDirectory(), "freeOnLineMusic/cache/");
        // 设置带文件名称
        builder = builder.a(file);
        // 生成一个cache对象
        return builder.a();
    }
}

package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * The ad layer's key-value storage, and the reader of its bundled files.
 */
public class StorageUtil {

    private final Context context;
    private final SharedPreferences prefs;

    private StorageUtil(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("_sdk_storage_", Context.MODE_PRIVATE);
    }

    /**
     * Storage of the context that AppUtil.init was given.
     */
    public static StorageUtil getInstance() {
        return of(AppUtil.getContext());
    }

    static StorageUtil of(Context context) {
        return new StorageUtil(context);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Stores a Long, Integer or String; other values are ignored.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /**
     * Reads a whole file as UTF-8 text: from the assets when fromAssets is set, else from the
     * app's cache folder (fromCache) or files folder. Returns null when it cannot be read.
     */
    public String read(String name, boolean fromAssets, boolean fromCache) {
        try (InputStream in = fromAssets ? context.getAssets().open(name)
                : new FileInputStream(new File(fromCache ? context.getCacheDir() : context.getFilesDir(), name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

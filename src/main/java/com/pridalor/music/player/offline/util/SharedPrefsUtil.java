/*
 * Reads and writes typed values in one private preferences file named "SHARE_FILE", which each
 * call opens by name from the given context. putValue picks the typed setter from the value's
 * runtime type, and the getters return the stored value or the caller's default.
 */
package com.pridalor.music.player.offline.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件读取和保存
 */
public final class SharedPrefsUtil {

    /**
     * 保存
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor preferences = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE).edit();
        // Only String, Boolean, Float, Integer and Long are written; any other type, or null,
        // matches no branch and nothing is saved.
        if (value instanceof String) {
            // apply writes to disk asynchronously, though a read right after sees the new value in
            // memory.
            preferences.putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            preferences.putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            preferences.putFloat(key, (Float) value).apply();
        } else if (value instanceof Integer) {
            preferences.putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            preferences.putLong(key, (Long) value).apply();
        }
    }

    /**
     * 获取数据String
     */
    public static String getString(Context context,String key, String defValue){
        SharedPreferences preferences = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; a key stored under another type makes
        // SharedPreferences throw a ClassCastException.
        return preferences.getString(key, defValue);
    }

    /**
     * 获取数据Boolean
     */
    public static Boolean getBoolean(Context context,String key,boolean defValue){
        SharedPreferences preferences = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        // The primitive result is boxed into a Boolean.
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 获取整型的数据
     */
    public static int getInt(Context context,String key,int defValue){
        SharedPreferences preferences = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * 获取长整型的数据
     */
    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }
}

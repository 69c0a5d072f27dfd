/*
 * Wraps the private preferences file share_data. put picks the typed setter from the runtime class
 * of the value, and get picks the typed getter from the class of the default. A value must be read
 * back with a default of the same type it was written with, because SharedPreferences throws
 * ClassCastException on a mismatch.
 */
package com.dordabex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，值的类型由写入的值或默认值决定
 */
public class SharedPreferencesHelper {

    private static final String FILE_NAME = "share_data";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存，null 视为删除
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text and must be read
            // back with a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put sees the new value.
        editor.apply();
    }

    /**
     * 读取，按默认值的类型取值
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value;
        if (defaultValue instanceof String) {
            value = sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            // A null default or an unsupported type skips the file and returns the default itself.
            value = defaultValue;
        }
        return (T) value;
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}

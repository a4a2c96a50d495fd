package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MMKV, whose native core does not load on the JVM: the members that the app calls,
 * kept in one SharedPreferences file.
 */
public class MMKV {
    private static SharedPreferences preferences;

    public static String initialize(Context context) {
        preferences = context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
        return context.getFilesDir().getPath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (preferences == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String decodeString(String key) {
        return getString(key, null);
    }

    public MMKV putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
        return this;
    }

    /**
     * Always returns true and drops the result of commit, where MMKV's encode reports whether the
     * write succeeded.
     */
    public boolean encode(String key, String value) {
        putString(key, value);
        return true;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
        return this;
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public MMKV putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
        return this;
    }
}

/*
 * Wraps the default MMKV key-value store in static getters and setters for strings, booleans and
 * floats. It adds shortcuts for the game path, update URL and auto-update flag, stored under the
 * FileConstant keys. Every method shares the single instance in defaultMMKV, and each typed read
 * supplies a fallback when the key is absent.
 */
package org.apache.cordova.utils;

import com.tencent.mmkv.MMKV;

import org.apache.cordova.constant.FileConstant;

public class MMKVUtil {
    /**
     * Fetched once when the class loads, so MMKV must already be initialized before any method
     * here is first called.
     */
    private static final MMKV defaultMMKV = MMKV.defaultMMKV();

    public static String getGamePath(){
        return getString(FileConstant.GAME_PATH_KEY);
    }

    public static void setGamePath(String value){
        setString(FileConstant.GAME_PATH_KEY,value);
    }

    public static void setUpdateURL(String value){
        setString(FileConstant.UPDATE_URL_KEY,value);
    }

    public static String decodeString(String key){
        return defaultMMKV.decodeString(key);
    }

    public static Boolean getAutoUpdateBody(){
        return getBoolean(FileConstant.AUTO_UPDATE_BODY);
    }

    public static void setAutoUpdateBody(boolean value){
        setBooleanValue(FileConstant.AUTO_UPDATE_BODY,value);
    }

    public static String getString(String key) {
        // A null default means a key that was never stored reads as null, so getGamePath returns
        // null until setGamePath has run.
        return getString(key,null);
    }

    public static String getString(String key, String def) {
        return defaultMMKV.getString(key, def);
    }

    public static void setString(String key, String value) {
        defaultMMKV.putString(key, value);
    }

    public static Boolean getBoolean(String key) {
        // Falls back to false, so an auto-update flag that was never saved reads as off.
        return getBoolean(key,false);
    }

    public static Boolean getBoolean(String key, boolean def) {
        return defaultMMKV.getBoolean(key, def);
    }

    public static void setBooleanValue(String key, boolean value) {
        defaultMMKV.putBoolean(key, value);
    }

    public static void encode(String key, String value) {
        defaultMMKV.encode(key,value);
    }

    public static Float getFloat(String key) {
        return getFloat(key,0f);
    }

    public static Float getFloat(String key, float def) {
        return defaultMMKV.getFloat(key, def);
    }

    public static void setFloat(String key, float value) {
        defaultMMKV.putFloat(key, value);
    }

}

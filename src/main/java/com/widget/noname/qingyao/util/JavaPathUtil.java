/*
 * Returns the app's private files and cache folders.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;

import com.widget.noname.qingyao.MyApplication;

import java.io.File;

/**
 * The app's own folders.
 */
public class JavaPathUtil {

    /**
     * Where private game versions go.
     */
    public static File getAppRootFiles(Context context) {
        return context.getFilesDir();
    }

    public static File getAppRootCache(Context context) {
        return context.getCacheDir();
    }

    /**
     * Uses the application context so callers need none; FileUtil copies archives under this
     * folder.
     */
    public static String getAppRootCachePath() {
        return getAppRootCache(MyApplication.getContext()).getPath();
    }
}

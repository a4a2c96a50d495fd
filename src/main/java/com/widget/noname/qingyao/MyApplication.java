/*
 * Holds app-wide state in statics: onCreate stores the application context and initialises MMKV,
 * the cached thread pool is built once when the class loads, and the serif typeface is made on
 * first request.
 */
package com.widget.noname.qingyao;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.tencent.mmkv.MMKV;
import com.widget.noname.qingyao.util.ThreadPoolUtil;

import java.util.concurrent.ExecutorService;

/**
 * The application: MMKV is initialised before anything reads MMKVUtil, and the app-wide context,
 * executor and typeface are served from here.
 */
public class MyApplication extends Application {
    private static Context context;
    private static final ExecutorService threadPool = ThreadPoolUtil.newCachedThreadPool();
    private static Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null.
        context = getApplicationContext();
        MMKV.initialize(this);
    }

    public static Context getContext() {
        return context;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Synchronized so threads asking at the same moment all get the same instance, created only
     * once.
     */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }
        return typeface;
    }
}

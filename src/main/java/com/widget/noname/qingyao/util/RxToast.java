/*
 * Shows toasts from any thread by posting them to the main looper with the application context.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.widget.noname.qingyao.MyApplication;

/**
 * Toasts that can be shown from any thread.
 */
public class RxToast {
    /**
     * Created on the main looper so posted toasts show on the main thread whatever thread calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void success(String message) {
        showToast(MyApplication.getContext(), message, false);
    }

    public static void error(String message) {
        // Only errors use the long duration; success, warning and short toasts are brief.
        showToast(MyApplication.getContext(), message, true);
    }

    public static void warning(String message) {
        showToast(MyApplication.getContext(), message, false);
    }

    public static void showToastShort(String message) {
        showToast(MyApplication.getContext(), message, false);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        MAIN.post(() -> Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}

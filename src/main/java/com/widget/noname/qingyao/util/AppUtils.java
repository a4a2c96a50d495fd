/*
 * Reads the app's version code and package name from the application context, and restarts the app
 * from its launcher.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.widget.noname.qingyao.LaunchActivity;
import com.widget.noname.qingyao.MyApplication;

public class AppUtils {

    public static int getVersionCode() {
        try {
            return MyApplication.getContext().getPackageManager()
                    .getPackageInfo(getAppPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reports version 0.
            return 0;
        }
    }

    public static String getAppPackageName() {
        return MyApplication.getContext().getPackageName();
    }

    /**
     * Starts the launcher in a new task and ends this process, so the app starts afresh.
     */
    public static void restartApp() {
        Context context = MyApplication.getContext();
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK is needed to start from the application context; CLEAR_TASK drops the old
        // activity stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is killed after startActivity so the launcher comes up in a fresh process.
        Process.killProcess(Process.myPid());
    }
}

package com.widget.noname.qingyao.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.widget.noname.qingyao.LaunchActivity;
import com.widget.noname.qingyao.MyApplication;

public class AppUtils {

    public static int getVersionCode() {
        try {
            return MyApplication.getContext().getPackageManager()
                    .getPackageInfo(getAppPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppPackageName() {
        return MyApplication.getContext().getPackageName();
    }

    /**
     * Starts the launcher afresh in a new task, closing every screen of the old one.
     */
    public static void restartApp() {
        Intent intent = new Intent(MyApplication.getContext(), LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity activity = ShareUtils.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
            activity.finishAffinity();
        } else {
            MyApplication.getContext().startActivity(intent);
        }
    }
}

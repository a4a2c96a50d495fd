/*
 * Holds the activity that share intents and popups use, routes activity results by request code to
 * registered handlers, and builds send intents through the app's FileProvider. setActivity must
 * have been called before any share, since each share uses the stored activity.
 */
package com.widget.noname.qingyao.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.widget.noname.qingyao.interfacePack.ActivityResultInterface;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the current activity, hands activity results to whoever registered their request code,
 * and shares files through the app's FileProvider.
 */
public class ShareUtils {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Handlers register and unregister here by request code; the concurrent map lets that happen
     * from any thread.
     */
    public static final Map<Integer, ActivityResultInterface> activityResultMap = new ConcurrentHashMap<>();
    private static Activity activity = null;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ShareUtils.activity = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ActivityResultInterface resultInterface = activityResultMap.get(requestCode);
        // Results for codes with no handler are dropped.
        if (resultInterface != null) {
            resultInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Sends the file to QQ, or through the system chooser where QQ is not installed.
     */
    public static void shareFileForQQ(File file) {
        Intent intent = getSendIntent(file);
        intent.setPackage(QQ_PACKAGE);
        // No activity in the QQ_PACKAGE app can take the intent, so the system chooser is used
        // instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            shareFileForSystem(file);
            return;
        }
        // Started on the UI thread so shares can be called from any thread.
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }

    public static void shareFileForSystem(File file) {
        Intent chooser = Intent.createChooser(getSendIntent(file), "分享");
        activity.runOnUiThread(() -> activity.startActivity(chooser));
    }

    private static Intent getSendIntent(File file) {
        // The authority is the package name plus ".fileProvider" and must match the provider
        // declared for it, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI it is sent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

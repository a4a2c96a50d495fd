/*
 * Reads the screen height, and captures, saves and shares a screenshot of an activity for a web
 * callback.
 */
package com.widget.noname.qingyao.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Draws the activity's whole window, status bar included, saves it as webp and shares it; the
     * callback gets the file's path, or the error.
     */
    public static void getSnapShotWithStatusBar(Activity activity, CordovaWebView webView, CallbackContext callbackContext) {
        // Drawing the decor view must happen on the UI thread, so the whole capture runs there.
        activity.runOnUiThread(() -> {
            try {
                View view = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = IoUtil.saveBitmapAsWebp("screenshot_" + System.currentTimeMillis(), bitmap);
                // The bitmap is recycled once saved; the file is all that is kept.
                bitmap.recycle();
                if (file == null) {
                    callbackContext.error("保存截图失败");
                    return;
                }
                ShareUtils.shareFileForSystem(file);
                callbackContext.success(file.getPath());
            } catch (RuntimeException e) {
                // Runtime failures, such as a view with zero size, go to the callback as an error.
                callbackContext.error("截图失败：" + e.getMessage());
            }
        });
    }
}

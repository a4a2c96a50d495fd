/*
 * Cordova plugin that handles two JavaScript actions. One zips a named folder from the game's
 * extension directory into the app cache and hands the zip to the system share sheet on a worker
 * thread; the other takes a screenshot through ScreenUtils. A static flag marks a share in
 * progress, so a second request shows a warning instead of starting another zip. The worker clears
 * the flag when it finishes, whether the share worked or not.
 */
package com.widget.noname.qingyao.CordovaPlugin;

import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ScreenUtils;
import com.widget.noname.qingyao.util.ShareUtils;
import com.widget.noname.qingyao.util.zip.ZipFileUtil;
import com.xiaoleilu.hutool.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.utils.MMKVUtil;
import org.json.JSONArray;
import org.json.JSONException;

public class PretendInvincible extends CordovaPlugin
{

    /**
     * Static, so the busy state is shared by every instance of the plugin; it is true from the
     * moment a share starts until its worker reaches the finally block.
     */
    private static AtomicBoolean shareExtensionStatus = new AtomicBoolean(false);

    private void shareExtension(String extension) {
        // 如果已经在分享则不继续
        if (shareExtensionStatus.get()) {
            RxToast.warning("正在分享扩展，请稍后重试");
            return;
        }
        shareExtensionStatus.set(true);
        // The zip and share run off the calling thread, so execute returns before this work
        // finishes.
        ThreadUtil.execute(() -> {
            try {
                String sourcePath = MMKVUtil.getGamePath() + File.separator
                        + "extension" + File.separator + extension;
                String targetPath = JavaPathUtil.getAppRootCachePath() + File.separator
                        + extension + ".zip";
                // Both paths are resolved canonically and must lie strictly under their folders;
                // an extension name containing .. that resolves outside the extension folder fails
                // here and shows the same not-found error.
                if (!isInside(new File(MMKVUtil.getGamePath() + File.separator + "extension"), new File(sourcePath))
                        || !isInside(new File(JavaPathUtil.getAppRootCachePath()), new File(targetPath))) {
                    String msg = String.format("分享「%s」失败,文件不存在", extension);
                    RxToast.error(msg);
                    return;
                }
                String zipPathName = ZipFileUtil.zip(sourcePath, targetPath);
                // A null result from zip is handled the same way as a missing output file.
                File file = zipPathName == null ? null : new File(zipPathName);
                if (file != null && file.exists()) {
                    ShareUtils.shareFileForSystem(file);
                } else {
                    String msg = String.format("分享「%s」失败,文件不存在", extension);
                    RxToast.error(msg);
                }
            } finally {
                // 释放状态
                shareExtensionStatus.set(false);
            }
        });
    }

    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The appended separator stops a sibling with a longer name from matching: base /a/ext
            // does not accept /a/extra/x, and the base path itself is not accepted either, since
            // it lacks the trailing separator.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the base.
            return false;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("shareExtension".equals(action)) {
            shareExtension(args.getString(0));
            // Success is reported as soon as the share is handed off, not when the background work
            // completes, and also when the share was refused as busy.
            callbackContext.success("finish");
            return true;
        }
        if ("shareScreenShot".equals(action)) {
            // The callback context is passed on rather than answered here.
            ScreenUtils.getSnapShotWithStatusBar(cordova.getActivity(), webView, callbackContext);
            return true;
        }
        // Returning false tells Cordova that this plugin does not handle the action.
        return false;
    }
}

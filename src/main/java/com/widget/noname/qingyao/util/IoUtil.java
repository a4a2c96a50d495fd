/*
 * Writes text files and WebP images under the app's cache root from JavaPathUtil. Failures are
 * logged and shown as toasts; writeTextToNewFile and saveBitmapAsWebp then return null, while
 * writeTextToFile still returns the file.
 */
package com.widget.noname.qingyao.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.widget.noname.qingyao.MyApplication;
import com.xiaoleilu.hutool.date.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.LOG;

public class IoUtil {
    private static final String TAG = "IO_UTIL";

    /**
     * @description:   创建一个新的文件写入text
     * @param: [text]  写入文本
     * @return: java.io.File  文件句柄
     */
    public static File  writeTextToNewFile(String text, String path){
        // The path is relative to the cache root; an empty or null path gets a name from the
        // current time in yyyyMMddHHmmss format with a .temp suffix.
        File appRoot = JavaPathUtil.getAppRootCache(MyApplication.getContext());
        if (TextUtils.isEmpty(path)) {
            String dateTime = DateUtil.format(new Date(), "yyyyMMddHHmmss");
            path = dateTime + ".temp";
        }
        File file = new File( appRoot , path );
        // Creates any missing directories so createNewFile can succeed; an existing file is kept
        // and then overwritten.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
            return writeTextToFile(file, text);
        } catch (IOException ioException) {
            String format = String.format("创建文件失败：%s", ioException.getMessage());
            RxToast.showToast(MyApplication.getContext(), format, true);
            LOG.v("IO_UTIL",format);
            ioException.printStackTrace();
        }
        return null;
    }

    /**
     * @description: 写文本到指定文件
     * @param: [file]
     * @param: [text]
     * @return: java.io.File
     */
    public static File writeTextToFile(File file, String text){
        // FileWriter truncates the file, so the text replaces any old content; the writer is
        // closed even when the write fails.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(text);
        } catch (IOException e) {
            String format = String.format("写入文件内容异常：%s", e.getMessage());
            LOG.v("IO_UTIL",format);
            Toast.makeText(MyApplication.getContext(),format, Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    public static File saveBitmapAsWebp(String filename, Bitmap bitmap){
        File rootFile = JavaPathUtil.getAppRootCache(MyApplication.getContext());
        // The check ignores case, so "shot.WEBP" is kept as is and "shot" becomes "shot.webp".
        if (!filename.toLowerCase().endsWith(".webp")) {
            filename += ".webp";
        }
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            rootFile.mkdirs();
        }
        File outFile = new File( rootFile, filename );
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            // Quality 80 of 100; the stream is then flushed and closed by hand.
            bitmap.compress(Bitmap.CompressFormat.WEBP,80,out);
            out.flush();
            out.close();
            return outFile;
        } catch (IOException e) {
            RxToast.error("保存截图异常："+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

}

/*
 * Builds the game's root as a file URI string with a trailing separator, taken from the custom
 * path stored through MMKVUtil, or from the app's files root when none is set.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.apache.cordova.utils.MMKVUtil;

/**
 * @description: Noname游戏本体所需的各种根目录路径
 */
public class JsPathUtil {

    /**
     * 当前使用的文件分割符
     */
    private static final String SEPARATOR = File.separator;

    /**
     * Noname游戏存放的根目录地址
     * @param context 安卓上下文对象
     * @return Noname的根目录
     */
    public static String getGameRootPath(Context context){
        String customPath = MMKVUtil.getGamePath();
        Uri uri;
        if (customPath == null || customPath.length() == 0) {
            uri = Uri.fromFile(JavaPathUtil.getAppRootFiles(context));
        } else {
            uri = Uri.fromFile(new File(customPath));
        }
        // The trailing separator lets callers append relative paths directly.
        return uri.toString() + SEPARATOR;
    }



}

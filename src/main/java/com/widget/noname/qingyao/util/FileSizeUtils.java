package com.widget.noname.qingyao.util;

import java.io.File;

public class FileSizeUtils {

    /**
     * The readable size of a file, or of all the files in a folder.
     */
    public static String getFileSize(File file) {
        return FileUtil.getFileSize(getLength(file));
    }

    private static long getLength(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long length = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                length += getLength(child);
            }
        }
        return length;
    }
}

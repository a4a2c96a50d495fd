/*
 * Copies game or extension archives from assets or a content URI into a per-import cache folder,
 * then hands them to ZipUtil, which reports through the ExtractListener. Also finds game folders
 * on disk and formats byte counts for display.
 */
package com.widget.noname.qingyao.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.widget.noname.qingyao.listener.ExtractListener;
import com.widget.noname.qingyao.util.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Imports of game and extension archives, and the game folders found on disk.
 */
public class FileUtil {
    /**
     * The version name that imports an archive of extensions.
     */
    private static final String EXTENSION = "extension";

    public static boolean isAssetFileExist(Context context, String name) {
        // Opening the asset is the existence test; the stream is closed at once.
        try (InputStream ignored = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void extractAssetToGame(Context context, String assetName, File dir, String versionName,
                                          ExtractListener listener) {
        try (InputStream in = context.getAssets().open(assetName)) {
            extractToGame(in, assetName, dir, versionName, listener);
        } catch (IOException e) {
            listener.onExtractError(e);
        }
    }

    public static void extractUriToGame(Context context, Uri uri, File dir, String versionName,
                                        ExtractListener listener) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            extractToGame(in, getDisplayName(context, uri), dir, versionName, listener);
        } catch (IOException | RuntimeException e) {
            listener.onExtractError(e);
        }
    }

    /**
     * Copies the archive into the cache under its own name (a password may be written in it), then
     * extracts it: extensions go to dir/extension, a game to dir/versionName ("" is dir itself).
     */
    private static void extractToGame(InputStream in, String fileName, File dir, String versionName,
                                      ExtractListener listener) throws IOException {
        listener.onExtractProgress(0, "正在复制压缩包：" + fileName);
        // A nanoTime-named folder keeps two imports of the same file name apart.
        File cacheDir = new File(JavaPathUtil.getAppRootCachePath(), String.valueOf(System.nanoTime()));
        cacheDir.mkdirs();
        File zipFile = new File(cacheDir, fileName);
        try (OutputStream out = new FileOutputStream(zipFile)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end, which ends the copy.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        boolean isExtension = EXTENSION.equals(versionName);
        // A game with versionName "" lands in dir itself.
        File target = isExtension ? new File(dir, EXTENSION) : new File(dir, versionName);
        new ZipUtil(listener).extractTask(zipFile, isExtension, target.getPath());
    }

    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // Taking only the last name keeps a display name with slashes from escaping the
                // cache folder.
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException ignored) {
        }
        String name = uri.getLastPathSegment();
        // Without a name from the query or the URI, the archive is saved as import.zip.
        return name == null ? "import.zip" : new File(name).getName();
    }

    /**
     * The folders at or below root that hold a game (FileEnum.GAME_FOLDER_FILE), nearest first; the
     * inside of a game folder is not searched.
     */
    public static List<File> findGameInPath(File root) {
        List<File> games = new ArrayList<>();
        Deque<File> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            File dir = queue.poll();
            // A hit is kept and its subfolders skipped: root/a holding game/game.js hides root/a/b
            // even if that holds one too.
            if (new File(dir, FileEnum.GAME_FOLDER_FILE).isFile()) {
                games.add(dir);
                continue;
            }
            // listFiles returns null for an unreadable folder, which is then skipped.
            File[] children = dir.listFiles(File::isDirectory);
            if (children != null) {
                for (File child : children) {
                    queue.add(child);
                }
            }
        }
        return games;
    }

    /**
     * A size in bytes as a reader writes it, e.g. 1536 gives "1.50 KB".
     */
    public static String getFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB, so 1024 TB stays "1024.00 TB"; below 1024 the byte count is shown whole,
        // e.g. "500 B".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps a dot as the decimal sign on every device.
        return unit == 0 ? size + " B" : String.format(Locale.ROOT, "%.2f %s", value, units[unit]);
    }
}

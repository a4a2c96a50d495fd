package com.widget.noname.qingyao.util;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.widget.noname.qingyao.MyApplication;

/**
 * Paths in primary storage as document tree URIs, the folder grants that cover them, and the
 * folder picker.
 */
public class FileUriUtils {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT = "Android/data";

    /**
     * The game path as a user reads it: the storage root and the app's own folder by name.
     */
    public static String replacePath(String path) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        String appData = MyApplication.getContext().getFilesDir().getPath();
        return path.replace(appData, "私有目录").replace(storage, "手机存储");
    }

    /**
     * The tree URI of a path in primary storage, e.g. "Android/data" gives
     * content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata.
     */
    public static String changeToUri3(String path) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId(path)).toString();
    }

    /**
     * True when a persisted grant is for the path or a folder above it (the storage root included).
     */
    public static boolean isGrant(Activity activity, String path) {
        return grantedTree(activity, path) != null;
    }

    /**
     * The tree URI of the persisted read grant that covers the path, or null.
     */
    private static Uri grantedTree(Activity activity, String path) {
        String target = trim(path) + "/";
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            if (!permission.isReadPermission() || !AUTHORITY.equals(uri.getAuthority()) || !DocumentsContract.isTreeUri(uri)) {
                continue;
            }
            String granted = storagePath(DocumentsContract.getTreeDocumentId(uri));
            if (granted.isEmpty() || target.startsWith(granted + "/")) {
                return uri;
            }
        }
        return null;
    }

    public static void startForRoot(Activity activity, int requestCode) {
        startFor(ROOT, activity, requestCode);
    }

    /**
     * Opens the folder picker at the path.
     */
    public static void startFor(String path, Activity activity, int requestCode) {
        Uri initial = DocumentsContract.buildDocumentUri(AUTHORITY, documentId(path));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Walks down from the folder by the names in path; null when one is missing. A leading part of
     * path that the folder itself already is (its document id, e.g. "primary:Android/data") is
     * skipped.
     */
    public static DocumentFile getTreeDocumentFile(DocumentFile documentFile, String path) {
        DocumentFile current = documentFile;
        String rest = trim(path) + "/";
        String own = current == null ? "" : storagePath(DocumentsContract.getDocumentId(current.getUri())) + "/";
        for (String name : (rest.startsWith(own) ? rest.substring(own.length()) : rest).split("/")) {
            if (current == null) {
                return null;
            }
            if (!name.isEmpty()) {
                current = current.findFile(name);
            }
        }
        return current;
    }

    /**
     * The document of a path in primary storage, reached through the persisted grant that covers it.
     */
    public static DocumentFile getDocumentFile(String path) {
        Activity activity = ShareUtils.getActivity();
        Uri tree = grantedTree(activity, path);
        if (tree == null) {
            return null;
        }
        return DocumentFile.fromSingleUri(activity, DocumentsContract.buildDocumentUriUsingTree(tree, documentId(path)));
    }

    /**
     * The document id of a path in primary storage: "Android/data" gives "primary:Android/data".
     */
    private static String documentId(String path) {
        return "primary:" + trim(path);
    }

    /**
     * The path in primary storage of a document id; the inverse of documentId.
     */
    private static String storagePath(String documentId) {
        return documentId.replaceFirst("^primary:", "");
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }
}

/*
 * Tests the received-files page against a fake documents provider. Storage stands in for the
 * external storage documents authority over a folder the test fills. It answers document and
 * children queries from the real files, opens them read-only and deletes on the deleteDocument
 * call. Its root is static because Robolectric creates the provider instance itself. The first
 * test shows the page asking for a folder-tree grant and keeping the result. The second seeds zips
 * and a non-zip, lists them, imports one as a new game version and deletes it.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.adapter.MessageRecyclerAdapter;
import com.widget.noname.qingyao.subfragment.QQFileFragment;
import com.widget.noname.qingyao.util.FileUriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The QQ files page: the folder grant through the folder picker, and QQ's received zips, read
 * through a documents provider over a folder of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class QQFileTest {
    /**
     * The received-files folder relative to primary storage, which is Storage.root here.
     */
    private static final String QQ = "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";

    /** Primary storage as the system's documents provider shows it, rooted in a folder. */
    public static class Storage extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every document lookup resolves
         * against it.
         */
        static File root;

        private static File file(Uri uri) {
            // Document ids have the form "primary:<relative path>"; stripping the prefix maps an
            // id to a file under root, e.g. "primary:Android/data" to root/Android/data.
            return new File(root, DocumentsContract.getDocumentId(uri).replaceFirst("^primary:", ""));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // When the caller gives no projection, these five columns are returned.
            String[] columns = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A URI ending in "/children" lists the folder, one row per name with id parent id +
            // "/" + name. Any other URI answers one row for the document itself, through a single
            // null name.
            boolean children = uri.getPath().endsWith("/children");
            String id = DocumentsContract.getDocumentId(uri);
            for (String name : children ? file(uri).list() : new String[]{null}) {
                String rowId = name == null ? id : id + "/" + name;
                File row = new File(root, rowId.replaceFirst("^primary:", ""));
                Map<String, Object> values = Map.of(Document.COLUMN_DOCUMENT_ID, rowId, Document.COLUMN_DISPLAY_NAME, row.getName(),
                        Document.COLUMN_MIME_TYPE, row.isDirectory() ? Document.MIME_TYPE_DIR : "application/zip",
                        Document.COLUMN_LAST_MODIFIED, row.lastModified(), Document.COLUMN_SIZE, row.length());
                // Row values follow the requested column order; a column missing from the map gets
                // null.
                cursor.addRow(Arrays.stream(columns).map(values::get).toArray());
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Deleting a document reaches the provider as this call, with the target URI in extras
            // under "uri"; every other method is answered with an empty Bundle.
            if ("android:deleteDocument".equals(method)) {
                file(extras.getParcelable("uri")).delete();
            }
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void withoutAGrantThePickerOpensAndItsResultIsKept() {
        LaunchActivity activity = TestSupport.launch();
        // With no grant, opening the page starts the tree picker at Android/data.
        TestSupport.versionTab(activity, 3, QQFileFragment.class);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        assertEquals("primary:Android/data", DocumentsContract.getDocumentId(initial));
        // Drains any further picker requests so the assertNull below sees only what follows the
        // result.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the page asks once each time it comes into view
        }

        // The result carries the tree URI of Android/data with read and write grant flags, as a
        // picker would return it.
        Intent result = new Intent().setData(Uri.parse(FileUriUtils.changeToUri3("Android/data")))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals("授权目录成功", ShadowToast.getTextOfLatestToast());
        // A grant on Android/data covers the received folder below it.
        assertTrue(FileUriUtils.isGrant(activity, "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
        // The refresh that follows finds the grant and asks no more.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void listsReceivedZipsImportsOneAsAGameAndDeletesOne() throws Exception {
        // Seeds package.zip from the bundled asset, a one-byte note.txt, and nt.zip nested under
        // nt_qq_7f3a/File/Ori; the page must list the two zips only.
        Storage.root = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "storage");
        File received = new File(Storage.root, QQ);
        received.mkdirs();
        File zip = new File(received, "package.zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("noname.zip")) {
            Files.copy(in, zip.toPath());
        }
        Files.write(new File(received, "note.txt").toPath(), new byte[1]);
        File ori = new File(received, "nt_qq_7f3a/File/Ori");
        ori.mkdirs();
        Files.copy(zip.toPath(), new File(ori, "nt.zip").toPath());
        // Registers Storage under the external storage documents authority, so DocumentFile and
        // the page reach it.
        Robolectric.setupContentProvider(Storage.class, "com.android.externalstorage.documents");
        // Takes the grant in advance, so the page finds it and starts no picker.
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(
                Uri.parse(FileUriUtils.changeToUri3("Android/data")), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DocumentFile data = DocumentFile.fromTreeUri(RuntimeEnvironment.getApplication(), Uri.parse(FileUriUtils.changeToUri3("Android/data")));
        // getTreeDocumentFile walks from the Android/data tree down the relative path to the
        // received folder's document.
        assertEquals("primary:" + QQ, DocumentsContract.getDocumentId(FileUriUtils.getTreeDocumentFile(data, QQ).getUri()));

        LaunchActivity activity = TestSupport.launch();
        QQFileFragment page = TestSupport.versionTab(activity, 3, QQFileFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.version_list_recycler);
        TestSupport.waitFor("the plain and the nt_qq_ zip", () -> list.getAdapter().getItemCount() == 2);
        // Creates the row views, which the list does not have until it is laid out.
        list.measure(0, 0);
        list.layout(0, 0, 800, 400);
        assertTrue(TestSupport.findText(list.getChildAt(0), "package.zip") != null);

        // Imports as the game body into a new private version named "QQ版"; the import is done once
        // the game path points to filesDir/QQ版.
        list.getChildAt(0).performClick();
        TestSupport.clickPopup("作为游戏主体导入");
        TestSupport.clickPopup("新增版本,私有目录,速度极快");
        TestSupport.typeInPopup("QQ版");
        TestSupport.clickPopup("确定");
        File version = new File(activity.getFilesDir(), "QQ版");
        TestSupport.waitFor("the imported game", () -> version.getPath().equals(MMKVUtil.getGamePath()));

        // Deleting the first row must remove the file through the provider and leave one row in
        // the list.
        list.getChildAt(0).performClick();
        TestSupport.clickPopup("删除");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the deleted zip", () -> !zip.exists() && list.getAdapter().getItemCount() == 1);
        RecyclerView log = activity.findViewById(R.id.message_import_info_recycler_view);
        // The import log must hold no message starting with the unzip-error prefix.
        assertTrue(((MessageRecyclerAdapter) log.getAdapter()).getList().stream().noneMatch(m -> m.getMessage().startsWith("解压异常")));
    }
}

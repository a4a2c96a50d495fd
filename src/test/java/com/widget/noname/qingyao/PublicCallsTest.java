/*
 * Exercises the shared helper classes one by one with small inputs and checks their results
 * directly. Zipping is checked against the entries zip4j reads back. Downloads are run against a
 * local JDK HttpServer whose handler scripts a 404 and two 500 replies. The rest are checked
 * against plain values: pool size, game root URL, cache file names, nickname trimming, size
 * strings, update button states, and whether a popup shows its layout.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.widget.noname.qingyao.databinding.AssetFragmentData;
import com.widget.noname.qingyao.net.util.ServerUtil;
import com.widget.noname.qingyao.util.FileUtil;
import com.widget.noname.qingyao.util.HttpUtils;
import com.widget.noname.qingyao.util.IoUtil;
import com.widget.noname.qingyao.util.JsPathUtil;
import com.widget.noname.qingyao.util.ThreadPoolUtil;
import com.widget.noname.qingyao.util.zip.ZipFileUtil;
import com.widget.noname.qingyao.view.ListDrawerPopupView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.lingala.zip4j.ZipFile;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared helpers that the pages call: zipping, downloads, pools, paths, files and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * The application's cache folder, read when the test instance is created and used for inputs
     * and outputs.
     */
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void zipFileUtilZipsAFolderEncryptsWithAPasswordAndGivesNullOnFailure() throws Exception {
        File folder = new File(cache, "ext");
        folder.mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        // An output ending in "/" is taken as a folder, so the zip is named after the source
        // folder ("ext.zip"). Entries keep that folder as a prefix, as in "ext/a.txt".
        String plain = ZipFileUtil.zip(folder.getPath(), cache.getPath() + "/out/");
        assertEquals(cache.getPath() + "/out/ext.zip", plain);
        assertTrue(new ZipFile(plain).getFileHeaders().stream().anyMatch(h -> h.getFileName().equals("ext/a.txt")));
        // The password form takes a full output file name and produces an encrypted zip.
        String locked = ZipFileUtil.zip(folder.getPath(), cache.getPath() + "/locked.zip", "pw");
        assertTrue(new ZipFile(locked).isEncrypted());
        // A source that does not exist yields null rather than an exception.
        assertNull(ZipFileUtil.zip(new File(cache, "none").getPath(), cache.getPath() + "/none.zip"));
    }

    @Test
    public void httpUtilsRetriesAFailingFileAndLeavesOutAMissingOne() throws Exception {
        AtomicInteger flakyCalls = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back through getAddress when the base
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // missing.txt always gets 404; flaky.txt gets 500 on its first two calls and 200 from
            // the third; everything else gets 200. The body is the code followed by the path, so a
            // saved file shows which answer it came from, e.g. "200/base/flaky.txt".
            int code = path.endsWith("missing.txt") ? 404 : path.endsWith("flaky.txt") && flakyCalls.incrementAndGet() < 3 ? 500 : 200;
            byte[] body = (code + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        File target = new File(cache, "download");
        List<Throwable> reports = new ArrayList<>();
        // Relative names are appended to the "/base" URL; try-with-resources closes HttpUtils
        // before the finally block stops the server.
        try (HttpUtils httpUtils = new HttpUtils("http://127.0.0.1:" + server.getAddress().getPort() + "/base")) {
            httpUtils.addResponseInterceptors((e, url) -> reports.add(e));
            httpUtils.downloadFileList(Arrays.asList("flaky.txt", "missing.txt", "dir/ok.txt"), target.getPath());
        } finally {
            server.stop(0);
        }
        // The saved body is the third, successful answer, so the two 500 replies were retried
        // rather than written.
        assertEquals("200/base/flaky.txt", new String(Files.readAllBytes(new File(target, "flaky.txt").toPath()), StandardCharsets.UTF_8));
        // A name with a folder part creates that subfolder under the target.
        assertTrue(new File(target, "dir/ok.txt").isFile());
        assertFalse(new File(target, "missing.txt").exists());
        // Exactly two reports arrive, and both carry null instead of an exception.
        assertEquals(Arrays.asList(null, null), reports);
    }

    @Test
    public void threadPoolSizeFollowsTheBlockingCoefficient() {
        // With a coefficient of 0.5 the expected size is cpus / (1 - 0.5) = 2 × cpus; cpus is
        // floored at 2, so a single-core host expects 4.
        int cpus = Math.max(2, Runtime.getRuntime().availableProcessors());
        assertEquals(cpus * 2, ThreadPoolUtil.getPoolSizeByBlockingCoefficient(0.5f));
        // A coefficient of 1 would make the divisor zero and is rejected.
        assertThrows(IllegalArgumentException.class, () -> ThreadPoolUtil.getPoolSizeByBlockingCoefficient(1));
    }

    @Test
    public void gameRootIsTheGamePathOrTheAppFilesAsAFileAddress() {
        // With no game path set, the root is the app's files folder as a file URL with a trailing
        // slash; once a path is set, that path is used instead.
        assertEquals("file://" + RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/",
                JsPathUtil.getGameRootPath(RuntimeEnvironment.getApplication()));
        MMKVUtil.setGamePath("/sdcard/noname");
        assertEquals("file:///sdcard/noname/", JsPathUtil.getGameRootPath(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void ioUtilWritesTextAndWebpFilesInTheCache() throws Exception {
        // The file name is 14 digits plus ".temp", and its content is written as UTF-8.
        File text = IoUtil.writeTextToNewFile("日志", null);
        assertTrue(text.getName().matches("\\d{14}\\.temp"));
        assertEquals("日志", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        // The bitmap is saved under the given name plus ".webp", directly in the cache folder.
        File webp = IoUtil.saveBitmapAsWebp("shot", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(new File(cache, "shot.webp"), webp);
    }

    @Test
    public void nicknamesAreDefaultedAndCut() {
        // Null and empty both give the default name; a 13-character name is cut to its first 12,
        // and a short one is kept as is.
        assertEquals("无名玩家", ServerUtil.checkNikeName(null));
        assertEquals("无名玩家", ServerUtil.checkNikeName(""));
        assertEquals("一二三四五六七八九十壹贰", ServerUtil.checkNikeName("一二三四五六七八九十壹贰叁"));
        assertEquals("甲", ServerUtil.checkNikeName("甲"));
    }

    @Test
    public void sizesReadAsAWriterWritesThem() {
        // Below 1024 the size shows whole bytes; above it, two decimals in base 1024, e.g. 1536 /
        // 1024 = "1.50 KB".
        assertEquals("512 B", FileUtil.getFileSize(512));
        assertEquals("1.50 KB", FileUtil.getFileSize(1536));
        assertEquals("2.00 MB", FileUtil.getFileSize(2 * 1024 * 1024));
    }

    @Test
    public void updateStatusDecidesWhetherTheButtonsCanBePressed() {
        // Status 2 and 5 disable updating and 6 enables it, with 5 also setting the button label;
        // for assets, status 4 disables and 5 enables.
        AssetFragmentData data = new AssetFragmentData();
        data.setUpdateStatus(2);
        assertFalse(data.isCanUpdate());
        data.setUpdateStatus(6);
        assertTrue(data.isCanUpdate());
        data.setUpdateStatus(5);
        assertFalse(data.isCanUpdate());
        assertEquals("已是最新版本", data.getUpdateBtnStr());
        data.setUpdateAssetStatus(4);
        assertFalse(data.isCanAssetUpdate());
        data.setUpdateAssetStatus(5);
        assertTrue(data.isCanAssetUpdate());
    }

    @Test
    public void listDrawerPopupShowsTheAboutLayout() {
        LaunchActivity activity = TestSupport.launch();
        // The popup is shown in a launched activity so its about view can be checked as on screen;
        // dismiss must hide it again.
        ListDrawerPopupView popup = new ListDrawerPopupView(activity);
        popup.show();
        assertTrue(popup.isShow());
        assertTrue(popup.getPopupImplView().findViewById(R.id.about).isShown());
        popup.dismiss();
        assertFalse(popup.isShow());
    }
}

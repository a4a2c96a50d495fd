/*
 * Robolectric tests of DownloadExtensionFragment, the third tab of the version page, against a
 * repository served locally from stubs/extensions. openList stores the repository address,
 * launches the activity, waits until the list holds two extensions, then lays the list out so its
 * rows exist. The tests click a row's download button and check the progress bar, the button text
 * and the files saved under the game's extension folder. They also cover a list that arrives after
 * the page has gone and a download with no game path.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.fragment.DownloadExtensionFragment;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The download page against the stand-in extension repository (stubs/extensions) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExtensionTest {

    private RecyclerView openList() throws Exception {
        return openList(TestSupport.serve(new File("stubs/extensions")));
    }

    private RecyclerView openList(String repository) throws Exception {
        MMKVUtil.setString(FileConstant.EXTENSION_URL_KEY, repository);
        LaunchActivity activity = TestSupport.launch();
        DownloadExtensionFragment page = TestSupport.versionTab(activity, 2, DownloadExtensionFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.version_list_recycler);
        // The list loads asynchronously, so the count is polled.
        TestSupport.waitFor("two extensions", () -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView has no child rows until it is measured and laid out; 800 by 1200 fits
        // both rows.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list;
    }

    @Test
    public void listsTheRepositoryExpandsARowAndDownloadsItsFiles() throws Exception {
        File game = TestSupport.importBuiltIn();
        RecyclerView list = openList();
        View row = list.getChildAt(0);
        assertTrue(TestSupport.findText(row, "demo_cards") != null);
        assertTrue(TestSupport.findText(row, "替身作者") != null);
        row.performClick();
        // A click on the row expands it to its content height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);

        row.findViewById(R.id.download).performClick();
        RxTextRoundProgressBar bar = row.findViewById(R.id.downloadProgressBar);
        // The text appears once every file is done, then the bar is still full and visible.
        TestSupport.waitFor("the whole extension", () -> "下载完毕".equals(bar.getProgressText()));
        assertEquals(100, bar.getProgress(), 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TestSupport.waitFor("the button again", () -> row.findViewById(R.id.download).isEnabled());
        assertTrue(new File(game, "extension/demo_cards/extension.js").isFile());
        assertTrue(new File(game, "extension/demo_cards/info.json").isFile());
    }

    @Test
    public void aFileTheServerKeepsFailingIsNotSavedAndTheButtonSaysSo() throws Exception {
        File game = TestSupport.importBuiltIn();
        // The extra argument names skin.svg, the one file of the second row that must be missing
        // afterwards while its extension.js arrives.
        View row = openList(TestSupport.serve(new File("stubs/extensions"), "skin.svg")).getChildAt(1);
        Button button = row.findViewById(R.id.download);
        button.performClick();
        TestSupport.waitFor("the failure", () -> "有文件下载失败！".contentEquals(button.getText()));
        TestSupport.waitFor("the button again", button::isEnabled);
        assertTrue(new File(game, "extension/demo_skins/extension.js").isFile());
        assertFalse(new File(game, "extension/demo_skins/skin.svg").exists());
    }

    @Test
    public void aListArrivingAfterThePageIsLeftIsDropped() throws Exception {
        // Only crashes whose stack passes through the fragment are recorded, so failures on
        // unrelated threads don't fail this test.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (Log.getStackTraceString(e).contains(DownloadExtensionFragment.class.getName())) {
                crashes.add(e);
            }
        });
        try {
            // Bound to loopback but never accepted, so the list request hangs until the socket
            // closes.
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                MMKVUtil.setString(FileConstant.EXTENSION_URL_KEY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
                DownloadExtensionFragment page = TestSupport.versionTab(TestSupport.launch(), 2, DownloadExtensionFragment.class);
                // commitNow removes the page at once, before any answer can arrive.
                page.getParentFragmentManager().beginTransaction().remove(page).commitNow();
            }
            // Closing the port fails the pending request.
            Thread.sleep(1000);
        } finally {
            // Restores the previous handler even if the test throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means the late failure reached no code of the removed page.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void withoutAGamePathTheDownloadSaysSo() throws Exception {
        // No game is imported here, so no game path is set.
        RecyclerView list = openList();
        View row = list.getChildAt(1);
        row.findViewById(R.id.download).performClick();
        // Runs queued main-thread work so the toast has been shown.
        TestSupport.idle();
        assertEquals("请先设置游戏路径", ShadowToast.getTextOfLatestToast());
        assertTrue(row.findViewById(R.id.download).isEnabled());
        // The bar stays hidden and the button enabled, as no download started.
        assertEquals(View.GONE, row.findViewById(R.id.downloadProgressBar).getVisibility());
    }
}

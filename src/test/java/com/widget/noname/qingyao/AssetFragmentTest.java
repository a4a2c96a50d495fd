/*
 * Robolectric tests of AssetFragment, the second tab of the version page. Setup imports the
 * built-in game and points the update address at a local HTTP server. open() launches the activity
 * and feeds the page the object from the game's update.js. Each test then polls the page's views
 * for version lines, button labels and progress, and checks the files written into the game
 * folder.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;


import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;
import com.widget.noname.qingyao.subfragment.AssetFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game files page against the stand-in update source (stubs/update) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetFragmentTest {
    private File game;
    private LaunchActivity activity;
    private AssetFragment page;

    @Before
    public void openPageWithTheImportedGame() throws Exception {
        game = TestSupport.importBuiltIn();
        // Points the address at the served directory plus "update", where the newer update.js and
        // asset files live.
        MMKVUtil.setString(FileConstant.UPDATE_URL_KEY, TestSupport.serve(new File("stubs")) + "update");
    }

    /**
     * Each call launches a new activity, so a second call shows the page again with settings
     * stored by the first.
     */
    private void open() throws Exception {
        activity = TestSupport.launch();
        page = TestSupport.versionTab(activity, 1, AssetFragment.class);
        // What version_fragment.html hands over after reading the game's update.js.
        String updateJs = new String(Files.readAllBytes(new File(game, "game/update.js").toPath()), StandardCharsets.UTF_8);
        // Keeps the first '{' through the last '}', so "window.noname_update = {...};" becomes
        // "{...}".
        page.onResourceLoad(updateJs.substring(updateJs.indexOf('{'), updateJs.lastIndexOf('}') + 1));
    }

    private boolean shows(String text) {
        return TestSupport.findText(page.getView(), text) != null;
    }

    @Test
    public void checksDownloadsTheUpdateAndTheTickedAssets() throws Exception {
        open();
        // The version check runs off the main thread, so the lines are polled rather than read at
        // once.
        TestSupport.waitFor("the version", () -> shows("资源版本: 1.0.0"));
        assertTrue(shows("资源路径：" + game.getPath()));
        TestSupport.waitFor("the newer version", () -> shows("最新版本:1.0.1"));
        assertTrue(shows("更新日志:[新增素材：背景、字体与音效, 游戏界面显示已开启的扩展]"));

        Button update = page.getView().findViewById(R.id.button_click_ask_update);
        assertEquals("下载更新", update.getText().toString());
        update.performClick();
        // Confirms the popup shown after the click, which the download waits for.
        TestSupport.clickPopup("确定");
        RxTextRoundProgressBar bar = page.getView().findViewById(R.id.downloadProgressInfo);
        // A full bar marks the end of the update, after which update.js on disk carries the new
        // version.
        TestSupport.waitFor("the full update", () -> bar.getProgress() == 100);
        assertTrue(new String(Files.readAllBytes(new File(game, "game/update.js").toPath()), StandardCharsets.UTF_8)
                .contains("\"version\": \"1.0.1\""));

        ((CheckBox) page.getView().findViewById(R.id.checkbox_asset_image)).performClick();
        ((CheckBox) page.getView().findViewById(R.id.checkbox_asset_audio)).performClick();
        // Only image and audio are ticked, so font/game.ttf must not appear.
        Button assets = page.getView().findViewById(R.id.button_click_ask_update_asset);
        assets.performClick();
        // The label changes only once every ticked asset is downloaded.
        TestSupport.waitFor("the assets", () -> "素材已是最新，再次检查".contentEquals(assets.getText()));
        assertTrue(new File(game, "image/background.svg").isFile());
        assertTrue(new File(game, "audio/click.wav").isFile());
        assertFalse(new File(game, "font/game.ttf").exists());
    }

    @Test
    public void versionPartsCompareByValue() throws Exception {
        // Serves an update.js at 1.0.10 against a local 1.0.9: compared as text "1.0.10" sorts
        // first because '1' < '9', but compared part by part 10 > 9, so an update must be offered.
        File source = Files.createTempDirectory("source").toFile();
        new File(source, "game").mkdir();
        Files.write(new File(source, "game/update.js").toPath(),
                "window.noname_update = {\"version\": \"1.0.10\"};".getBytes(StandardCharsets.UTF_8));
        MMKVUtil.setString(FileConstant.UPDATE_URL_KEY, TestSupport.serve(source));
        page = TestSupport.versionTab(TestSupport.launch(), 1, AssetFragment.class);
        page.onResourceLoad("{\"version\": \"1.0.9\"}");
        TestSupport.waitFor("the newer version", () -> shows("最新版本:1.0.10"));
        Button update = page.getView().findViewById(R.id.button_click_ask_update);
        // Waits for either final label, so the assert below sees the settled result and not the
        // label shown while checking.
        TestSupport.waitFor("the result", () -> update.getText().toString().matches("下载更新|已是最新版本"));
        assertEquals("下载更新", update.getText().toString());
    }

    @Test
    public void theAutoUpdateBoxDownloadsTheUpdateOnOpen() throws Exception {
        open();
        TestSupport.waitFor("the newer version", () -> shows("最新版本:1.0.1"));
        ((CheckBox) page.getView().findViewById(R.id.checkbox_button_auto_update)).performClick();
        open();
        RxTextRoundProgressBar bar = page.getView().findViewById(R.id.downloadProgressInfo);
        TestSupport.waitFor("the update without a click", () -> bar.getProgress() == 100);
        assertTrue(new String(Files.readAllBytes(new File(game, "game/update.js").toPath()), StandardCharsets.UTF_8)
                .contains("1.0.1"));
    }

    @Test
    public void aSourceWithoutUpdateJsShowsTheFailureAndCanCheckAgain() throws Exception {
        // The extensions directory has no update.js, so the check fails.
        MMKVUtil.setString(FileConstant.UPDATE_URL_KEY, TestSupport.serve(new File("stubs")) + "extensions");
        open();
        TestSupport.waitFor("the failure text", () -> latestVersion().contains("未找到请求资源"));
        Button update = page.getView().findViewById(R.id.button_click_ask_update);
        // After a failure the button offers a new check and stays clickable.
        assertEquals("检查更新", update.getText().toString());
        assertTrue(update.isEnabled());
    }

    @Test
    public void aChosenSourceIsStoredAndShownChecked() throws Exception {
        open();
        // Keeps the request to the chosen public source on this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            RadioButton github = page.getView().findViewById(R.id.ratio_button_github);
            github.performClick();
            assertEquals(AssetFragment.UPDATE_URL_GITHUB, MMKVUtil.getString(FileConstant.UPDATE_URL_KEY));
            // The line must grow beyond the label by more than six characters, more than the
            // version strings used here, so it shows the failed check's text.
            TestSupport.waitFor("the failed check", () -> latestVersion().length() > "最新版本:".length() + 6);
            assertTrue(github.isChecked());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The text of the latest version's line. */
    private String latestVersion() {
        return ((TextView) TestSupport.find(page.getView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("最新版本:"))).getText().toString();
    }
}

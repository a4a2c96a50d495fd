/*
 * Robolectric tests of importing the built-in package. On a first launch a popup offers the
 * import; confirming extracts the game into a folder of the app's files directory, whose name is
 * fourteen digits, and sets it as the game path while the import page shows a progress bar and a
 * message list. The second test imports again from the version page's button and expects a second
 * folder and a moved game path.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.noname.qingyao.adapter.MessageRecyclerAdapter;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;
import com.widget.noname.qingyao.util.FileUtil;

import java.io.File;
import java.util.Date;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The built-in package noname.zip, offered on a first launch and by the version page's button.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void builtInPackageBecomesANewVersionWithProgressOnTheImportPage() {
        LaunchActivity activity = TestSupport.launch();
        // With no game path, the first launch offers the import in a popup.
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the game path", () -> MMKVUtil.getGamePath() != null);
        File game = new File(MMKVUtil.getGamePath());
        assertTrue(new File(game, "game/game.js").isFile());
        assertTrue(new File(game, "extension/示例扩展/extension.js").isFile());
        assertEquals(new File(activity.getFilesDir(), game.getName()), game);
        // The fourteen digits are the form of LaunchActivity.dateFormat, which the second test
        // compares against the folder name.
        assertTrue(game.getName().matches("\\d{14}"));

        RxTextRoundProgressBar bar = activity.findViewById(R.id.importProgressBar);
        TestSupport.waitFor("the full bar", () -> bar.getProgress() == 100);
        RecyclerView list = activity.findViewById(R.id.message_import_info_recycler_view);
        // The message list is read through the adapter, so no layout is needed to see the last
        // message.
        TestSupport.waitFor("the last message", () -> ((MessageRecyclerAdapter) list.getAdapter()).getList().stream()
                .anyMatch(m -> m.getMessage().equals("设置完成，正在为你重启")));
    }

    @Test
    public void versionPageButtonExtractsAnotherVersion() {
        File first = TestSupport.importBuiltIn();
        LaunchActivity activity = TestSupport.launch();
        TestSupport.waitFor("the version page", () -> activity.findViewById(R.id.text_import_file) != null);
        // Versions are named by the second, so the second import starts in a later one.
        TestSupport.waitFor("the next second", () -> !LaunchActivity.dateFormat.format(new Date()).equals(first.getName()));
        activity.findViewById(R.id.text_import_file).performClick();
        // A second game folder beside the first shows that the import made a new version and left
        // the old one in place.
        TestSupport.waitFor("a second version", () -> FileUtil.findGameInPath(activity.getFilesDir()).size() == 2);
        // The game path must switch from the first folder to the new one.
        TestSupport.waitFor("the game path moved to it", () -> !first.getPath().equals(MMKVUtil.getGamePath()));
    }
}

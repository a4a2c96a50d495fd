/*
 * Builds two game versions on disk: the built-in import, then a second import from a fresh launch.
 * It then opens the version list, sets the first version as the game path and deletes the second.
 * Each import and each choice of version kills the process, and the test clears the record of
 * those kills between steps so that every wait sees a new one.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.widget.noname.qingyao.subfragment.VersionListFragment;

import java.io.File;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The version list: the game versions found on disk; one becomes the game path or is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionListTest {

    @Test
    public void listsBothVersionsChoosesTheOlderAndDeletesOne() throws Exception {
        File first = TestSupport.importBuiltIn();
        Thread.sleep(1100);
        LaunchActivity importing = TestSupport.launch();
        // The second import starts from the import row of the version page once that row exists.
        TestSupport.waitFor("the version page", () -> importing.findViewById(R.id.text_import_file) != null);
        importing.findViewById(R.id.text_import_file).performClick();
        // A new path alone is not enough; the wait also needs the kill that follows the import,
        // before the record is cleared.
        TestSupport.waitFor("the second version", () -> !first.getPath().equals(MMKVUtil.getGamePath())
                && ShadowProcess.wasKilled(Process.myPid()));
        File second = new File(MMKVUtil.getGamePath());
        // Clearing the record means the wait for the restart further down succeeds only on a new
        // kill.
        ShadowProcess.clearKilledProcesses();

        LaunchActivity activity = TestSupport.launch();
        VersionListFragment page = TestSupport.fragment(activity, VersionListFragment.class);
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        RecyclerView list = page.getView().findViewById(R.id.version_list_recycler);
        TestSupport.waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass the RecyclerView creates no row views, and getChildAt
        // would give null.
        list.measure(0, 0);
        list.layout(0, 0, 800, 400);

        // Row 0 is the first import, as the assertion below shows by checking the game path
        // against it.
        list.getChildAt(0).performClick();
        TestSupport.clickPopup("设为当前版本");
        assertEquals(first.getPath(), MMKVUtil.getGamePath());
        TestSupport.waitFor("the restart", () -> ShadowProcess.wasKilled(Process.myPid()));

        // Row 1 is the second import; deleting it must remove its folder on disk and leave the
        // first version in place.
        list.getChildAt(1).performClick();
        TestSupport.clickPopup("删除");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("one row", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(second.exists());
        assertTrue(first.exists());
    }
}

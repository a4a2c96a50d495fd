package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void builtInPackageBecomesANewVersionAndRestarts() {
        File game = TestSupport.importBuiltIn();
        assertTrue(new File(game, "game/game.js").isFile());
        assertTrue(new File(game, "extension/示例扩展/extension.js").isFile());
        assertEquals(new File(MyApplication.getContext().getFilesDir(), game.getName()), game);
        assertTrue(game.getName().matches("\\d{14}"));
        TestSupport.waitFor("the restart", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LaunchActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}

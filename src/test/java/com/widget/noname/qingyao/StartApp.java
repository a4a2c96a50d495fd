/*
 * Launches LaunchActivity once, after copying two optional URL overrides from JVM system
 * properties into MMKV storage. It then runs the main looper for one simulated second, and prints
 * the visible texts of the window and of any popup still showing. Last, it draws the window into a
 * PNG. printTexts is shared by the window and the popup and walks each view tree depth-first.
 */
package com.widget.noname.qingyao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): opens LaunchActivity as a new user would, prints the
 * texts on screen and saves a screenshot to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The overrides must be stored before the activity is built so that it reads them. A
        // property that is not set leaves whatever value MMKV already holds.
        for (String key : new String[]{FileConstant.UPDATE_URL_KEY, FileConstant.EXTENSION_URL_KEY}) {
            if (System.getProperty(key) != null) {
                MMKVUtil.setString(key, System.getProperty(key));
            }
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // idleFor advances the simulated clock, so tasks posted with delays of up to one second
        // also run and their popups exist before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("== LaunchActivity");
        printTexts(root);
        // getLatestDialog can be null when no dialog was created, and a dialog already dismissed
        // is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== popup");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The decor view must already have a nonzero size from setup, because createBitmap rejects
        // a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole, children included.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out so that blank labels and empty fields print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the lines come out in the order of the
            // layout tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks the game activity that the launcher starts and the PretendInvincible plugin inside it.
 * The first test checks that the Cordova WebView loads the bundled index page and that the bridge
 * reports the game folder as a file URL. It also checks that the window is full screen and that
 * ShareUtils' activity moves to the game and back to the launcher on destroy. Destroy must post
 * exactly one event on the default EventBus, which the test catches by registering itself around
 * the teardown. The second test calls the plugin directly with a CallbackContext that records
 * answers: sharing an extension zip, refusing a name that climbs out of its folder, refusing a
 * missing name, and sharing a screenshot.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.widget.noname.qingyao.CordovaPlugin.PretendInvincible;
import com.widget.noname.qingyao.bridge.JsBridgeInterface;
import com.widget.noname.qingyao.eventbus.CustomEventBus;
import com.widget.noname.qingyao.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game screen in Cordova's WebView and the PretendInvincible plugin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Filled by onEvent while this object is registered on the bus; read only after it is
     * unregistered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(CustomEventBus event) {
        events.add(event.getEvent());
    }

    /**
     * Under Robolectric, the launcher's startGame only records the intent; this takes that intent
     * and builds MainActivity from it, with setup bringing the activity to a resumed state.
     */
    private ActivityController<MainActivity> startGame(LaunchActivity launcher) {
        launcher.startGame(null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Collects what the plugin answers. */
    private static class Answers extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Answers(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }

    @Test
    public void theGameRunsFullScreenWithTheBridgeAndLeavingHandsTheActivityBack() {
        TestSupport.importBuiltIn();
        LaunchActivity launcher = TestSupport.launch();
        ActivityController<MainActivity> controller = startGame(launcher);
        MainActivity game = controller.get();
        // MainActivity keeps its Cordova view in the private field appView, read here through the
        // appView helper.
        WebView webView = (WebView) appView(game).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        JsBridgeInterface bridge = TestSupport.bridge(webView);
        assertEquals("file://" + MMKVUtil.getGamePath() + "/", bridge.getGameRootPath());
        // Tests only the FLAG_FULLSCREEN bit of the window flags.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(game, ShareUtils.getActivity());

        // Registering only around the teardown keeps events from setup out of the list; finally
        // unregisters even if a lifecycle call throws, so the default bus keeps no reference to
        // this test.
        EventBus.getDefault().register(this);
        try {
            controller.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(List.of(CustomEventBus.exitNonameView), events);
        assertSame(launcher, ShareUtils.getActivity());
    }

    @Test
    public void thePluginSharesAnExtensionAndAScreenshot() throws Exception {
        File game = TestSupport.importBuiltIn();
        LaunchActivity launcher = TestSupport.launch();
        MainActivity activity = startGame(launcher).get();
        CordovaWebView appView = appView(activity);
        PretendInvincible plugin = (PretendInvincible) appView.getPluginManager().getPlugin("PretendInvincible");
        assertNotNull(plugin);

        Answers answers = new Answers(appView);
        // execute returns true for the action, but the zip is written later. The test waits for
        // the chooser intent before checking that the zip, named after the extension in the cache
        // folder, is non-empty.
        assertTrue(plugin.execute("shareExtension", new JSONArray("[\"示例扩展\"]"), answers));
        File zip = new File(activity.getCacheDir(), "示例扩展.zip");
        TestSupport.waitFor("the shared zip", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(zip.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // A name containing ".." must be refused: the only answer is the toast. No zip may appear
        // above the cache folder, and the imported game folder must still exist.
        plugin.execute("shareExtension", new JSONArray("[\"../x\"]"), answers);
        TestSupport.waitFor("the refusal", () -> "分享「../x」失败,文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(activity.getCacheDir(), "../x.zip").exists());
        assertTrue(game.exists());
        plugin.execute("shareExtension", new JSONArray("[\"没有的扩展\"]"), answers);
        TestSupport.waitFor("the missing extension's toast", () -> "分享「没有的扩展」失败,文件不存在".equals(ShadowToast.getTextOfLatestToast()));

        Answers shot = new Answers(appView);
        assertTrue(plugin.execute("shareScreenShot", new JSONArray(), shot));
        // The screenshot answer arrives asynchronously. Its first result must be OK, with a
        // message that is the path of a non-empty .webp file.
        TestSupport.waitFor("the screenshot answer", () -> !shot.results.isEmpty());
        // PluginResult.getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), shot.results.get(0).getStatus());
        File webp = new File(shot.results.get(0).getStrMessage());
        assertTrue(webp.getName().endsWith(".webp") && webp.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Reads the private field through Robolectric's ReflectionHelpers, which throws if the field
     * is missing.
     */
    private static CordovaWebView appView(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }
}

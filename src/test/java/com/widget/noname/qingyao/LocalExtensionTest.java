package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.widget.noname.qingyao.bridge.JsBridgeInterface;
import com.widget.noname.qingyao.eventbus.CustomEventBus;
import com.widget.noname.qingyao.fragment.LocalExtensionFragment;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.observers.BlockingFirstObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The local extension page, with the bridge page's answers played as it would give them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalExtensionTest {

    /** Starts the app and opens 扩展管理. */
    private static LocalExtensionFragment openPage() {
        LaunchActivity activity = TestSupport.launch();
        ((RadioGroup) activity.findViewById(R.id.button_layout)).check(R.id.button_extension_manage);
        return TestSupport.fragment(activity, LocalExtensionFragment.class);
    }

    @Test
    public void listsSwitchesAndDeletesExtensionsThroughTheBridge() throws Exception {
        File game = TestSupport.importBuiltIn();
        // A built-in extension, left out of the list.
        new File(game, "extension/boss").mkdirs();
        Files.write(new File(game, "extension/boss/extension.js").toPath(), new byte[0]);
        LocalExtensionFragment page = openPage();
        WebView webView = page.getView().findViewById(R.id.web_view_local_extension);
        JsBridgeInterface bridge = TestSupport.bridge(webView);
        RecyclerView list = page.getView().findViewById(R.id.version_list_recycler);

        // The game's list holds the extension, which is enabled.
        TestSupport.waitFor("the listed extension", () -> {
            String script = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
            if (script.equals("getExtensions()")) {
                bridge.onExtensionGet("[\"示例扩展\"]");
            } else if (script.equals("getExtensionState(\"示例扩展\")")) {
                bridge.onExtensionStateGet("示例扩展", true);
            }
            return list.getAdapter().getItemCount() == 1;
        });
        list.measure(0, 0);
        list.layout(0, 0, 800, 400);
        View row = list.getChildAt(0);
        assertTrue(TestSupport.findText(row, "示例扩展") != null);
        SwitchCompat enable = row.findViewById(R.id.extension_list_enable);
        SwitchCompat show = row.findViewById(R.id.extension_list_show);
        assertTrue(enable.isChecked());
        assertTrue(show.isChecked());

        enable.performClick();
        TestSupport.idle();
        assertEquals("enableExtension(\"示例扩展\",false)", shadowOf(webView).getLastEvaluatedJavascript());
        bridge.onEnableExtension("示例扩展", false);
        TestSupport.idle();
        assertEquals("关闭扩展：示例扩展", ShadowToast.getTextOfLatestToast());
        show.performClick();
        TestSupport.idle();
        assertEquals("removeExtension(\"示例扩展\")", shadowOf(webView).getLastEvaluatedJavascript());

        row.performClick();
        TestSupport.clickPopup("删除");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the deleted folder", () -> !new File(game, "extension/示例扩展").exists());
        assertTrue(new File(game, "extension/boss").exists());
        assertEquals("removeExtension(\"示例扩展\")", shadowOf(webView).getLastEvaluatedJavascript());
        TestSupport.waitFor("the toast", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the row gone", () -> list.getAdapter().getItemCount() == 0);

        // Back from the game screen, the page asks for the game's list again.
        EventBus.getDefault().post(new CustomEventBus(CustomEventBus.exitNonameView));
        TestSupport.waitFor("the list asked for", () -> "getExtensions()".equals(shadowOf(webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void bothListAnswersBackToBackStillShowTheListedExtension() throws Exception {
        TestSupport.importBuiltIn();
        // On a device the main thread takes the second answer before the scan that the first one
        // woke goes on. Here each wake-up of a blocked wait waits behind what the main thread has
        // queued, so every run takes that order.
        Handler main = new Handler(Looper.getMainLooper());
        RxJavaPlugins.setOnObservableSubscribe((source, observer) -> !(observer instanceof BlockingFirstObserver) ? observer : new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(Object value) {
                main.post(() -> observer.onNext(value));
            }

            @Override
            public void onError(Throwable e) {
                main.post(() -> observer.onError(e));
            }

            @Override
            public void onComplete() {
                main.post(observer::onComplete);
            }
        });
        try {
            LocalExtensionFragment page = openPage();
            JsBridgeInterface bridge = TestSupport.bridge(page.getView().findViewById(R.id.web_view_local_extension));
            RecyclerView list = page.getView().findViewById(R.id.version_list_recycler);

            // The page asks for the game's list as it opens and once more from the scan, which
            // waits for an answer; the bridge page then answers both.
            TestSupport.waitFor("the scan", ((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh))::isRefreshing);
            Thread.sleep(200);
            bridge.onExtensionGet("[\"示例扩展\"]");
            bridge.onExtensionGet("[\"示例扩展\"]");
            TestSupport.waitFor("the listed extension", () -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 800, 400);
            assertTrue(((SwitchCompat) list.getChildAt(0).findViewById(R.id.extension_list_show)).isChecked());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aScanPastFiveSecondsStillEndsTheLoading() throws Exception {
        File game = TestSupport.importBuiltIn();
        // The bridge page answers nothing here, so the list waits 3 seconds and each state lookup
        // 1 second: with this many, the scan outlasts its 5 seconds on any number of cores.
        for (int i = 0; i < 10 * Runtime.getRuntime().availableProcessors(); i++) {
            new File(game, "extension/silent" + i).mkdirs();
            Files.write(new File(game, "extension/silent" + i + "/extension.js").toPath(), new byte[0]);
        }
        LocalExtensionFragment page = openPage();
        SwipeRefreshLayout loading = page.getView().findViewById(R.id.swipe_refresh);
        TestSupport.waitFor("the loading", loading::isRefreshing);
        TestSupport.waitFor("the timeout", () -> "【扩展管理】：获取某个扩展是否开启超时！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isRefreshing());
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_text).getVisibility());
    }
}

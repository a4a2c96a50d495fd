/*
 * Cordova activity that hosts the game WebView in full screen. On first creation it sets up the
 * WebView, adds a JavaScript bridge, and installs itself as ShareUtils' activity while keeping the
 * previous one, which onDestroy hands back. It reapplies immersive mode whenever focus changes,
 * forwards activity results to ShareUtils, and posts an exit event when destroyed.
 */
package com.widget.noname.qingyao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.widget.noname.qingyao.bridge.JsBridgeInterface;
import com.widget.noname.qingyao.eventbus.CustomEventBus;
import com.widget.noname.qingyao.util.ShareUtils;
import com.xiaoleilu.hutool.util.ThreadUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

public class MainActivity extends CordovaActivity {
    /**
     * Holds whatever activity ShareUtils had before this one took over, so it can be restored on
     * destroy; it stays null unless the setup branch in onCreate runs.
     */
    private Activity activity = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.getBoolean("cdvStartInBackground", false)) {
                // The launch extra cdvStartInBackground sends the task to the back instead of
                // showing it.
                moveTaskToBack(true);
            }
        }

        // Setup runs only when appView has not been created yet, so the WebView settings, the
        // bridge and the ShareUtils swap happen once per activity instance.
        if (appView == null) {
            // Init app
            init();

            WebView wv = (WebView) appView.getView();
            // 开启硬件加速
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // 取消边界发光
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // 注册 JS 桥接接口
            JsBridgeInterface jbi = new JsBridgeInterface(this,null);
            // Page scripts reach the bridge under the name returned by getCallTag.
            wv.addJavascriptInterface(jbi, jbi.getCallTag());

            // 保存原有的 Activity，并将 this 传递给 ShareUtils
            activity = ShareUtils.getActivity();
            ShareUtils.setActivity(this);
        }
        // 打开 url
        loadUrl(launchUrl);

        // 沉浸式：Hide navigation bar and status bar
        hideSystemUI();
    }

    /**
     * Immersive mode is applied again on every focus change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 沉浸式：Hide navigation bar and status bar
        hideSystemUI();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again on their own;
        // the LAYOUT flags lay content out behind them.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(visibility);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // 将结果转发给 ShareUtils
        ShareUtils.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // The exit event is posted first, while the activity is still alive.
        EventBus.getDefault().post(new CustomEventBus(CustomEventBus.exitNonameView));

        // 将原有的 activity 还给 ShareUtils，防止内存泄漏
        ShareUtils.setActivity(activity);
        // Cleared so this activity keeps no reference to the previous one.
        activity = null;
        super.onDestroy();

        // 请求垃圾回收
        ThreadUtil.execute(() -> System.gc());
    }
}

/*
 * Each on* method has one matching OnJsBridgeCallback method that receives the same arguments
 * unchanged, except onExtensionGet, which first turns its JSON text into an array. Only methods
 * marked @JavascriptInterface can be called by the page.
 */
package com.widget.noname.qingyao.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.widget.noname.qingyao.util.JsPathUtil;

import java.util.List;
import java.util.function.Consumer;

/**
 * What pages reach under getCallTag(): their answers go to the callback on the main thread (none
 * when there is no callback), and they can ask for the game's root address.
 */
public class JsBridgeInterface {
    private static final String CALL_TAG = "jsBridge";
    /**
     * Page calls arrive on a WebView background thread, so callbacks are handed to this
     * main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final OnJsBridgeCallback callback;

    public JsBridgeInterface(Context context, OnJsBridgeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public String getCallTag() {
        return CALL_TAG;
    }

    private void post(Consumer<OnJsBridgeCallback> call) {
        if (callback != null) {
            // Runs later on the main thread, after the page's call has already returned.
            main.post(() -> call.accept(callback));
        }
    }

    @JavascriptInterface
    public String getGameRootPath() {
        // Returned straight to the calling script, on the bridge thread rather than the main
        // thread.
        return JsPathUtil.getGameRootPath(context);
    }

    @JavascriptInterface
    public void onAddExtension(boolean success, String name) {
        post(c -> c.onAddExtension(success, name));
    }

    @JavascriptInterface
    public void onRemoveExtension(boolean success, String name) {
        post(c -> c.onRemoveExtension(success, name));
    }

    @JavascriptInterface
    public void onEnableExtension(String name, boolean enable) {
        post(c -> c.onEnableExtension(name, enable));
    }

    @JavascriptInterface
    public void onPageStarted() {
        post(OnJsBridgeCallback::onPageStarted);
    }

    @JavascriptInterface
    public void onServeIpSet() {
        post(OnJsBridgeCallback::onServeIpSet);
    }

    @JavascriptInterface
    public void onRecentIpUpdate(String ipList) {
        post(c -> c.onRecentIpUpdate(ipList));
    }

    @JavascriptInterface
    public void onExtensionStateGet(String name, boolean enabled) {
        post(c -> c.onExtensionStateGet(name, enabled));
    }

    /**
     * @param extensions the names as a JSON array
     */
    @JavascriptInterface
    public void onExtensionGet(String extensions) {
        // Parsed on the calling thread; e.g. ["a","b"] becomes a list of two names, and null text
        // passes on as a null array.
        List<String> names = extensions == null ? null : JSON.parseArray(extensions, String.class);
        // The list is copied into a String[] for the callback, keeping null as null.
        post(c -> c.onExtensionGet(names == null ? null : names.toArray(new String[0])));
    }
}

/*
 * Drives a bridge page in a WebView: the constructor enables scripts, storage and file access,
 * registers a JsBridgeInterface under its call tag and loads the page, and each public method
 * turns into a call of the page function with the same name. No result comes back from these calls
 * directly; the page reports through the registered interface.
 */
package com.widget.noname.qingyao.bridge;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

/**
 * Runs the calls on the game's stored settings in the bridge page, which answers through a
 * JsBridgeInterface for the callback.
 */
public class BridgeHelper {
    private static final String BRIDGE_PAGE = "file:///android_asset/html/bridge.html";
    private final WebView webView;

    public BridgeHelper(WebView webView, OnJsBridgeCallback callback) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        JsBridgeInterface bridge = new JsBridgeInterface(webView.getContext(), callback);
        // Registered before loadUrl because an added interface is only visible to pages loaded
        // after it.
        webView.addJavascriptInterface(bridge, bridge.getCallTag());
        webView.loadUrl(BRIDGE_PAGE);
    }

    /**
     * Calls the page's function with the arguments as JSON; callable from any thread.
     */
    private void call(String function, Object... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes a JSON literal, e.g. enableExtension with "a" and true builds
            // enableExtension("a",true).
            script.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
        }
        script.append(')');
        // Posted to the WebView's thread, where evaluateJavascript must run; the script's return
        // value is discarded.
        webView.post(() -> webView.evaluateJavascript(script.toString(), null));
    }

    public void getExtensions() {
        call("getExtensions");
    }

    public void getExtensionState(String name) {
        call("getExtensionState", name);
    }

    public void addExtension(String name) {
        addExtension(name, true);
    }

    public void addExtension(String name, boolean enable) {
        call("addExtension", name, enable);
    }

    public void removeExtension(String name) {
        call("removeExtension", name);
    }

    public void enableExtension(String name, boolean enable) {
        call("enableExtension", name, enable);
    }

    public void setServerIp(String ip) {
        setServerIp(ip, false);
    }

    public void setServerIp(String ip, boolean start) {
        call("setServerIp", ip, start);
    }
}

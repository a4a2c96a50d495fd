/*
 * Callback contract through which the bridge reports extension adds, removals, enabling and state
 * queries, page start, server IP setting and recent IP changes.
 */
package com.widget.noname.qingyao.bridge;

public interface OnJsBridgeCallback
{
    void onAddExtension(boolean success, String url);
    void onRemoveExtension(boolean success, String name);
    void onEnableExtension(String name, Boolean enableState);
    void onPageStarted();
    void onServeIpSet();
    void onRecentIpUpdate(String ip);
    void onExtensionStateGet(String name, boolean enabled);
    void onExtensionGet(String[] name);
}

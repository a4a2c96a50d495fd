package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

/** Part of the XPopup stand-in (stubs/): the settings that a builder hands to its popup. */
public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public View atView;
    public XPopupCallback xPopupCallback;
}

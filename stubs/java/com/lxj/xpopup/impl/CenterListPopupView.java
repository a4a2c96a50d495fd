package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.interfaces.OnSelectListener;

/** Part of the XPopup stand-in (stubs/): a list popup in the middle of the screen. */
public class CenterListPopupView extends ListPopupView {
    public CenterListPopupView(Context context, String title, String[] data, OnSelectListener selectListener) {
        super(context, title, data, selectListener);
    }
}

package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.interfaces.OnSelectListener;

/** Part of the XPopup stand-in (stubs/): a list popup opened from a view (popupInfo.atView). */
public class AttachListPopupView extends ListPopupView {
    public AttachListPopupView(Context context, String[] data, OnSelectListener selectListener) {
        super(context, null, data, selectListener);
    }
}

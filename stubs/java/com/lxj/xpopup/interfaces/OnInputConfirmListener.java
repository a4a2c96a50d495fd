package com.lxj.xpopup.interfaces;

/** Part of the XPopup stand-in (stubs/): called with the text of an input popup on confirm. */
public interface OnInputConfirmListener {
    void onConfirm(String text);
}

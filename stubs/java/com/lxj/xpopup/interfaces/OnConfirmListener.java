package com.lxj.xpopup.interfaces;

/** Part of the XPopup stand-in (stubs/): called when a popup's confirm button is pressed. */
public interface OnConfirmListener {
    void onConfirm();
}

package com.lxj.xpopup.interfaces;

/** Part of the XPopup stand-in (stubs/): called with the chosen row of a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}

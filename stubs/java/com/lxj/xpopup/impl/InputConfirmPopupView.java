package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/** Part of the XPopup stand-in (stubs/): a confirm popup with a text field. */
public class InputConfirmPopupView extends ConfirmPopupView {
    private final EditText editText;
    private final OnInputConfirmListener inputConfirmListener;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence text,
                                 CharSequence inputContent, CharSequence hint, OnInputConfirmListener listener) {
        super(context, title, text, null);
        this.inputConfirmListener = listener;
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setText(inputContent);
        content.addView(editText, content.getChildCount() - 1);
    }

    @Override
    protected void onConfirm() {
        if (inputConfirmListener != null) {
            // The text goes over untrimmed, where XPopup's input popup trims it first.
            inputConfirmListener.onConfirm(editText.getText().toString());
        }
    }
}

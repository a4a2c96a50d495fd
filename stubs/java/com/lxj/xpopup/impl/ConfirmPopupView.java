package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Part of the XPopup stand-in (stubs/): a title, a text and the cancel and confirm buttons; either
 * button dismisses it, confirm then calls its listener.
 */
public class ConfirmPopupView extends BasePopupView {
    protected final LinearLayout content;
    protected final Button cancelButton;
    protected final Button confirmButton;
    private final OnConfirmListener confirmListener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence text, OnConfirmListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(24, 24, 24, 24);
        addLine(title, Color.BLACK);
        addLine(text, Color.DKGRAY);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundColor(Color.rgb(150, 47, 47));
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        content.addView(buttons);
        addView(content);
    }

    private void addLine(CharSequence text, int color) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        content.addView(view);
    }

    @Override
    protected void initPopupContent() {
        cancelButton.setOnClickListener(v -> dismiss());
        // Unlike XPopup, which calls the confirm listener first and dismisses only when its
        // autoDismiss setting is on, this stub always dismisses first and then calls onConfirm.
        confirmButton.setOnClickListener(v -> {
            dismiss();
            onConfirm();
        });
    }

    protected void onConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmButton.setText(text);
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelButton.setText(text);
        return this;
    }
}

package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

/** Part of the XPopup stand-in (stubs/): a popup that shows a text while work goes on. */
public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setPadding(32, 32, 32, 32);
        addView(textView);
    }
}

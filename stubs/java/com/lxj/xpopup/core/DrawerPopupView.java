package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Part of the XPopup stand-in (stubs/): a popup whose content sits in a panel at the start edge. */
public abstract class DrawerPopupView extends BasePopupView {
    protected FrameLayout drawerLayout;

    public DrawerPopupView(Context context) {
        super(context);
        drawerLayout = new FrameLayout(context);
        addView(drawerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    @Override
    protected ViewGroup getImplParent() {
        return drawerLayout;
    }
}

/*
 * A side drawer popup built on XPopup's DrawerPopupView that shows the about-fragment layout and
 * logs when it opens and closes.
 */
package com.widget.noname.qingyao.view;

import android.content.Context;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lxj.xpopup.core.DrawerPopupView;
import com.widget.noname.qingyao.R;

import java.util.ArrayList;
import java.util.List;

public class ListDrawerPopupView extends DrawerPopupView {
    public ListDrawerPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

    }

    @Override
    protected List<String> getInternalFragmentNames() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "PagerDrawerPopup onShow");
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        Log.e("tag", "PagerDrawerPopup onDismiss");
    }

    @Override
    protected int getImplLayoutId() {
        // This layout is inflated as the drawer's content.
        return R.layout.fragment_about;
    }





    ViewPager pager;
    TabLayout tabLayout;

    /**
     * Six tab titles sit alongside the pager and tab layout fields.
     */
    String[] titles = new String[]{"首页", "娱乐", "汽车", "八卦", "搞笑","互联网"};
}

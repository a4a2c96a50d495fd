/*
 * Hosts a horizontal pager with one page, the local extension manager, and labels each tab from a
 * title array by page position; the layout's import text is hidden.
 */
package com.widget.noname.qingyao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.VersionControlViewPagerAdapter;

/**
 * 扩展管理
 */
public class ExtManageFragment extends Fragment {
    /**
     * Tab titles by page position; the mediator reads fragments[position] for each page, so this
     * needs one entry per page added to the adapter below.
     */
    private final String[] fragments = new String[]{
            "本地扩展管理",
    };
    private ViewPager2 viewPager2 = null;
    private VersionControlViewPagerAdapter adapter = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 隐藏导入按钮
        view.findViewById(R.id.text_import_file).setVisibility(View.GONE);

        viewPager2 = view.findViewById(R.id.view_pager2);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        adapter = new VersionControlViewPagerAdapter(requireActivity());
        adapter.addFragment(PagerHelper.SUB_FRAGMENT_LOCAL_EXTENSION);
        viewPager2.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Attached after setAdapter, since the mediator needs the pager's adapter to build one tab
        // per page.
        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(fragments[position])
        ).attach();
    }
}

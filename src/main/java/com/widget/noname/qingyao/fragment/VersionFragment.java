/*
 * Builds the version control screen: a button that asks the activity, over EventBus, to import
 * game files, and a horizontally swiped pager of four sub pages with tabs whose titles come from
 * the fragments array by position.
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
import com.widget.noname.qingyao.data.MessageType;
import com.widget.noname.qingyao.eventbus.MsgToActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 版本控制
 */
public class VersionFragment extends Fragment {
    /**
     * One title for each page added to the adapter, in the same order.
     */
    private final String[] fragments = new String[]{
            "版本管理",
            "游戏文件",
            "下载扩展",
            "QQ文件",
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 导入内置资源包
        view.findViewById(R.id.text_import_file).setOnClickListener(v -> {
            MsgToActivity msgToActivity = new MsgToActivity();
            msgToActivity.type = MessageType.IMPORT_GAME_FILE;
            EventBus.getDefault().post(msgToActivity);
        });

        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager2);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Built on the activity, so the pages use the activity's fragment manager and lifecycle
        // rather than this fragment's.
        VersionControlViewPagerAdapter adapter = new VersionControlViewPagerAdapter(requireActivity());
        // The order here must match the fragments titles, e.g. page 1 is the game files page
        // titled 游戏文件; the local extension page is not added here.
        adapter.addFragment(PagerHelper.SUB_FRAGMENT_VERSION);
        adapter.addFragment(PagerHelper.SUB_FRAGMENT_ASSET);
        adapter.addFragment(PagerHelper.SUB_FRAGMENT_DOWNLOAD_EXTENSION);
        adapter.addFragment(PagerHelper.SUB_FRAGMENT_QQ_File);
        viewPager2.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Attached after setAdapter, since the mediator needs the pager's adapter; a page without
        // a title entry would throw ArrayIndexOutOfBoundsException when its tab is named.
        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(fragments[position])
        ).attach();
    }
}

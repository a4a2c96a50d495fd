/*
 * Feeds a ViewPager2 with pages identified by name: addFragment appends a name, and createFragment
 * builds a new fragment for the name at the requested position when the pager needs that page.
 * Page count and order are those of the added names.
 */
package com.widget.noname.qingyao.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.widget.noname.qingyao.fragment.DownloadExtensionFragment;
import com.widget.noname.qingyao.fragment.EmptyFragment;
import com.widget.noname.qingyao.fragment.LocalExtensionFragment;
import com.widget.noname.qingyao.fragment.PagerHelper;
import com.widget.noname.qingyao.subfragment.AssetFragment;
import com.widget.noname.qingyao.subfragment.QQFileFragment;
import com.widget.noname.qingyao.subfragment.VersionListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub pages of the version and extension pages, named by PagerHelper's sub_fragment_* keys,
 * in the order they are added.
 */
public class VersionControlViewPagerAdapter extends FragmentStateAdapter {
    private final List<String> fragmentList = new ArrayList<>();

    public VersionControlViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void addFragment(String fragmentName) {
        fragmentList.add(fragmentName);
        // indexOf gives the first match, so for a name not added before this is the position just
        // appended.
        notifyItemChanged(fragmentList.indexOf(fragmentName));
    }

    @Override
    public Fragment createFragment(int position) {
        // Matches the PagerHelper constants by string equality; a name that matches none gets an
        // EmptyFragment rather than an error.
        switch (fragmentList.get(position)) {
            case PagerHelper.SUB_FRAGMENT_VERSION:
                return new VersionListFragment();
            case PagerHelper.SUB_FRAGMENT_ASSET:
                return new AssetFragment();
            case PagerHelper.SUB_FRAGMENT_LOCAL_EXTENSION:
                return new LocalExtensionFragment();
            case PagerHelper.SUB_FRAGMENT_DOWNLOAD_EXTENSION:
                return new DownloadExtensionFragment();
            case PagerHelper.SUB_FRAGMENT_QQ_File:
                return new QQFileFragment();
            default:
                return new EmptyFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Zero until the first name is added, so the pager shows no pages.
        return fragmentList.size();
    }
}

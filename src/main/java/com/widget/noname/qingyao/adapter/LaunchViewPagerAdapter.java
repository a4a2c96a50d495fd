/*
 * ViewPager2 adapter whose pages are identified by name strings. addFragment appends a name,
 * createFragment turns the name at a position into a new fragment of the matching kind, and
 * getItemPosition finds a page's index by name.
 */
package com.widget.noname.qingyao.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.widget.noname.qingyao.fragment.EmptyFragment;
import com.widget.noname.qingyao.fragment.ExtManageFragment;
import com.widget.noname.qingyao.fragment.ImportInfoFragment;
import com.widget.noname.qingyao.fragment.LocalServerFragment;
import com.widget.noname.qingyao.fragment.PagerHelper;
import com.widget.noname.qingyao.fragment.VersionFragment;

import java.util.ArrayList;
import java.util.List;

public class LaunchViewPagerAdapter extends FragmentStateAdapter {
    /**
     * The order of this list is the page order; a name added twice appears twice, and lookups by
     * name return the first copy.
     */
    private final List<String> fragmentList= new ArrayList<>();

    public LaunchViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * 添加新的 fragment
     * @param fragmentName 实际名称
     */
    public void addFragment(String fragmentName) {
        fragmentList.add(fragmentName);
        // Reports the new page as changed at its index; for a duplicate name that index is the
        // first copy's.
        notifyItemChanged(fragmentList.indexOf(fragmentName));
    }

    @Override
    public Fragment createFragment(int position) {
        // An unknown name falls through to EmptyFragment.
        switch (fragmentList.get(position)) {
            case PagerHelper.FRAGMENT_VERSION_CONTROL:
                return new VersionFragment();
            case PagerHelper.FRAGMENT_EXT_MANAGER:
                return new ExtManageFragment();
            case PagerHelper.FRAGMENT_LOCAL_SERVER:
                return new LocalServerFragment();
            case PagerHelper.FRAGMENT_IMPORT_INFO:
                return new ImportInfoFragment();
            default:
                return new EmptyFragment();
        }
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    /**
     * 获取 fragment 的位置
     * @param fragmentName 名称
     */
    public int getItemPosition(String fragmentName) {
        // Returns -1 when no page has that name.
        return fragmentList.indexOf(fragmentName);
    }
}

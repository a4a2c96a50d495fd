/*
 * Provides the base of a refreshable list page: it inflates the version-control layout, wires
 * swipe and button to refresh(), and leaves title, adapter and loading of data to subclasses.
 * onViewCreated calls initCustomView, initTitle and initAdapter before the recycler gets the
 * adapter, so initAdapter must have assigned adapter by then. A refresh() is expected to call
 * startLoading and, on the main thread, endLoading when done.
 */
package com.widget.noname.qingyao.fragment.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.VersionListRecyclerAdapter;
import com.widget.noname.qingyao.data.VersionData;
import com.widget.noname.qingyao.util.XPopupUtil;

/**
 * A list page on fragment_version_control. It refreshes when its view is made, each time it comes
 * into view, on a swipe and on its refresh button.
 */
public abstract class AdapterListAbstract extends Fragment {
    /**
     * The spinner and loadingText are shared by startLoading, endLoading and setRefreshing, so
     * none of them may run before onViewCreated.
     */
    protected SwipeRefreshLayout mRefreshLayout;
    protected TextView loadingText = null;
    protected VersionListRecyclerAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version_control, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this::refresh);
        loadingText = view.findViewById(R.id.loading_text);
        view.findViewById(R.id.import_game_button).setOnClickListener(v -> refresh());
        initCustomView(view);
        initTitle(view);
        initAdapter(view);
        RecyclerView recyclerView = view.findViewById(R.id.version_list_recycler);
        // A layout manager is set here only when the layout or a subclass has not already set one.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        // adapter is whatever initAdapter just assigned; if a subclass left it null, the list
        // shows nothing.
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the page, so data changed elsewhere shows up; on first display
        // this follows the refresh in onViewCreated.
        refresh();
    }

    protected void initCustomView(View view) {
    }

    protected abstract void initTitle(View view);

    protected abstract void initAdapter(View view);

    protected abstract void refresh();

    /**
     * Shows the spinner and the loading text; callable from any thread.
     */
    protected void startLoading() {
        requireActivity().runOnUiThread(() -> {
            setRefreshing(true);
            loadingText.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Unlike startLoading it touches views directly, so call it on the main thread.
     */
    protected void endLoading() {
        setRefreshing(false);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Asks before the row's file or folder is deleted through the adapter.
     */
    protected void delGamePath(VersionData data) {
        // The delete runs only on confirm; cancelling leaves the adapter untouched.
        XPopupUtil.asConfirm("删除", String.format("确定要删除「%s」嘛？", data.getName()),
                () -> adapter.onItemDelete(data));
    }

    protected void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }
}

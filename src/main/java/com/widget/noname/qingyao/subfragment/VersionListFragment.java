/*
 * Lists game versions found under the app's files folder and the external folder named after the
 * package, newest scan replacing the adapter's list. refresh scans on the thread pool and hands
 * the sorted result to replaceList on the UI thread. A tapped row offers to become the game path,
 * which posts a restart message, or to be deleted after confirmation. Import events from EventBus
 * trigger a rescan while the fragment is started.
 */
package com.widget.noname.qingyao.subfragment;

import android.os.Environment;
import android.view.View;

import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.adapter.VersionListRecyclerAdapter;
import com.widget.noname.qingyao.data.MessageType;
import com.widget.noname.qingyao.data.VersionData;
import com.widget.noname.qingyao.eventbus.MsgToActivity;
import com.widget.noname.qingyao.eventbus.MsgVersionControl;
import com.widget.noname.qingyao.fragment.adapter.AdapterListAbstract;
import com.widget.noname.qingyao.util.AppUtils;
import com.widget.noname.qingyao.util.FileSizeUtils;
import com.widget.noname.qingyao.util.FileUtil;
import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.XPopupUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 【版本管理】：the game versions in the app's files and in the external folder named after the
 * package; one can become the game path or be deleted.
 */
public class VersionListFragment extends AdapterListAbstract {
    private final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();

    /**
     * Left empty: this page adds no title.
     */
    @Override
    protected void initTitle(View view) {
    }

    @Override
    protected void initAdapter(View view) {
        adapter = new VersionListRecyclerAdapter() {
            @Override
            protected void onItemClick(View v, VersionData version) {
                XPopupUtil.asAttachList(new String[]{"设为当前版本", "删除"}, v, (position, text) -> {
                    if ("设为当前版本".equals(text)) {
                        // The chosen folder is saved as the game path before the restart message
                        // is posted, so the restarted app reads the new path.
                        MMKVUtil.setGamePath(version.getPath());
                        MsgToActivity msgToActivity = new MsgToActivity();
                        msgToActivity.type = MessageType.RESTART_APPLICATION;
                        EventBus.getDefault().post(msgToActivity);
                    } else {
                        // Any other choice, here "删除", goes through the confirm dialog in the base
                        // class.
                        delGamePath(version);
                    }
                }).show();
            }

            @Override
            public void onItemDelete(VersionData version) {
                // The delete and its toast run on the pool thread, since a game folder may be
                // large.
                MyApplication.getThreadPool().execute(() -> {
                    try {
                        com.xiaoleilu.hutool.io.FileUtil.del(version.getPath());
                        RxToast.success("删除成功：" + version.getName());
                    } catch (IOException e) {
                        RxToast.error("删除失败：" + version.getName() + "，" + e.getMessage());
                    }
                    // Rescans after success and failure alike so the list matches what is left on
                    // disk.
                    refresh();
                });
            }

            @Override
            public void replaceList(List<VersionData> versions) {
                // Called on the UI thread from refresh, so hiding the spinner here is on the main
                // thread.
                endLoading();
                list.clear();
                list.addAll(versions);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void refresh() {
        startLoading();
        MyApplication.getThreadPool().execute(() -> {
            List<File> roots = new ArrayList<>();
            roots.add(JavaPathUtil.getAppRootFiles(MyApplication.getContext()));
            roots.add(new File(Environment.getExternalStorageDirectory(), AppUtils.getAppPackageName()));
            List<VersionData> versions = new ArrayList<>();
            for (File root : roots) {
                // Each root is searched separately and both results go into one list, so a version
                // from either place appears.
                for (File game : FileUtil.findGameInPath(root)) {
                    VersionData version = new VersionData();
                    version.setName(game.getName());
                    version.setPath(game.getPath());
                    // Size is summed over every file in the folder, which can be slow for large
                    // games; that is why this runs off the UI thread.
                    version.setSize(FileSizeUtils.getFileSize(game));
                    version.setDate(dateTimeFormat.format(new Date(game.lastModified())));
                    versions.add(version);
                }
            }
            // Sorting by name merges both roots: "b" in files and "a" outside give a, b.
            versions.sort(Comparator.comparing(VersionData::getName));
            // The scan may finish after the fragment left its activity; requireActivity would then
            // throw, so the result is dropped.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> adapter.replaceList(versions));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersionChanged(MsgVersionControl msgVersionControl) {
        // Other version-control messages are ignored.
        if (msgVersionControl.getMsgType() == MessageType.IMPORT_GAME_FILE) {
            refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means import events are missed while
        // stopped; onResume's refresh covers that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}

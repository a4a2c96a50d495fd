/*
 * Lists the extension folders under the game path's "extension" directory, each with its size,
 * whether the game reports it enabled, and whether its name is in the game's extension list. It
 * also lets the user switch those flags or delete a folder. A BridgeHelper on a WebView carries
 * requests to the game, and its callbacks answer them by setting listExtension and by completing
 * emitters waiting in emitterExtension and getExtensionStateMap. refresh scans on worker threads,
 * blocking per extension for the state answer, then hands the result to the adapter on the UI
 * thread. EventBus events received while started keep listExtension in step with adds and removes
 * made elsewhere.
 */
package com.widget.noname.qingyao.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.lxj.xpopup.core.BasePopupView;
import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.VersionListRecyclerAdapter;
import com.widget.noname.qingyao.bridge.BridgeHelper;
import com.widget.noname.qingyao.bridge.OnJsBridgeCallback;
import com.widget.noname.qingyao.data.VersionData;
import com.widget.noname.qingyao.eventbus.CustomEventBus;
import com.widget.noname.qingyao.fragment.adapter.AdapterListAbstract;
import com.widget.noname.qingyao.util.FileSizeUtils;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.XPopupUtil;
import com.xiaoleilu.hutool.io.FileUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import com.xiaoleilu.hutool.util.ThreadUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 【扩展管理】：本地扩展片段
 */
public class LocalExtensionFragment extends AdapterListAbstract {

    /**
     * Folders with these names are dropped from the scan, so they are never shown, switched or
     * deleted from this screen.
     */
    private final List<String> ignoredDeleteExtension = CollectionUtil.newArrayList("boss", "cardpile", "coin", "wuxing");

    /**
     * Set only by a pending resetExtensionList call. onExtensionGet sends the next answer to it
     * once and then clears it, so an answer that nobody requested just replaces listExtension.
     */
    private ObservableEmitter<List<String>> emitterExtension;
    /**
     * Null until the first list answer arrives or a reset finishes. It is written from bridge
     * callbacks and read from scanning threads. A Vector is used so that single add, remove and
     * contains calls are synchronized.
     */
    private volatile List<String> listExtension;
    /**
     * Maps an extension name to the emitter blocked in getExtensionState. If the same name is put
     * twice, the later emitter replaces the earlier one, which then falls back to false after its
     * one-second timeout.
     */
    private final ConcurrentHashMap<String, ObservableEmitter<Boolean>> getExtensionStateMap = new ConcurrentHashMap<>();

    private BridgeHelper bridgeHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version_control, container, false);
    }

    @Override
    protected void initCustomView(View view) {
        WebView webView = view.findViewById(R.id.web_view_local_extension);
        // The loading text is hidden at once; progress is shown through startLoading and
        // endLoading instead.
        view.findViewById(R.id.loading_text).setVisibility(View.GONE);
        bridgeHelper = new BridgeHelper(webView, new OnJsBridgeCallback() {
            @Override
            public void onExtensionGet(String[] extensionNames) {
                // The old list is replaced, not emptied: a scan that the first answer woke may still
                // hold it, and reads the game's names from it.
                if (Objects.isNull(extensionNames)) {
                    listExtension = new Vector<>();
                } else {
                    listExtension = new Vector<>(Arrays.asList(extensionNames));
                }
                if (Objects.nonNull(emitterExtension)) {
                    emitterExtension.onNext(listExtension);
                    emitterExtension = null;
                }
            }

            @Override
            public void onExtensionStateGet(String extension, boolean enabled) {
                // An answer for a name with no waiting emitter is dropped, and the entry is
                // removed in either case.
                ObservableEmitter<Boolean> emitter = getExtensionStateMap.get(extension);
                if (Objects.nonNull(emitter)) {
                    emitter.onNext(enabled);
                }
                getExtensionStateMap.remove(extension);
            }

            @Override
            public void onPageStarted() {
            }

            @Override
            public void onServeIpSet() {
            }

            @Override
            public void onAddExtension(boolean success, String extension) {
                // Only a successful add goes into the list, and only once.
                if (success && !listExtension.contains(extension)) {
                    listExtension.add(extension);
                }
                RxToast.showToastShort((success ? "添加扩展：" : "添加扩展失败：") + extension);
            }

            @Override
            public void onRemoveExtension(boolean success, String extension) {
                // The name leaves the list even when success is false.
                listExtension.remove(extension);
                RxToast.showToastShort("移除扩展：" + extension);
            }

            @Override
            public void onEnableExtension(String extension, Boolean enabled) {
                RxToast.showToastShort((enabled ? "开启" : "关闭") + "扩展：" + extension);
            }

            @Override
            public void onRecentIpUpdate(String host) {
            }
        });
        bridgeHelper.getExtensions();
    }

    @Override
    protected void initTitle(View titleView) {
        TextView title1 = titleView.findViewById(R.id.title_text_1);
        title1.setText("扩展名称");
        TextView title2 = titleView.findViewById(R.id.title_text_2);
        title2.setText("扩展大小");
        TextView title3 = titleView.findViewById(R.id.title_text_3);
        title3.setText("是否开启");
        // The fourth column is hidden, and the fifth is shown for the in-list flag.
        titleView.findViewById(R.id.title_text_4).setVisibility(View.GONE);
        TextView title5 = titleView.findViewById(R.id.title_text_5);
        title5.setText("是否显示");
        title5.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAdapter(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.version_list_recycler);
        adapter = new VersionListRecyclerAdapter() {
            @Override
            protected void onItemClick(View view, VersionData version) {
                XPopupUtil.asAttachList(new String[]{"删除"}, view,
                        ((position, text) -> LocalExtensionFragment.this.deleteExtension(version))).show();
            }

            @Override
            public void onItemDelete(VersionData version) {
                BasePopupView loading = XPopupUtil.loading("正在删除...");
                ThreadUtil.execute(() -> {
                    try {
                        // The name is removed from the game's list before the folder is deleted.
                        // The loading popup is dismissed and the list scanned again whether or not
                        // the deletion fails.
                        bridgeHelper.removeExtension(version.getName());
                        // FileUtil.del reports failure by returning false, so failure is turned
                        // into an IOException carrying the path, which the catch shows in the
                        // toast.
                        if (!FileUtil.del(version.getPath())) {
                            throw new IOException(version.getPath());
                        }
                        requireActivity().runOnUiThread(() -> RxToast.success("删除成功"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        requireActivity().runOnUiThread(() -> RxToast.error("删除失败：" + e.getMessage()));
                    } finally {
                        requireActivity().runOnUiThread(loading::dismiss);
                        // Called on this worker thread; refresh hands its scan to the application
                        // thread pool.
                        refresh();
                    }
                });
            }

            @Override
            public void replaceList(List<VersionData> list) {
                endLoading();
                // The adapter keeps its own list object and swaps only its contents.
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }

            @Override
            protected void onSwitch(View view, VersionData version) {
                boolean isChecked = ((SwitchCompat) view).isChecked();
                // The enable switch toggles the game's enabled state. The other switch adds the
                // name to, or removes it from, the game's list, and the bridge callbacks then
                // update listExtension.
                if (view.getId() == R.id.extension_list_enable) {
                    bridgeHelper.enableExtension(version.getName(), isChecked);
                } else {
                    if (isChecked) {
                        bridgeHelper.addExtension(version.getName(), true);
                    } else {
                        bridgeHelper.removeExtension(version.getName());
                    }
                }
            }

        };
        adapter.isLocalExtension = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.versioin_list_anim));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The first refresh call only sets this flag and returns without scanning; every later call
     * scans. For example, call one returns at once and call two reads the folders.
     */
    private boolean firstLoading = false;

    @Override
    protected void refresh() {
        if (!firstLoading) {
            firstLoading = true;
            return;
        }
        // The outer task waits on the inner future with a time limit, so neither the caller nor
        // the UI thread blocks on the scan.
        MyApplication.getThreadPool().execute(() -> {
            final Future<List<VersionData>> submit = ThreadUtil.execAsync(() -> {
                String extensionPath = MMKVUtil.getGamePath();
                List<VersionData> versionList = new ArrayList<>();
                // With no game path set, the empty list still reaches replaceList and clears the
                // adapter.
                if (StrUtil.isEmpty(extensionPath)) {
                    return versionList;
                }
                extensionPath += File.separator + "extension";
                File extensionFile = new File(extensionPath);
                // If the folder is missing, an empty list is returned as well, and startLoading is
                // never called.
                if (extensionFile.exists() && extensionFile.isDirectory()) {
                    startLoading();
                    // With no list yet, this thread blocks for up to three seconds to fetch one.
                    if (Objects.isNull(listExtension)) {
                        resetExtensionList();
                    }
                    final String EXTENSION_PATH = extensionPath;
                    File[] files = extensionFile.listFiles(File::isDirectory);
                    // The stream is parallel so the one-second waits of several extensions can
                    // overlap. Run one by one, ten extensions that each hit that timeout would
                    // need ten seconds, past the five-second limit below.
                    versionList = Arrays.stream(files).parallel().filter(file -> {
                                File extensionJs = new File(EXTENSION_PATH + File.separator + file.getName() + File.separator + "extension.js");
                                if (ignoredDeleteExtension.contains(file.getName())) {//不允许删除的扩展不列出
                                    return false;
                                }
                                // A folder counts as an extension only if it contains a regular
                                // file named extension.js.
                                return extensionJs.exists() && extensionJs.isFile();
                            })
                            .map(file -> {
                                VersionData versionData = new VersionData();
                                String versionName = file.getName();
                                versionData.setName(versionName);
                                versionData.setPath(file.getPath());
                                final long start = System.currentTimeMillis();
                                // Blocks for up to one second per extension, answering false on
                                // timeout.
                                boolean extensionState = getExtensionState(versionName);
                                boolean extensionShow = getExtensionShow(versionName);
                                Log.i(LocalExtensionFragment.this.getClass().getName(), "【" + versionName + "】获取时间" + (System.currentTimeMillis() - start) + "MS");
                                versionData.setEnable(extensionState);
                                versionData.setShow(extensionShow);
                                versionData.setSize(FileSizeUtils.getFileSize(file));
                                return versionData;
                            })
                            .collect(Collectors.toList());
                }
                return versionList;
            });
            try {
                // On timeout or any other failure the adapter list is left unchanged, the loading
                // ends and a toast is shown.
                List<VersionData> versionList = submit.get(5, TimeUnit.SECONDS);
                // replaceList also ends the loading state, so success and both failure branches
                // all call endLoading.
                requireActivity().runOnUiThread(() -> adapter.replaceList(versionList));
            } catch (TimeoutException e) {
                e.printStackTrace();
                requireActivity().runOnUiThread(() -> {
                    endLoading();
                    RxToast.showToastShort("【扩展管理】：获取某个扩展是否开启超时！");
                });
            } catch (Throwable e) {
                e.printStackTrace();
                requireActivity().runOnUiThread(() -> {
                    endLoading();
                    RxToast.showToastShort("【扩展管理】：请重新尝试刷新！");
                });
            }
        });
    }

    //获取扩展状态
    private boolean getExtensionState(String extension) {
        try {
            // The emitter is registered before the request is sent, so the answer callback can
            // find it. subscribeOn(io) runs this registration off the calling thread.
            return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                getExtensionStateMap.put(extension, emitter);
                bridgeHelper.getExtensionState(extension);
            }).timeout(1, TimeUnit.SECONDS, Observable.just(false))
                    .subscribeOn(Schedulers.io())
                    .blockingFirst(false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean getExtensionShow(String extension) {
        // "Shown" here means the name is in the game's extension list held in listExtension.
        return listExtension.contains(extension);
    }

    private void deleteExtension(VersionData version) {
        // Deletion runs only after the user confirms in this dialog; onItemDelete then does the
        // work off the UI thread.
        XPopupUtil.asConfirm("删除本地扩展",
                String.format("确定要删除扩展「%s」嘛？", version.getName()),
                () -> adapter.onItemDelete(version));
    }

    //获取扩展列表
    private void resetExtensionList() {
        // Blocks the calling thread for up to three seconds. onExtensionGet sets listExtension
        // itself and then emits the same list, which is assigned here again. On timeout the list
        // becomes an empty Vector, so every extension then reads as not shown.
        listExtension = Observable.create((ObservableOnSubscribe<List<String>>) emitterExtension -> {
                    LocalExtensionFragment.this.emitterExtension = emitterExtension;
                    bridgeHelper.getExtensions();
                })
                .timeout(3, TimeUnit.SECONDS, Observable.just(new Vector<>()))
                .blockingFirst(new Vector<>());
    }

    /**
     * 接收事件。
     *
     * @param data 事件封装的数据
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onExtensions(CustomEventBus data) {
        JSONArray args = data.getArgs();
        String event = data.getEvent();
        switch (event) {
            // Adds and removes made elsewhere are mirrored here without asking the game again; a
            // duplicate add is ignored.
            case CustomEventBus.addExtension:
                String addExtension = args.getString(0);
                if (!listExtension.contains(addExtension)) {
                    listExtension.add(addExtension);
                }
                break;
            case CustomEventBus.removeExtension:
                String removeExtension = args.getString(0);
                listExtension.remove(removeExtension);
                break;
            // On leaving the game view the whole list is fetched again from the bridge.
            case CustomEventBus.exitNonameView:
                resetExtensionList();
                break;
        }
    }

    /*--------------------------------------事件订阅--------------------------------------*/
    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so any posted while stopped are not
        // seen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

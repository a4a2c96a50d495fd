/*
 * Lists the zip and 7z archives that QQ has received and lets the user import one as the game,
 * import it as an extension, or delete it. refresh first checks storage-access grants for
 * Android/data, and on releases newer than Android 12 also for the QQ receive folder. It requests
 * any missing grant with one shared request code, whose handler (registered in the constructor)
 * persists the grant and calls refresh again. Listing runs on the app pool: the receive folder and
 * the File/Ori folder under the first nt_qq_ subfolder are scanned in parallel, merged, and handed
 * to the adapter on the UI thread. Item clicks route to showSingleChoiceDialog, unZipUri or
 * deletion, and every extraction runs on the app pool.
 */
package com.widget.noname.qingyao.subfragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.permissionx.guolindev.PermissionX;
import com.widget.noname.qingyao.LaunchActivity;
import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.VersionListRecyclerAdapter;
import com.widget.noname.qingyao.data.VersionData;
import com.widget.noname.qingyao.fragment.adapter.AdapterListAbstract;
import com.widget.noname.qingyao.util.AppUtils;
import com.widget.noname.qingyao.util.FileUriUtils;
import com.widget.noname.qingyao.util.FileUtil;
import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ShareUtils;
import com.widget.noname.qingyao.util.ThreadPoolUtil;
import com.widget.noname.qingyao.util.XPopupUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.cordova.utils.MMKVUtil;

public class QQFileFragment extends AdapterListAbstract {
    /**
     * Key into ShareUtils.activityResultMap, used both for the Android/data request and for the QQ
     * folder request, so one handler serves both grant flows.
     */
    private final int REQUEST_DATA_ALL_CODE = 20030925;

    private final String QQ_FILE_RECV = "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    /**
     * This prefix and the next are stripped from each archive's document URI path in
     * getDocumentList. The remainder is stored as "path" and later passed back to
     * FileUriUtils.getDocumentFile on click or delete.
     */
    private final String PRIMARY_QQ_FILE_RECV = "/tree/primary:Android/data/document/primary:";
    private final String PRIMARY_QQ_FILE_RECV_13 = "/tree/primary:Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/document/primary:";
    /**
     * Prefix matched by isNtQqFolder to pick the subfolder whose File/Ori directory is listed
     * alongside the receive folder.
     */
    private final String NT_QQ = "nt_qq_";
    private final String FILE_ORI = "/File/Ori";
    /** One formatter per thread, since the two folders are listed on pool threads at once. */
    private final ThreadLocal<DateFormat> dateTimeFormat = ThreadLocal.withInitial(SimpleDateFormat::getDateTimeInstance);


    /**
     * Registers the grant-result handler by putting it into a shared map keyed by request code, so
     * a newer instance's handler replaces an older one. Only the read/write bits of the returned
     * intent's flags are passed to takePersistableUriPermission, so the grant is kept across
     * restarts. refresh is then rerun with the new grant. Result codes other than OK and CANCELED
     * are ignored silently.
     */
    public QQFileFragment() {
        ShareUtils.activityResultMap.put(REQUEST_DATA_ALL_CODE, (requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (Objects.nonNull(uri)) {
                    ShareUtils.getActivity().getContentResolver().takePersistableUriPermission(uri, (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
                    RxToast.success("授权目录成功");
                    refresh();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                RxToast.error("取消目录授权");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version_control, container, false);
    }


    /**
     * Offers the extraction targets for the chosen archive. "覆盖当前版本" is offered, and the current
     * path shown in the title, only when a game path is stored. The callback matches on the chosen
     * text, so each case label must equal its added string exactly.
     */
    private void showSingleChoiceDialog(Uri uri) {
        String gamePath = MMKVUtil.getGamePath();
        LaunchActivity.getRadioGroup().check(R.id.button_import_info);

        List<String> choices = new ArrayList<>();
        StringBuilder title = new StringBuilder("请选择解压路径");
        if (!TextUtils.isEmpty(gamePath)) {
            choices.add("覆盖当前版本");
            title.append("  ");
            title.append("当前版本路径：");
            title.append("「");
            title.append(FileUriUtils.replacePath(gamePath));
            title.append("」");

        }
        choices.add("新增版本,私有目录,速度极快");
        choices.add("新增版本,Android同级目录,速度极慢,数据会一直保留(推荐安卓13使用)");

        // The selection callback hops to the UI thread before acting, since the private and
        // external branches open further dialogs or permission requests.
        XPopupUtil.asCenterList(title.toString(), choices.toArray(new String[0]), (position, text) ->
                requireActivity().runOnUiThread(() -> {
                    switch (text) {
                        case "新增版本,私有目录,速度极快":
                            File dir1 = JavaPathUtil.getAppRootFiles(getContext());
                            // The default alias is the current time formatted with
                            // LaunchActivity.dateFormat. An empty entry falls back to it, so an
                            // alias is never empty for new versions.
                            String defaultName1 = LaunchActivity.dateFormat.format(new Date());
                            XPopupUtil.asInput2Confirm("请输入本版本的别名", "例如：懒人包、完整包、手杀UI版、十周年UI版等，主要用来识别不同的版本", defaultName1, version -> {
                                if (StrUtil.isEmpty(version)) {
                                    version = defaultName1;
                                }
                                unZipUri(uri, dir1, version);
                            });
                            break;
                        case "新增版本,Android同级目录,速度极慢,数据会一直保留(推荐安卓13使用)":
                            // The external target needs both storage permissions. Once they are
                            // granted, it creates <external storage>/<package name> and a .nomedia
                            // file inside it. A failed createNewFile is only printed and
                            // extraction still proceeds.
                            PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
                                if (allGranted) {
                                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                                    File directory = new File(externalStorageDirectory.getAbsolutePath() + File.separator + AppUtils.getAppPackageName());
                                    if (!directory.exists() || !directory.isDirectory()) {
                                        directory.mkdirs();
                                    }
                                    File file = new File(directory.getAbsolutePath() + File.separator + ".nomedia");
                                    if (!file.exists() || !file.isFile()) {
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String defaultName = LaunchActivity.dateFormat.format(new Date());
                                    XPopupUtil.asInput2Confirm("请输入本版本的别名", "例如：懒人包、完整包、武将界面版、手杀版、十周年版...", defaultName, version -> {
                                        if (StrUtil.isEmpty(version)) {
                                            version = defaultName;
                                        }
                                        unZipUri(uri, directory, version);
                                    });
                                } else {
                                    RxToast.error("未获取到SD卡权限，无法解压，请检查系统设置。");
                                }
                            });
                            break;
                        case "覆盖当前版本":
                            // Rereads the stored path at selection time. A null path skips
                            // extraction without notice, and overwriting passes an empty alias.
                            String path = MMKVUtil.getGamePath();
                            if (path != null) {
                                File currentFile = new File(path);
                                unZipUri(uri, currentFile, "");
                            }
                            break;

                    }
                }));
    }

    /**
     * 将uri压缩包解压到游戏目录
     *
     * @param uri     压缩包的uri
     * @param dir     游戏目录
     * @param version 游戏版本的别名
     */
    private void unZipUri(Uri uri, File dir, String version) {
        // Extraction is queued on the app pool so the UI thread never blocks. Progress is reported
        // through LaunchActivity.subExtractListener.
        MyApplication.getThreadPool().execute(() -> {
            FileUtil.extractUriToGame(getContext(), uri, dir, version, LaunchActivity.subExtractListener);
        });
    }

    @Override
    protected void initTitle(View rootView) {
        ((TextView) rootView.findViewById(R.id.title_text_1)).setText("文件名称");
        ((TextView) rootView.findViewById(R.id.title_text_2)).setText("文件大小");
        ((TextView) rootView.findViewById(R.id.title_text_3)).setText("修改时间");
        ((TextView) rootView.findViewById(R.id.title_text_4)).setText("文件路径");
    }

    @Override
    protected void initAdapter(View rootView) {
        // Row behaviour for archive entries: a click opens an attached action menu, deletion goes
        // through the document API, and replaceList ends the loading state.
        adapter = new VersionListRecyclerAdapter() {

            @Override
            protected void onItemClick(View v, VersionData data) {
                // "作为扩展导入" appears only when a game path is stored. That same path, captured here,
                // is the extraction target for the extension case.
                List<String> choices = new ArrayList<>();
                choices.add("作为游戏主体导入");
                String path = MMKVUtil.getGamePath();
                if (StrUtil.isNotEmpty(path)) {
                    choices.add("作为扩展导入");
                }
                choices.add("删除");
                AttachListPopupView attachListPopupView = XPopupUtil.asAttachList(choices.toArray(new String[0]), v, (position, text) -> {
                    // The document is resolved from the stored path once the user picks an action,
                    // before the switch, for all three actions.
                    DocumentFile documentFile = FileUriUtils.getDocumentFile(data.getPath());
                    switch (text) {
                        case "作为游戏主体导入":
                            QQFileFragment.this.showSingleChoiceDialog(documentFile.getUri());
                            break;
                        case "作为扩展导入":
                            LaunchActivity.getRadioGroup().check(R.id.button_import_info);
                            // Extension import extracts into the current game directory with the
                            // fixed alias "extension", after selecting the import-info button.
                            QQFileFragment.this.requireActivity().runOnUiThread(() -> QQFileFragment.this.unZipUri(documentFile.getUri(), new File(path), "extension"));
                            break;
                        case "删除":
                            delGamePath(data);
                            break;
                    }
                });
                // Only onShow and onDismiss do work: they mark the clicked row selected while the
                // menu is open. Every other hook is empty.
                attachListPopupView.popupInfo.xPopupCallback = new XPopupCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {
                        v.setSelected(true);
                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        v.setSelected(false);
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    @Override
                    public void beforeDismiss(BasePopupView popupView) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

                    }

                    @Override
                    public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

                    }

                    @Override
                    public void onClickOutside(BasePopupView popupView) {

                    }

                    @Override
                    public void onCreated(BasePopupView popupView) {

                    }
                };
                attachListPopupView.show();
            }

            @Override
            public void onItemDelete(VersionData data) {
                // Reports success or failure from DocumentFile.delete, then refreshes either way
                // so the list matches what is actually on disk.
                DocumentFile documentFile = FileUriUtils.getDocumentFile(data.getPath());
                if (documentFile.delete()) {
                    RxToast.success("删除成功：" + data.getName());
                } else {
                    RxToast.error("删除失败：" + data.getName());
                }
                QQFileFragment.this.refresh();
            }

            @Override
            public void replaceList(List<VersionData> list) {
                // Called on the UI thread from refresh. It stops the pull-to-refresh spinner if
                // running, hides the loading text, and swaps the list contents wholesale.
                if (QQFileFragment.this.mRefreshLayout.isRefreshing()) {
                    QQFileFragment.this.setRefreshing(false);
                }
                QQFileFragment.this.loadingText.setVisibility(View.GONE);
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        };
    }


    @Override
    protected void refresh() {
        Activity activity = ShareUtils.getActivity();
        // Without the Android/data grant, this only launches the grant request and returns. The
        // listing is retried from the result handler after the user grants access.
        if (!FileUriUtils.isGrant(activity, "Android/data")) {
            FileUriUtils.startForRoot(activity, REQUEST_DATA_ALL_CODE);
            return;
        }

        DocumentFile rootFile = DocumentFile.fromTreeUri(activity, Uri.parse(FileUriUtils.changeToUri3("Android/data")));
        // On Android 12 and earlier, the QQ folder is reached by walking down from the
        // Android/data tree. On newer releases it needs its own grant, and its tree URI is used
        // directly instead.
        DocumentFile file = FileUriUtils.getTreeDocumentFile(rootFile, QQ_FILE_RECV);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            if (!FileUriUtils.isGrant(activity, QQ_FILE_RECV)) {
                FileUriUtils.startFor(QQ_FILE_RECV, activity, REQUEST_DATA_ALL_CODE);
                return;
            } else {
                file = DocumentFile.fromTreeUri(activity, Uri.parse(FileUriUtils.changeToUri3(QQ_FILE_RECV)));
            }
        }
        // Effectively final copy of file, needed because it is captured by the pool task below.
        DocumentFile finalFile = file;
        // This task and getNtqqDocumentList wait for listings queued on ThreadPoolUtil's bounded
        // pool, so they run on the app's own pool.
        ExecutorService executorService = MyApplication.getThreadPool();
        executorService.execute(() -> {
            // A null folder is reported from the pool thread and nothing is loaded, so the adapter
            // keeps its previous list.
            if (Objects.isNull(finalFile)) {
                RxToast.error("未找到QQ下载的路径！");
                return;
            }

            startLoading();
            JSONArray data = new JSONArray();
            // Both listings are started before waiting, so the two folders are scanned
            // concurrently. thenAcceptBoth appends receive-folder entries first and nt_qq entries
            // second. If either listing throws, join throws a CompletionException and the adapter
            // is not updated.
            CompletableFuture<List<JSONObject>> documentListFuture = getDocumentList(finalFile);
            CompletableFuture<List<JSONObject>> ntqqDocumentListFuture = getNtqqDocumentList(finalFile);

            documentListFuture.thenAcceptBoth(ntqqDocumentListFuture, (res1, res2) -> {
                data.addAll(res1);
                data.addAll(res2);
            }).join();

            // The JSON objects are converted to VersionData by their keys name, date, path and
            // size, and applied on the UI thread.
            requireActivity().runOnUiThread(() -> {
                List<VersionData> list = data.toJavaList(VersionData.class);
                adapter.replaceList(list);
            });
        });
    }

    /**
     * 获取NtQq的文件列表
     */
    private CompletableFuture<List<JSONObject>> getNtqqDocumentList(DocumentFile finalFile) {
        // Takes the first child whose name starts with nt_qq_, in listFiles order, then its
        // File/Ori folder. If either is missing, the result is an empty list. The nested
        // getDocumentList runs on ThreadPoolUtil's pool while this task waits on the app pool.
        return CompletableFuture.supplyAsync(() -> {
            List<JSONObject> list = new ArrayList<>();
            DocumentFile documentFile = Arrays.stream(finalFile.listFiles()).filter(this::isNtQqFolder).findFirst().orElse(null);
            if (Objects.isNull(documentFile)) {
                return list;
            }
            DocumentFile file = FileUriUtils.getTreeDocumentFile(documentFile, FILE_ORI);
            if (Objects.isNull(file)) {
                return list;
            }
            return getDocumentList(file).join();
        }, MyApplication.getThreadPool());
    }

    /**
     * 判断名称是否以nt_qq_开头
     */
    private boolean isNtQqFolder(DocumentFile df) {
        // Matching is a case-sensitive prefix test on the document's display name.
        return df.getName().startsWith(NT_QQ);
    }


    /**
     * 返回该文件夹下所有zip和7z压缩包的信息
     */
    private CompletableFuture<List<JSONObject>> getDocumentList(DocumentFile finalFile) {
        // Lists only direct children, without recursing into subfolders. The suffix test is
        // case-sensitive, so a name ending in ".ZIP" is skipped.
        return CompletableFuture.supplyAsync(() -> {
            return Arrays.stream(finalFile.listFiles())
                    .filter(DocumentFile::isFile)
                    .filter(d -> d.getName().endsWith(".zip") || d.getName().endsWith(".7z"))
                    .map(d -> {
                        JSONObject object = new JSONObject();
                        String name = d.getName();
                        // Names longer than 15 characters are cut to their first 15 plus "...".
                        // For example, a 20-character name becomes 15 + 3 = 18 characters. The
                        // shortened form is for display only, since access uses "path".
                        if (name.length() > 15) {
                            name = StrUtil.subPre(name, 15) + "...";
                        }
                        object.put("name", name);
                        // Each pool thread uses its own formatter instance from the ThreadLocal.
                        // The size is formatted by FileUtil.getFileSize from the byte length.
                        object.put("date", dateTimeFormat.get().format(d.lastModified()));
                        // Both known prefixes are removed in turn, and a path matching neither is
                        // stored unchanged.
                        object.put("path", d.getUri().getPath().replace(PRIMARY_QQ_FILE_RECV, "").replace(PRIMARY_QQ_FILE_RECV_13, ""));
                        object.put("size", FileUtil.getFileSize(d.length()));
                        return object;
                    }).collect(Collectors.toList());
        }, ThreadPoolUtil.getExecutorService());
    }
}

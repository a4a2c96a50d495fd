/*
 * Fetches a JSON list of downloadable extensions from a configurable remote folder, shows it in a
 * pull-to-refresh list, and downloads a chosen extension's files into the game path's extension
 * folder. refresh sends the list request on OkHttp's background thread, and each of its outcomes
 * posts a call to adapter.replaceList to the main thread, which also ends the loading state begun
 * by startLoading. A row's button leads to downloadExtension, which checks paths on the main
 * thread, then fetches the files on a pooled thread and reports each finished file to that row's
 * progress bar. Results from background threads go through runOnUiThread, which drops them once
 * the page has no activity.
 */
package com.widget.noname.qingyao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.adapter.DownloadListRecyclerAdapter;
import com.widget.noname.qingyao.data.DownloadExtensionInfo;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;
import com.widget.noname.qingyao.util.HttpUtils;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ThreadPoolUtil;
import com.xiaoleilu.hutool.io.FileUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.LOG;
import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;

public class DownloadExtensionFragment extends Fragment {
    protected SwipeRefreshLayout mRefreshLayout;
    protected TextView loadingText = null;
    protected Button refreshButton = null;
    private DownloadListRecyclerAdapter adapter;
    /**
     * Read once, when the fragment is created, from the stored setting with a built-in fallback;
     * the list request appends extension-info.json and each download appends the extension's name,
     * both with no separator, so the value is expected to end with a slash.
     */
    private final String baseURL = MMKVUtil.getString(FileConstant.EXTENSION_URL_KEY, "https://repo.example/noname-extension/-/raw/master/");
    /**
     * One client per fragment, used only by refresh; downloads go through HttpUtils instead.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version_control, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // button和textView外观的初始化
        initButtonAndTextView(view);

        // RecyclerView
        initAdapter(view);
        // initAdapter must run first, because setAdapter here takes the adapter field, which is
        // null until then.
        initVersionListView(view);
        initTitle(view);
        // The refresh layout and the loading text from initButtonAndTextView must both exist
        // before refresh, since startLoading and endLoading use them.
        initRefresh(view);

        // 刷新扩展列表
        refresh();
    }

    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // Pulling down calls the same refresh as the button does.
        mRefreshLayout.setOnRefreshListener(this::refresh);
        // 设置加载时进度圈颜色
        mRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
    }

    private void initVersionListView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.version_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.versioin_list_anim));
        recyclerView.setAdapter(adapter);
    }

    private void initButtonAndTextView(@NonNull View view) {
        refreshButton = view.findViewById(R.id.import_game_button);
        refreshButton.setTypeface(MyApplication.getTypeface());
        refreshButton.setOnClickListener(v -> this.refresh());

        loadingText = view.findViewById(R.id.loading_text);
        loadingText.setTypeface(MyApplication.getTypeface());
    }

    private void initAdapter(View view) {
        // Rows hand their clicks back here: a row tap lets the row's height follow its content,
        // and the row's button starts that row's download.
        adapter = new DownloadListRecyclerAdapter() {
            @Override
            protected void onClick(View itemView, DownloadExtensionInfo extensionInfo) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(layoutParams);
            }

            @Override
            protected void onButtonClick(View buttonView, View itemView, DownloadExtensionInfo extensionInfo) {
                Button button = (Button) buttonView;
                // Stays disabled until the download ends or is refused, so a second tap cannot
                // start a parallel download of the same extension into the same folder.
                button.setEnabled(false);
                RxTextRoundProgressBar progressBar = itemView.findViewById(R.id.downloadProgressBar);
                progressBar.setVisibility(View.VISIBLE);

                downloadExtension(extensionInfo, button, progressBar);
            }

            @Override
            public void replaceList(List<DownloadExtensionInfo> data) {
                // Every path of refresh ends here on the main thread, so this is where the spinner
                // and loading text are turned off, whether the new list is full or empty.
                endLoading();
                // list is the adapter's own backing list; it is cleared and refilled in place
                // rather than swapped for the given one.
                list.clear();
                list.addAll(data);
                notifyDataSetChanged();
            }
        };
    }

    private void downloadExtension(DownloadExtensionInfo download,
                                   Button button,
                                   RxTextRoundProgressBar progressBar) {
        // Set only once the work is handed to the pool; the outer finally uses it to tell a
        // refused request from a started one.
        boolean downloading = false;
        try {
            String gamePath = MMKVUtil.getGamePath();
            String extensionRootPath = gamePath + File.separator + "extension";
            // With no game path set, a toast asks for one and no folder is created.
            if (StrUtil.isEmpty(gamePath)) {
                RxToast.showToastShort("请先设置游戏路径");
                return;
            }
            FileUtil.mkdir(extensionRootPath);

            String extensionPath = extensionRootPath + File.separator + download.getName();
            // Rejects names that would lead out of the extension folder, such as one containing
            // "..", and an empty name, whose path resolves to the folder itself.
            if (!isInsideDirectory(new File(extensionRootPath), new File(extensionPath))) {
                return;
            }
            FileUtil.mkdir(extensionPath);

            List<String> files = download.getFiles();
            // An extension with a null or empty file list leaves only its newly made, empty
            // folder.
            if (CollectionUtil.isEmpty(download.getFiles())) {
                return;
            }

            // Keeps the names that stay inside the extension folder, and of those every .js file
            // but only other files not yet on disk; for [main.js, a.png, b.png] with a.png already
            // present, [main.js, b.png] is fetched.
            List<String> downloadFiles = files.stream()
                    .filter(file -> isInsideDirectory(new File(extensionPath), new File(extensionPath, file)))
                    // 跳过已经下载过的
                    .filter(file -> {
                        if (file.endsWith(".js")) {
                            return true;
                        }
                        File f = new File(extensionPath, file);
                        return !f.exists();
                    })
                    .collect(Collectors.toList());
            // Captured by the progress listener as the total that each counted file is measured
            // against.
            int fileNumber = downloadFiles.size();

            button.setText("下载中");
            downloading = true;
            // Each download counts its own files from zero.
            download.resetLoaded();
            ThreadPoolUtil.getExecutorService()
                    .execute(() -> {
                        // The helper is closed when the batch ends, whether it finished or threw.
                        try (HttpUtils httpUtils = new HttpUtils(baseURL + download.getName())) {
                            // 响应拦截器，添加进度监听
                            httpUtils.addResponseInterceptors((e, s) -> {
                                // A call that carries an error is not counted, so a failed file
                                // leaves the counter short of the total and the completion text
                                // never shows.
                                if(Objects.nonNull(e)) {
                                    return;
                                }
                                Integer loadedCounter = download.loadedIncrementAndGet();
                                // For 4 files the first success gives 25.0 and "1/4"; the fourth
                                // matches fileNumber, so the text becomes the completion message
                                // and the progress is set to exactly 100.
                                float loadedProgress = 100.0f * ((float) loadedCounter / fileNumber);
                                String progressText = loadedCounter + "/" + fileNumber;
                                if (fileNumber == loadedCounter) {
                                    progressText = "下载完毕";
                                    loadedProgress = 100;
                                }
                                // Copied into final locals because the action posted to the main
                                // thread can only capture effectively final values.
                                final float v = loadedProgress;
                                final String text = progressText;

                                runOnUiThread(() -> {
                                    progressBar.setProgress(v);
                                    progressBar.setProgressText(text);
                                });
                            });
                            // Runs on the pool thread, so the main thread is not held while the
                            // files are fetched.
                            httpUtils.downloadFileList(downloadFiles, extensionPath);
                        } catch (IOException | RuntimeException e) {
                            e.printStackTrace();
                            // Any failure of the batch, such as files still failing after their
                            // retries, marks the whole download on the button, whichever file
                            // failed.
                            runOnUiThread(() -> button.setText("有文件下载失败！"));
                        } finally {
                            // The bar stays, showing how far the files got.
                            runOnUiThread(() -> button.setEnabled(true));
                        }
                    });
        } finally {
            // The early returns end here; a started download re-enables the button when it ends.
            if (!downloading) {
                button.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the base with a
     * separator appended, so /g/extension2/x does not count as inside /g/extension and neither
     * does the base itself; a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    protected void initTitle(@NonNull View view) {
        view.findViewById(R.id.local_extension_title).setVisibility(View.GONE);
    }

    /**
     * OkHttp runs the callbacks below on its own thread, which is why each UI change in them is
     * posted back to the main thread.
     */
    private void refresh() {
        startLoading();
        Request.Builder requestBuilder = new Request.Builder()
                .url(baseURL + "extension-info.json");
        Call call = httpClient.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                call.cancel();
                runOnUiThread(() -> {
                    RxToast.error("获取扩展内容过失败：" + e.getMessage());
                    // An empty list still goes through replaceList, so loading ends and the list
                    // shows nothing.
                    adapter.replaceList(new ArrayList<>());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    // A non-2xx code or a missing body both show an error toast with the code and,
                    // when a body exists, its text.
                    if (!response.isSuccessful() || Objects.isNull(body)) {
                        int code = response.code();
                        String responseBody = "response为空";
                        if (Objects.nonNull(body)) {
                            responseBody = body.string();
                        }
                        String finalResponseBody = responseBody;
                        runOnUiThread(() -> {
                            RxToast.error("获取扩展内容过失败，错误码：" + code + "，异常信息：" + finalResponseBody);
                            adapter.replaceList(new ArrayList<>());
                        });
                        return;
                    }
                    final String responseString = body.string();
                    List<DownloadExtensionInfo> data = new ArrayList<>();
                    try {
                        // If the text is not a JSON array of entries, the error is logged and the
                        // empty list made above is shown instead.
                        data = JSONArray.parseArray(responseString, DownloadExtensionInfo.class);
                    } catch (RuntimeException r) {
                        LOG.e("DOWNLOAD_EXTENSION", "异常：", r);
                    }
                    final List<DownloadExtensionInfo> finalData = data;
                    runOnUiThread(() -> adapter.replaceList(finalData));
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> adapter.replaceList(new ArrayList<>()));
                } finally {
                    // Closed on every path, including the early return above, so the connection is
                    // released.
                    if (Objects.nonNull(body)) {
                        body.close();
                    }
                }
            }
        });
    }

    private void startLoading() {
        // Only turned on when it is off, since a swipe has already set it before calling refresh.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Clears the old rows and shows the loading text; runOnUiThread runs this at once when
        // already on the main thread.
        requireActivity().runOnUiThread(() -> {
            adapter.clearAll();
            loadingText.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Runs the action on the main thread while the page still has its activity. Once the user has
     * left the page, a late answer is dropped.
     */
    private void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    private void endLoading() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        loadingText.setVisibility(View.GONE);
    }

}

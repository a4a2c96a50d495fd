/*
 * Shows the local game version and asset size, and keeps the installed game files in step with a
 * remote base URL chosen in a radio group. A WebView loads a bundled page that reports the local
 * version through the JavaScript bridge methods. That report starts a fetch of game/update.js, a
 * version comparison and, on the first report when the preference allows it, an automatic
 * download. Game sources are listed by game/source.js and asset files by game/asset.js; both lists
 * are filtered to paths inside the game directory and fetched through HttpUtils, whose per-file
 * callback advances the counters behind the two progress bars. All shown state lives in the bound
 * AssetFragmentData, whose numeric update statuses decide what the buttons do.
 */
package com.widget.noname.qingyao.subfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.data.MessageType;
import com.widget.noname.qingyao.data.UpdateInfo;
import com.widget.noname.qingyao.databinding.AssetFragmentBinding;
import com.widget.noname.qingyao.databinding.AssetFragmentData;
import com.widget.noname.qingyao.eventbus.MsgVersionControl;
import com.widget.noname.qingyao.exception.CustomException;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;
import com.widget.noname.qingyao.util.FileSizeUtils;
import com.widget.noname.qingyao.util.HttpUtils;
import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.JsPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ThreadPoolUtil;
import com.widget.noname.qingyao.util.XPopupUtil;
import com.xiaoleilu.hutool.http.Header;
import com.xiaoleilu.hutool.http.HttpRequest;
import com.xiaoleilu.hutool.http.HttpResponse;
import com.xiaoleilu.hutool.io.FileUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import com.xiaoleilu.hutool.util.ThreadUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.cordova.LOG;
import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the update-source radio group itself, so onCheckedChanged is where the base URL is
 * switched.
 */
public class AssetFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    public static final String UPDATE_URL_GITHUB = "https://raw.githubusercontent.com/example-user/example-project/master";
    public static final String UPDATE_URL_GITHUB_GHPROXY = "https://ghproxy.com/https://raw.githubusercontent.com/example-user/example-project/master";
    public static final String UPDATE_URL_GITHUB_MIRROR_2 = "https://raw.fastgit.org/example-user/example-project/master/";
    public static final String UPDATE_URL_GITLAB = "https://gitlab.com/example-user/example-project/-/raw/master";


    /**
     * Sized by ThreadPoolUtil from a 0.9 blocking coefficient because its tasks mostly wait on
     * HTTP; getConnectURL is the only code that submits to it.
     */
    private ExecutorService NetExecutor = ThreadPoolUtil.newFixedThreadPoolByBlockingCoefficient(0.9f);
    /**
     * Runs response parsing, file-list checks and downloads, so slow disk work stays off
     * NetExecutor.
     */
    private ExecutorService IOExecutor = ThreadPoolUtil.newCachedThreadPool();

    private static final String JS_FILE = "file:///android_asset/html/version_fragment.html";
    private final String errorDownloadURLMsg = "当前地址无法进行下载，可能地址已损坏，建议加群下载";

    private static final String JS_TAG = "version_fragment";

    private final AssetFragmentData data = new AssetFragmentData();
    /**
     * Number of source-file callbacks received in the current goUpdate run; reset to 0 before each
     * run and compared with allFiles.
     */
    private final AtomicInteger downloaded = new AtomicInteger();

    private final AtomicInteger downloadedAsset = new AtomicInteger();

    private final Object downLock = new Object();
    /**
     * Holds the index of the last expected callback, that is list size minus one: for 3 files it
     * is 2, and the third callback sees dNow == 2.
     */
    private int allFiles = 0;
    private int allAssetFiles = 0;
    private WebView webView = null;

    private RxTextRoundProgressBar downloadProgressInfo = null;
    private RxTextRoundProgressBar downloadProgressAsset = null;

    /**
     * True until the page first reports (or fails to report) the local version; only that first
     * report may start an automatic download.
     */
    private boolean isInitAutoDownload = true;

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized
     * checkIfAbsentAssetPath.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AssetFragmentBinding assetFragmentBinding = AssetFragmentBinding.inflate(inflater);
        assetFragmentBinding.setData(data);
        return assetFragmentBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initView because initView loads the page, whose bridge callbacks
        // read the update URL that initData puts into data.
        initData();
        initBtnStatus();
        initView(view);
    }


    private void initView(View rootView) {
        ((RadioGroup)rootView.findViewById(R.id.radio_group_update)).setOnCheckedChangeListener(this);
        downloadProgressInfo = rootView.findViewById(R.id.downloadProgressInfo);
        downloadProgressAsset = rootView.findViewById(R.id.downloadProgressAsset);
        rootView.findViewById(R.id.button_click_ask_update).setOnClickListener(v -> {
            askForUpdate();
        });
        rootView.findViewById(R.id.button_click_ask_update_asset)
                .setOnClickListener(this::askForUpdateAsset);

        // Checkbox ids are looked up by name; each name is also its preference key
        CollectionUtil.newArrayList("checkbox_button_auto_update", "checkbox_asset_image",
                "checkbox_asset_font", "checkbox_asset_audio")
                .forEach(item -> {
                    try {
                        // A missing id name throws NoSuchFieldException, a checked exception, so
                        // it reaches the Throwable branch and is only logged.
                        Field field = R.id.class.getDeclaredField(item);
                        field.setAccessible(true);
                        // R.id fields are static, so the argument to get is ignored and the value
                        // is the generated view id.
                        Integer id = (Integer) field.get(R.id.class);
                        if (Objects.isNull(id)) {
                            return;
                        }
                        CheckBox checkBox = rootView.findViewById(id);
                        checkBox.setChecked(MMKVUtil.getBoolean( item));
                        // Each click stores the new checked state at once; updateAssetInfo reads
                        // these keys when it builds its list.
                        checkBox.setOnClickListener(v -> onClick(checkBox, item));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }catch (Throwable e) {
                        Log.e("ASSET_FRAGMENT", "系统级灾难，但是不能报错，不让程序闪退！", e);
                    }
                });
        initWebView();

    }

    private void onClick(CheckBox checkBox, String key) {
        MMKVUtil.setBooleanValue(key, checkBox.isChecked());
    }

    private void initData() {
        String assetPath = MMKVUtil.getGamePath();
        data.setAssetPath(assetPath);
        // Without a stored choice the ghproxy URL is used, matching the default in
        // onCheckedChanged.
        String updateUrl = MMKVUtil.getString(FileConstant.UPDATE_URL_KEY, UPDATE_URL_GITHUB_GHPROXY);
        data.setUpdateUri(updateUrl );
        if (assetPath!=null){
            // Summing the directory size can be slow, so it runs on the app thread pool and only
            // the result is posted to the main thread.
            Observable.create(emitter -> emitter.onNext(FileSizeUtils.getFileSize(new File(assetPath))))
                    .subscribeOn(Schedulers.from(MyApplication.getThreadPool()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> data.setAssetSize(o.toString()));
        }
    }

    private void initBtnStatus() {
        data.setUpdateStatus(1); //可点击，需要刷新
        data.setUpdateAssetStatus(1); //可点击，需要刷新
    }


    /**
     * Resolves with the response only for statuses 200 to 206; any other status completes the
     * future exceptionally with a message, so callers handle both failures and bad statuses in one
     * place.
     */
    private CompletableFuture<HttpResponse> getConnectURL(String url) {
        return CompletableFuture.supplyAsync(() -> {
            HttpRequest httpRequest = HttpRequest.get(url);
            httpRequest.header(Header.USER_AGENT,
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36",
                    true);
            // Redirects are not followed, so a 3xx answer falls through to the generic failure
            // message below.
            httpRequest.disableCache().timeout(30000).setFollowRedirects(false);
            HttpResponse response = httpRequest.execute();
            if (Objects.nonNull(response.getStatus()) && response.getStatus() >= 200
                    && response.getStatus() <= 206 ) {
                return response;
            }
            LOG.e( "DOWNLOAD", "请求异常："+response.toString());
            // The 401 case carries errorDownloadURLMsg, which later handlers search for to offer
            // the group-join prompt.
            if (Objects.equals(404, response.getStatus())) {
                throw new RuntimeException("未找到请求资源" + url);
            }
            if (Objects.equals(401, response.getStatus())) {
                throw new RuntimeException(errorDownloadURLMsg);
            }
            throw new RuntimeException(
                    "请求失败！失败状态码：" + response.getStatus());
        }, NetExecutor);
    }


    private void updateVersionInfo(String url) {
        updateVersionInfo(url, false);
    }

    private void updateVersionInfo(String url, boolean isDownload) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Accepts base URLs with or without a trailing slash: ".../master" and ".../master/" both
        // give ".../master/game/update.js".
        String json_url = url.endsWith("/") ? url + "game/update.js" : url + "/game/update.js";
        getConnectURL(json_url)
                .thenApplyAsync(httpResponse -> {
                    String body = httpResponse.body();
                    // The file is a script, not bare JSON, so only the text from the first "{" to
                    // the last "}" is parsed; text around the object is dropped.
                    int start = body.indexOf("{");
                    int end = body.lastIndexOf("}");
                    if (!(start > -1 && end > -1)) {
                        throw new CustomException("获取失败");
                    }
                    return JSON.parseObject(body.substring(start, end + 1), UpdateInfo.class);
                }, IOExecutor)
                .thenAcceptAsync(info -> {
                    data.setUpdateVersion(info.getVersion());
                    String[] changeLog = info.getChangeLog();
                    if (Objects.nonNull(changeLog)) {
                        data.setUpdateChangeLog(Arrays.toString(changeLog));
                    }
                    if (data.getVersion() != null) {
                        // Status 3 is set when the remote version is newer, for example local
                        // 1.0.9 against remote 1.0.10; equal or older gives 5. With no local
                        // version known, 3 is set without comparing.
                        data.setUpdateStatus(compareVersion(data.getVersion(), data.getUpdateVersion()) < 0 ? 3 : 5);
                    } else {
                        data.setUpdateStatus(3);
                    }
                    // Only the automatic path passes isDownload, so a manual check never starts a
                    // download by itself.
                    if (data.getUpdateStatus() == 3 && isDownload) {
                      goUpdate();
                    }
                })
                .exceptionally(e -> {
                    // exceptionally receives a CompletionException whose message is the cause's
                    // toString, so the message shown includes the exception class name.
                    data.setUpdateStatus(1);
                    data.setUpdateVersion(e.getMessage());
                    data.setUpdateChangeLog(e.getMessage());
                    return null;
                });
    }

    private void askForUpdate() {
        // Status 1 means the remote version is not known yet, so the first click fetches it and
        // shows status 2 while waiting.
        if (data.getUpdateStatus() == 1) {
            data.setUpdateStatus(2);
            updateVersionInfo(data.getUpdateUri());
        } else {
            // Any other status opens the confirm popup, and confirming runs goUpdate.
            XPopupUtil.asConfirm("有新版本" + data.getUpdateVersion() + "可用，是否下载？",
                    data.getUpdateChangeLog(), this::goUpdate);
        }
    }

    private void askForUpdateAsset(View view ) {

        // There is no status check here, so every click fetches the asset list again.
        data.setUpdateAssetStatus(2);
        updateAssetInfo(data.getUpdateUri());
    }
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // startActivity throws when no installed app handles the link, and that is returned as
        // false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    private void askToJoinQQGroup(String content) {
        // Callers are completion handlers on pool threads, so the popup is built and shown on the
        // UI thread.
        getActivity().runOnUiThread(() -> {
            XPopup.Builder xPopup = XPopupUtil.getXPopupBuilder(getContext());
            xPopup.dismissOnBackPressed(true);
            ConfirmPopupView confirmPopupView = xPopup.asConfirm("加群提示", content,
                    () -> joinQQGroup("YOUR_QQ_GROUP_KEY"));
            confirmPopupView.setConfirmText("这就加群");
            confirmPopupView.setCancelText("不需要，不加了");
            confirmPopupView.show();
        });
    }


    private void updateAssetInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same trailing-slash handling as updateVersionInfo, but for the asset list.
        String json_url = url.endsWith("/") ? url + "game/asset.js" : url + "/game/asset.js";
        data.setUpdateBtnAssetStr("正在获取更新文件");
        getConnectURL(json_url)
             .thenApplyAsync(httpResponse -> {
                    String body = httpResponse.body();
                    // The list is a JSON array inside a script, so only the text from the first
                    // "[" to the last "]" is parsed.
                    int start = body.indexOf("[");
                    int end = body.lastIndexOf("]");
                    if (!(start > -1 && end > -1)) {
                        throw new RuntimeException( "获取失败" );
                    }
                    List<String> assetList = JSON.parseArray(body.substring(start, end + 1), String.class);
                    // The first entry of the parsed list is always dropped; an empty list throws
                    // here and ends in the exceptionally handler.
                    assetList.remove(0);
                    // Makes sure a game directory exists before paths are resolved against
                    // data.getAssetPath() below.
                    checkIfAbsentAssetPath();
                    return assetList;
                }, IOExecutor)
                .thenAcceptAsync(assetList -> {
             data.setUpdateBtnAssetStr("正在检测需要下载的文件");
             // The check and download run on a separate thread, so the stage returns at once and
             // exceptions from this block do not reach the exceptionally handler; the try/catch
             // below handles failures from HttpUtils.
             ThreadUtil.execute(() -> {
                 String gamePath = data.getAssetPath();
                 //音频
                 Boolean bAudio = MMKVUtil.getBoolean( "checkbox_asset_audio");
                //字体
                 Boolean bFont = MMKVUtil.getBoolean( "checkbox_asset_font");
                 //图片
                 Boolean bImage = MMKVUtil.getBoolean( "checkbox_asset_image");
                 List<String> updateList = assetList.parallelStream()
                         .map(filePath -> {
                     // The first five characters pick the category: "image/a.png" gives "image",
                     // "font/x.ttf" gives "font/". An unchecked category drops the entry; any
                     // other prefix is always kept.
                     String prefix = StrUtil.subPre(filePath, 5);
                     switch (prefix) {
                         case "image":
                             if (!bImage) return null;
                             break;
                         case "audio":
                             if (!bAudio) return null;
                             break;
                         case "font/":
                             if (!bFont) return null;
                             break;
                           default:
                     }
                     File file = new File(gamePath, filePath);
                     // Entries that resolve outside the game directory, such as "../x", are
                     // skipped.
                     if (!isWithinDir(gamePath, file)) {
                         return null;
                     }
                            // Only missing paths, or paths that exist but are not regular files,
                            // are queued for download; existing files are never fetched again.
                            return !file.exists() || !file.isFile() ? filePath
                                    : null;
                         })
                         .filter(Objects::nonNull)
                         .collect(Collectors.toList());
                 // Nothing missing means the assets are complete, so status 5 is set and no
                 // download starts.
                 if (CollectionUtil.isEmpty(updateList)) {
                     data.setUpdateAssetStatus(5);
                 } else {
                    data.setUpdateAssetStatus(4);
                    downloadedAsset.set(0);
                    // Last expected index, as with allFiles: 4 queued files give 3.
                    allAssetFiles = updateList.size() -1;
                     requireActivity().runOnUiThread(
                             () -> {
                                 downloadProgressAsset.setVisibility(View.VISIBLE);
                             }
                     );
                    String baseUrl = data.getUpdateUri();
                     try (HttpUtils httpUtils = new HttpUtils(baseUrl)) {
                         // A CustomException is shown as a toast and not counted; other errors are
                         // skipped without counting; only a null error advances the asset
                         // progress.
                         httpUtils.addResponseInterceptors((t, fileUrl) -> {
                             if (t instanceof CustomException) {
                                 requireActivity().runOnUiThread(()-> RxToast.error( t.getMessage() ));
                                 return;
                             }
                             if (Objects.nonNull(t)) {
                                 return;
                             }

                            // Stripping the base URL leaves the relative path, shown as the
                            // current file in the progress line.
                            incrementAndUpdateDownAsset(fileUrl.replace(baseUrl,""));
                        });
                        httpUtils.downloadFileList(updateList, data.getAssetPath());
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        data.setUpdateAssetStatus(1);
                        data.setDownloadAssetProgress(e.getMessage());
                    }
                }
            });
        }, IOExecutor)
        .exceptionally(e -> {
            // Failures in fetching or parsing the list reset the button to status 1 and show the
            // message in the asset progress line.
            data.setUpdateAssetStatus(1);
            data.setDownloadAssetProgress (e.getMessage());
            // contains is used, not equals, because the wrapped message starts with the exception
            // class name.
            if (Objects.nonNull(e.getMessage())
                    && e.getMessage().contains(errorDownloadURLMsg)) {
                askToJoinQQGroup("无法在线更新素材？当前地址可能已损坏，建议加群下载素材包");
            }
            e.printStackTrace();
            return null;
        });
    }

    private void goUpdate() {
        // Status 4 also blocks onCheckedChanged from switching the source while files download.
        data.setUpdateStatus(4);
        // Also reached from a background thread when the update starts by itself.
        requireActivity().runOnUiThread(() -> downloadProgressInfo.setVisibility(View.VISIBLE));
        getConnectURL(data.getUpdateUri() + "/game/source.js")
             .thenAcceptAsync(httpResponse -> {
                String body = httpResponse.body();
                int start = body.indexOf("[");
                int end = body.lastIndexOf("]");
                if (!(start > -1 && end > -1)) {
                    throw new RuntimeException("解析错误");
                }
                checkIfAbsentAssetPath();
                List<String> fileList = JSONArray.parseArray(body.substring(start, end + 1))
                        .toJavaList(String.class);
                String targetPath = data.getAssetPath();
                // Entries that resolve outside the game directory are removed before counting, so
                // they never reach HttpUtils or the total.
                fileList.removeIf(item -> !isWithinDir(targetPath, new File(targetPath, item)));
                // update.js is added to the download set so the local version file is replaced
                // along with the sources.
                fileList.add("game/update.js");
                // With the added update.js, a source list of 2 entries gives 3 files and allFiles
                // 2.
                allFiles = fileList.size()-1;
                downloaded.set(0);
                 String baseUrl = data.getUpdateUri();
                 try (HttpUtils httpUtils = new HttpUtils(baseUrl)) {
                       httpUtils.addResponseInterceptors((throwable , relative) -> {
                           if (Objects.nonNull(throwable)) {
                               return;
                           }
                           incrementAndUpdateDownInfo();
                       });
                        httpUtils.downloadFileList(fileList, data.getAssetPath());
                    } catch (IOException e) {
                        // Wrapped unchecked so the lambda can throw it; it surfaces in the
                        // throwable of whenCompleteAsync.
                        throw new UncheckedIOException(e);
                    }
            }, IOExecutor)
        .whenCompleteAsync((_void, throwable) -> {
            // On failure the button goes back to status 1 and the message replaces both the
            // version and change-log text.
            if (Objects.nonNull(throwable)) {
                data.setUpdateStatus(1);
                if (Objects.nonNull(throwable.getMessage())) {
                    data.setUpdateChangeLog(throwable.getMessage());
                    data.setUpdateVersion(throwable.getMessage());
                    if (throwable.getMessage().contains(errorDownloadURLMsg)) {
                        askToJoinQQGroup("无法在线更新？当前可能高峰期或者下载地址已损坏，请加群下载离线包或完整包");
                    }
                }
            }
        });

    }

    public void download(String baseUrl, String url) {
        download(baseUrl, url, false);
    }
    /**
     * Downloads one file relative to baseUrl and writes it under the game directory; progress
     * advances whether the request succeeds or fails, because whenCompleteAsync runs in both
     * cases.
     */
    public void download(String baseUrl, String url, boolean isAsset) {
        getConnectURL(baseUrl + url)
                .thenAcceptAsync(httpResponse -> writeFile(httpResponse.bodyBytes(), url), IOExecutor)
                .whenCompleteAsync((_void, throwable) -> {
                    if (isAsset) {
                        incrementAndUpdateDownAsset(url);
                    } else {
                        incrementAndUpdateDownInfo();
                    }
                    if (Objects.isNull(throwable)) return;
                    Log.e("DOWNLOAD FAILED:", url);
                    throwable.printStackTrace();
                    // Only a failed source download sets status 6; asset failures just leave the
                    // log entry.
                    if (!isAsset) {
                        data.setUpdateStatus(6);
                    }
                });

    }

    private void writeFile(byte[] bytes, String url) throws RuntimeException {
        // The path is checked again here, so a URL such as "../x" is refused before anything is
        // written.
        File file = new File(data.getAssetPath() + "/" + url);
        if (!isWithinDir(data.getAssetPath(), file)) {
            throw new RuntimeException("非法的文件路径：" + url);
        }
        // Creates any missing folders first, so a nested path like "a/b/c.js" can be written.
        FileUtil.mkParentDirs(file);
            try {
                if (!file.exists()) {
                file.createNewFile();
                }
                // Files.write truncates an existing file, so a new download fully replaces the old
                // content.
                Files.write(file.toPath(), bytes);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DOWNLOAD", "write file error", e);
                throw new RuntimeException(e);
            }
    }

    /**
     * Compares dotted versions part by part, numeric parts by value, so 1.0.9 is older than
     * 1.0.10. A missing part counts as 0.
     */
    private static int compareVersion(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            String part = i < parts.length ? parts[i] : "0", otherPart = i < otherParts.length ? otherParts[i] : "0";
            // Numeric parts compare by value and others as strings: "1.0.10" against "1.0.9"
            // compares 10 with 9 and returns positive; "1.0a" against "1.0" compares "0a" with "0"
            // as strings and also returns positive.
            int result = part.matches("\\d+") && otherPart.matches("\\d+")
                    ? new BigInteger(part).compareTo(new BigInteger(otherPart)) : part.compareTo(otherPart);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static boolean isWithinDir(String base, File target) {
        try {
            // A null base becomes "", which resolves to the process working directory.
            Path basePath = new File(base == null ? "" : base).getCanonicalFile().toPath();
            // Canonical paths resolve ".." and links first, and Path.startsWith compares whole
            // name parts, so "/data/game2/x" is not inside "/data/game". Any IOException counts as
            // outside.
            return target.getCanonicalFile().toPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized because the asset and source flows can call it at the same time from pool
     * threads; without it two timestamped folders could be created.
     */
    private synchronized void checkIfAbsentAssetPath() {
        if (data.getAssetPath() == null) {
            File path = JavaPathUtil.getAppRootFiles(getContext());
            if (path != null) {
                String dateStr = dateFormat.format(new Date());
                // The new folder is named after the current time in yyyyMMddHHmmss form, under the
                // app's root files folder.
                String assetPath = path.getPath() + File.separator + dateStr;
                File dataDir = new File(assetPath);
                if (!dataDir.exists() || !dataDir.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    dataDir.mkdirs();
                }
                // Stored in preferences so later sessions reuse this folder instead of making
                // another one.
                MMKVUtil.setGamePath(assetPath);
                data.setAssetPath(assetPath);
            }
        }
    }

    private void incrementAndUpdateDownInfo() {
        // The lock keeps counter read, text and completion check together, so two callbacks cannot
        // both reach the completion branch.
        synchronized (downLock) {
            float progress = 0;
            int dNow = downloaded.getAndIncrement();
            String progressStr = dNow + "/" + allFiles;

            // Completion is reached on the (allFiles + 1)th callback: for 3 files, the calls see
            // dNow 0, 1 and 2, and the third one finishes.
            if (dNow == allFiles) {
                data.setDownloadProgress("");
                requireActivity().runOnUiThread(() -> {
                    // The Handler is created inside runOnUiThread, so it uses the main looper; the
                    // bar hides 3 seconds after the success toast.
                    new Handler().postDelayed(()->downloadProgressInfo.setVisibility(View.INVISIBLE), 3000);
                    RxToast.success("本体下载完毕!" );
                    // Reloading the page makes it report the new local version through
                    // onResourceLoad.
                    webView.reload();
                });
                progress = 100;
            } else {
                data.setDownloadProgress(progressStr);
                // Uses the value before the increment: with allFiles 4, the callback seeing dNow 2
                // shows 50% and "2/4".
                progress = 100f * ((float) dNow / allFiles);
            }
            float finalProgress = progress;
            requireActivity().runOnUiThread(() -> {
                downloadProgressInfo.setProgress(finalProgress);
                downloadProgressInfo.setProgressText((double) finalProgress + "%");
            });
        }
    }

    /**
     * Same counting scheme as incrementAndUpdateDownInfo but without the lock; only the atomic
     * counter orders the callbacks.
     */
    private void incrementAndUpdateDownAsset(String url) {
        float progress = 0;
        int dNow = downloadedAsset.getAndIncrement();
        String progressStr = dNow + "/" + allAssetFiles;

        // The last expected callback sets status 5 and shows the finish message, which clears
        // along with the bar after 3 seconds.
        if (dNow == allAssetFiles) {
            progressStr = "素材下载完毕!";
            data.setCurrentDownloadProgress("素材下载完毕!");
            data.setUpdateAssetStatus(5);
            requireActivity().runOnUiThread(() -> {
                new Handler().postDelayed(()->{
                    data.setCurrentDownloadProgress("");
                    downloadProgressAsset.setVisibility(View.INVISIBLE);
                }, 3000);
                RxToast.success("素材下载完毕!");
            });
            progress = 100;
        } else {
            data.setCurrentDownloadProgress(url);
            progress = 100f * ((float) dNow / allAssetFiles);
        }
        float finalProgress = progress;
        String finalProgressStr = progressStr;
        requireActivity().runOnUiThread(() -> {
            downloadProgressAsset.setProgress(finalProgress);
            downloadProgressAsset.setProgressText((double) finalProgress + "%");
            data.setDownloadAssetProgress( finalProgressStr);
         });
    }

    private void initWebView(){
        // A new WebView is built each time, because onExtractZipFile destroys the old one and
        // calls this again.
        webView = new WebView(getContext());
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        //网页设置
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Uses one private app folder for database, geolocation and app cache storage.
        String dir = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);

        // Exposes the @JavascriptInterface methods below to the page under the name JS_TAG.
        webView.addJavascriptInterface(this, JS_TAG);
        webView.loadUrl(JS_FILE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed before the executors are shut down; tasks already queued may
        // still finish afterwards.
        webView.destroy();
        webView = null;
        IOExecutor.shutdown();
        NetExecutor.shutdown();
        IOExecutor = null;
        NetExecutor = null;
    }

    @JavascriptInterface
    public String getUrl() {
        // Gives the page the game root path, from which it loads the local version file.
        return JsPathUtil.getGameRootPath(getContext());
    }

    @JavascriptInterface
    public void onResourceLoad(String json) {
        // Bridge calls arrive on a WebView thread, so parsing runs on the app pool and the result
        // is handled on the main thread.
        Observable.create(emitter -> {
            UpdateInfo updateInfo = JSON.parseObject(json, UpdateInfo.class);
            // A null parse result emits nothing, so neither the version nor a remote check is
            // started.
            if (updateInfo != null) {
                emitter.onNext(updateInfo.getVersion());
            }
        })
        .subscribeOn(Schedulers.from(MyApplication.getThreadPool()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
            Log.e("VERSION", "update version: " + o);
            data.setVersion(o.toString());
            // Auto-download is allowed only when the preference is on and this is the first
            // report; the flag is cleared right after.
            updateVersionInfo(data.getUpdateUri(), MMKVUtil.getAutoUpdateBody() && isInitAutoDownload);
             isInitAutoDownload = false;
        });
    }

    @JavascriptInterface
    public void onLoadFailed() {
        // With no local version, a successful remote check sets status 3, so the first failure can
        // still start an automatic download.
        updateVersionInfo(data.getUpdateUri(), MMKVUtil.getAutoUpdateBody() && isInitAutoDownload);
        isInitAutoDownload = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String changedURL = null;
         // Ids other than the three listed leave changedURL null.
         if (checkedId == R.id.ratio_button_github) {
            changedURL = UPDATE_URL_GITHUB;
        } else if (checkedId == R.id.ratio_button_github_ghproxy) {
             changedURL = UPDATE_URL_GITHUB_GHPROXY;
         }
         else if (checkedId == R.id.ratio_button_github_mirror_2) {
             changedURL = UPDATE_URL_GITHUB_MIRROR_2;
         }
        // 地址已改变(返回true)
         if (!Objects.equals(changedURL,
                 MMKVUtil.getString(FileConstant.UPDATE_URL_KEY, UPDATE_URL_GITHUB_GHPROXY))
                 // 且为非下载中
                && !Objects.equals(4, data.getUpdateStatus())  ) {
            // Reached only when the choice differs from the stored URL and no source download
            // (status 4) is running; the new URL is saved and checked at once.
            MMKVUtil.setUpdateURL(changedURL);
            data.setUpdateUri(changedURL);
            data.setUpdateVersion("刷新中...");
            data.setUpdateChangeLog( "刷新中..." );
            // 刷新数据
            data.setUpdateStatus(2);
            updateVersionInfo(changedURL);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExtractZipFile(MsgVersionControl msgVersionControl) {
        // After a game archive is imported, the page is rebuilt so it reads the new local files,
        // and initData refreshes the path and size.
        if (msgVersionControl.getMsgType() == MessageType.IMPORT_GAME_FILE) {
            webView.stopLoading();
            webView.clearCache(false);
            webView.clearHistory();
            webView.pauseTimers();
            webView.destroy();
            initWebView();
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; while stopped, import messages are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Launcher screen shown before the game. It holds a four-page pager that changes page only through
 * a radio group, a side drawer with settings, and the import flow for a zip bundled in the app or
 * shared in through a VIEW intent. Imports run on a background pool and report through
 * SubExtractListener, which moves to the UI thread, switches to the import page and feeds its
 * progress bar and message list. A WebView bridge sets server IPs and registers extensions, then
 * calls back into this activity. EventBus messages, received only between onStart and onStop,
 * drive server status, IP setting, restarts and imports.
 */
package com.widget.noname.qingyao;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.google.android.material.navigation.NavigationView;
import com.lxj.xpopup.core.DrawerPopupView;
import com.permissionx.guolindev.PermissionX;
import com.tencent.mmkv.MMKV;
import com.widget.noname.qingyao.adapter.LaunchViewPagerAdapter;
import com.widget.noname.qingyao.bridge.BridgeHelper;
import com.widget.noname.qingyao.bridge.OnJsBridgeCallback;
import com.widget.noname.qingyao.data.MessageType;
import com.widget.noname.qingyao.eventbus.CustomEventBus;
import com.widget.noname.qingyao.eventbus.MsgServerStatus;
import com.widget.noname.qingyao.eventbus.MsgToActivity;
import com.widget.noname.qingyao.eventbus.MsgVersionControl;
import com.widget.noname.qingyao.fragment.ImportInfoFragment;
import com.widget.noname.qingyao.fragment.PagerHelper;
import com.widget.noname.qingyao.listener.ExtractListener;
import com.widget.noname.qingyao.progressbar.RxTextRoundProgressBar;
import com.widget.noname.qingyao.util.AppUtils;
import com.widget.noname.qingyao.util.FileUriUtils;
import com.widget.noname.qingyao.util.FileUtil;
import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ShareUtils;
import com.widget.noname.qingyao.util.XPopupUtil;
import com.widget.noname.qingyao.view.DragFloatButton;
import com.widget.noname.qingyao.view.RedDotTextView;
import com.xiaoleilu.hutool.lang.Assert;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import com.xiaoleilu.hutool.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends AppCompatActivity implements OnJsBridgeCallback, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "LaunchActivity";
    /**
     * Gives default version names, which are the current time as fourteen digits: year, month,
     * day, hour, minute, second.
     */
    public final static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Replaced by a new instance on every initWebView. Background extraction tasks report back
     * through it.
     */
    public static SubExtractListener subExtractListener = null;
    /**
     * Static so getRadioGroup can hand it out without an activity reference. It is set in
     * initViewPager and must be set before any radioGroup.check call.
     */
    private static RadioGroup radioGroup = null;
    /**
     * Either injected through setLoadingView or looked up lazily by SubExtractListener the first
     * time progress arrives.
     */
    private static RxTextRoundProgressBar loadingView = null;
    private BridgeHelper bridgeHelper = null;
    private ViewPager2 viewPager = null;
    private LaunchViewPagerAdapter pagerAdapter = null;
    private RedDotTextView serverStatusView = null;
    /**
     * True only after SET_SERVER_IP_AND_START, so that onServeIpSet launches the game for that
     * request and not for a plain SET_SERVER_IP.
     */
    private boolean startGameWhenSetIp = false;

    public static RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public static void setLoadingView(RxTextRoundProgressBar loadingView) {
        LaunchActivity.loadingView = loadingView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A VIEW intent means a file was shared into the app, so the import flow takes priority
        // over auto-start and the about popup.
        boolean shareIntentCome = null != intent && Intent.ACTION_VIEW.equals(intent.getAction());
        // The about popup is remembered per app version, using the version code as the MMKV key,
        // so it shows again after each update.
        Boolean aboutShown = MMKVUtil.getBoolean("" + AppUtils.getVersionCode());
        // Auto-start needs all three: no shared file, the drawer switch turned on, and the about
        // page already seen for this version. Layout setup below still runs afterwards.
        if (!shareIntentCome && MMKVUtil.getBoolean("skipFunctionView") && aboutShown) {
            //跳过功能区
            startGame(null);
        }
        // initWebView must run before initViewPager in the sequence below, because it creates
        // bridgeHelper and subExtractListener. initViewPager must run before the branches below,
        // because they call radioGroup.check.
        setContentView(R.layout.activity_launch);
        hideSystemUI();
        initWebView();
        initViewPager();
        initDrawerLayout();
        serverStatusView = findViewById(R.id.server_status_red_dot);
        if (shareIntentCome) {//分享的intent数据
            Uri uri = intent.getData();
            // Delayed 100 ms so the dialog opens after the layout is shown.
            new Handler().postDelayed(() -> showSingleImportType(uri), 100);
            radioGroup.check(R.id.button_import_info);
        } else if (MMKVUtil.getGamePath() == null && askExtractDefaultFile()) {
            //sp里面没有存记录
        } else if (!aboutShown) {
            MMKVUtil.setBooleanValue("" + AppUtils.getVersionCode(), true);
            new Handler().postDelayed(this::showUpdateAbout, 200);
        }
    }

    private void initDrawerLayout() {
        DrawerLayout drawerLayout = findViewById(R.id.DrawerLayout);
        DragFloatButton dragFloatButton = findViewById(R.id.dragFloatButton);
        // The floating button is the only visible way to open the drawer from the start edge.
        dragFloatButton.onClick(v -> drawerLayout.openDrawer(GravityCompat.START));

        NavigationView navigationView = findViewById(R.id.NavigationView);
        Menu menu = navigationView.getMenu();
        MenuItem skipFunctionView = menu.getItem(0);
        // Menu item 0 carries a switch in its action view. Its state is the skipFunctionView flag
        // that onCreate reads for auto-start.
        Switch aSwitch = skipFunctionView.getActionView().findViewById(R.id.skip_function_view);
        aSwitch.setChecked(MMKVUtil.getBoolean("skipFunctionView"));
        // Uses a click listener rather than a checked-change listener, so the setChecked call
        // above does not write the value back.
        aSwitch.setOnClickListener(view -> MMKVUtil.setBooleanValue("skipFunctionView", aSwitch.isChecked()));
        menu.add("关于")
                .setOnMenuItemClickListener(menuItem -> {
                    showUpdateAbout();
                    return true;
                });
    }

    private void showUpdateAbout() {
        XPopupUtil.asCustom(new DrawerPopupView(this) {
            @Override
            protected int getImplLayoutId() {
                return R.layout.fragment_about;
            }

            @Override
            protected void initPopupContent() {
                super.initPopupContent();
                // Widens the drawer popup to the full screen width before the about text is
                // styled.
                ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                drawerLayout.setLayoutParams(layoutParams);
                final TextView aboutTv = getPopupImplView().findViewById(R.id.about);
                aboutTv.setTypeface(MyApplication.getTypeface());
                // LinkMovementMethod lets links inside the about text respond to taps.
                aboutTv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    private boolean askExtractDefaultFile() {
        // Returns whether the bundled zip exists. If it does, the caller skips the about popup for
        // this launch.
        boolean assetExist = FileUtil.isAssetFileExist(this, "noname.zip");
        if (assetExist) {
            radioGroup.check(R.id.button_import_info);
            // After 300 ms, asks for confirmation. On confirm, the zip is extracted into the
            // private files root as a new version named by the timestamp.
            new Handler().postDelayed(() -> XPopupUtil.asConfirm("资源目录不存在，是否导入内置资源包？", null,
                    () -> extractAssetFile(JavaPathUtil.getAppRootFiles(this), dateFormat.format(new Date()))), 300);
        }
        return assetExist;
    }

    private void extractAssetFile(File importDir, String versionName) {
        // Extraction runs off the UI thread. Progress, errors and the final path return through
        // subExtractListener.
        MyApplication.getThreadPool().execute(() -> FileUtil.extractAssetToGame(this,
                "noname.zip", importDir, versionName, subExtractListener));
    }

    private void initViewPager() {
        radioGroup = findViewById(R.id.button_layout);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = findViewById(R.id.view_pager);
        // Swiping is disabled, so pages change only through onCheckedChanged.
        viewPager.setUserInputEnabled(false);
        pagerAdapter = new LaunchViewPagerAdapter(this);
        pagerAdapter.addFragment(PagerHelper.FRAGMENT_VERSION_CONTROL);
        pagerAdapter.addFragment(PagerHelper.FRAGMENT_EXT_MANAGER);
        pagerAdapter.addFragment(PagerHelper.FRAGMENT_LOCAL_SERVER);
        pagerAdapter.addFragment(PagerHelper.FRAGMENT_IMPORT_INFO);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before this check, so the first page is selected through
        // onCheckedChanged like every later one.
        radioGroup.check(R.id.button_version_control);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies full screen whenever focus changes, because dialogs and focus loss can bring
        // the system bars back.
        hideSystemUI();
    }

    /**
     * onMessageEvent event事件处理数据,主线程
     *
     * @param msgToActivity 事件来源
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgToActivity msgToActivity) {
        // SET_SERVER_IP_AND_START starts the game once the bridge confirms through onServeIpSet.
        // IMPORT_GAME_FILE extracts the bundled package into a new version named by a timestamp.
        switch (msgToActivity.type) {
            case MessageType.SET_SERVER_IP_AND_START:
                startGameWhenSetIp = true;
                // The true argument marks this as the start request. The game actually starts in
                // onServeIpSet.
                bridgeHelper.setServerIp((String) msgToActivity.obj, true);
                break;
            case MessageType.SET_SERVER_IP:
                // Clears the flag so a pending start request cannot launch the game when this
                // plain IP change is confirmed.
                startGameWhenSetIp = false;
                bridgeHelper.setServerIp((String) msgToActivity.obj);
                break;
            case MessageType.RESTART_APPLICATION:
                // Shows a toast, then restarts the app after 500 ms.
                askToQuit();
                break;
            case MessageType.IMPORT_GAME_FILE:
                File importDir = JavaPathUtil.getAppRootFiles(this);
                extractAssetFile(importDir, dateFormat.format(new Date()));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerStatusChange(MsgServerStatus msgServerStatus) {
        // Maps status 1 to 5 to the matching server string resources. Other values leave the text
        // unchanged, but setStatus still receives the raw value.
        switch (msgServerStatus.getStatus()) {
            case 1:
                serverStatusView.setText(R.string.server_start);
                break;
            case 2:
                serverStatusView.setText(R.string.server_running);
                break;
            case 3:
                serverStatusView.setText(R.string.server_stop);
                break;
            case 4:
                serverStatusView.setText(R.string.server_error);
                break;
            case 5:
                serverStatusView.setText(R.string.server_close);
                break;
        }
        serverStatusView.setStatus(msgServerStatus.getStatus());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events posted while the activity is stopped never
        // reach these subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void hideSystemUI() {
        // Sticky immersive full screen: hides the status and navigation bars
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * 若有分享intent，选择要导入的类型
     *
     * @param shareUri uri
     */
    private void showSingleImportType(Uri shareUri) {
        // The extension choice unzips straight into the current game folder under the version name
        // "extension". The other choice goes on to pick a destination for a whole game.
        XPopupUtil
                .asCenterList("请选择导入的类型", new String[]{"游戏扩展导入", "游戏本体导入"}, (position, text) -> {
                    try {
                        if ("游戏扩展导入".equals(text)) {
                            String gamePath = MMKVUtil.getGamePath();
                            // Hutool Assert throws when no game path is set. The catch below turns
                            // its message into an error toast, so nothing is unzipped.
                            Assert.isTrue(!TextUtils.isEmpty(gamePath), "导入扩展失败：请先设置游戏目录！");
                            runOnUiThread(() -> {
                                radioGroup.check(R.id.button_import_info);
                                unZipUri(shareUri, new File(gamePath), "extension");
                            });
                        } else {
                            showSingleChoiceDialog(shareUri);
                        }
                    } catch (Exception e) {
                        RxToast.error(e.getMessage());
                    }
                })
                .dismissOnBackPressed(true);
    }


    private void showSingleChoiceDialog(Uri shareUri) {
        String gamePath = MMKVUtil.getGamePath();
        List<String> options = new ArrayList<>();
        StringBuilder title = new StringBuilder("请选择解压路径");
        // "Overwrite current version" is offered only when a game path is stored, and the title
        // then shows that path.
        if (!TextUtils.isEmpty(gamePath)) {
            options.add("覆盖当前版本");
            title.append("  ").append("当前版本路径：").append("「").append(FileUriUtils.replacePath(gamePath)).append("」");
        }
        options.add("新增版本,私有目录,速度极快");
        options.add("新增版本,Android同级目录,速度极慢,数据会一直保留(推荐安卓13使用)");
        // The chosen label is passed as text to importAsset. Its case labels must match these
        // strings exactly, or the choice does nothing.
        XPopupUtil.asCenterList(title.toString(), options.toArray(new String[0]),
                (position, choice) -> runOnUiThread(() -> {
                    radioGroup.check(R.id.button_import_info);
                    importAsset(choice, shareUri);
                }));
    }


    private void importAsset(String choice, Uri shareUri) {
        switch (choice) {
            // Overwrites in place by extracting into the stored game folder with an empty version
            // name. Nothing happens if no path is stored.
            case "覆盖当前版本":
                String gamePath = MMKVUtil.getGamePath();
                if (null != gamePath) {
                    unZipUri(shareUri, new File(gamePath), "");
                }
                break;
            case "新增版本,私有目录,速度极快":
                File importDir = JavaPathUtil.getAppRootFiles(this);
                String defaultVersionName = dateFormat.format(new Date());
                // Asks for a version alias with the timestamp prefilled. An empty answer falls
                // back to that timestamp.
                XPopupUtil.asInput2Confirm("请输入本版本的别名", "例如：懒人包、完整包、武将界面版、手杀版、十周年版...",
                        defaultVersionName, input -> {
                            if (StrUtil.isEmpty(input)) {
                                input = defaultVersionName;
                            }
                            unZipUri(shareUri, importDir, input);
                        });
                break;
            case "新增版本,Android同级目录,速度极慢,数据会一直保留(推荐安卓13使用)":
                // The external-storage option needs read and write permission before it can create
                // its folder. If either is denied, only an error toast is shown.
                PermissionX.init(LaunchActivity.this)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                File externalStorageDir = Environment.getExternalStorageDirectory();
                                // Target is a folder named after the package directly under the
                                // external storage root, so it persists outside the app's private
                                // files.
                                File androidFile = new File(externalStorageDir.getAbsolutePath() + File.separator + AppUtils.getAppPackageName());
                                if (!androidFile.exists() || !androidFile.isDirectory()) {
                                    androidFile.mkdirs();
                                }
                                // An empty .nomedia file tells Android's media scanner to skip
                                // this folder, keeping extracted images out of gallery apps. A
                                // failure to create it is only logged.
                                File noMedia = new File(androidFile.getAbsolutePath() + File.separator + ".nomedia");
                                if (!noMedia.exists() || !noMedia.isFile()) {
                                    try {
                                        noMedia.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String defaultInputVersionName = dateFormat.format(new Date());
                                XPopupUtil.asInput2Confirm("请输入本版本的别名", "例如：懒人包、完整包、武将界面版、手杀版、十周年版...",
                                        defaultInputVersionName, input -> {
                                            if (StrUtil.isEmpty(input)) {
                                                input = defaultInputVersionName;
                                            }
                                            unZipUri(shareUri, androidFile, input);
                                        });
                            } else {
                                RxToast.error("未获取到SD卡权限，无法解压，请检查系统设置。");
                            }
                        });
                break;

        }
    }


    private void unZipUri(Uri shareUri, File importDir, String versionName) {
        // Same background pattern as extractAssetFile, but it reads the shared content Uri instead
        // of the bundled asset.
        MyApplication.getThreadPool().execute(() -> FileUtil
                .extractUriToGame(this, shareUri, importDir, versionName, subExtractListener));
    }

    private void initWebView() {
        WebView webView = findViewById(R.id.web_view);
        // The bridge reports back through this activity's OnJsBridgeCallback methods: IP
        // confirmation, extension lists, add results and recent IPs.
        this.bridgeHelper = new BridgeHelper(webView, this);
        // ShareUtils keeps this activity so that results forwarded from onActivityResult can reach
        // it.
        ShareUtils.setActivity(this);
        subExtractListener = new SubExtractListener();
    }

    /**
     * The View parameter is unused, so it can take null. The game opens only when the stored game
     * path names an existing directory, with a toast for each failure case.
     */
    public void startGame(View view) {
        String gamePath = MMKVUtil.getGamePath();
        if (null == gamePath) {
            Toast.makeText(LaunchActivity.this, "游戏目录不正确，请检查版本设置。", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(gamePath);
        if (!file.exists() || !file.isDirectory()) {
            Toast.makeText(LaunchActivity.this, "游戏目录不存在，请检查版本设置。", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        // zoom_in and zoom_out animate the switch to MainActivity.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onEnableExtension(String name, Boolean enable) {
        // ignore
    }

    @Override
    public void onServeIpSet() {
        // Fires for every IP confirmation, but starts the game only when the last request was
        // SET_SERVER_IP_AND_START.
        if (startGameWhenSetIp) {
            startGame(null);
        }
    }

    @Override
    public void onPageStarted() {
        if (null != bridgeHelper) {
            // Each page start asks the bridge for the extension list. The answer comes back in
            // onExtensionGet.
            bridgeHelper.getExtensions();
        }
    }

    /**
     * 逐个查询扩展的状态
     *
     * @param extensions 扩展名数组
     */
    @Override
    public void onExtensionGet(String[] extensions) {
        if (null == extensions) {
            return;
        }
        if (null == bridgeHelper) {
            return;
        }
        // Queries each extension one at a time. Answers arrive in onExtensionStateGet, which does
        // nothing here.
        for (String ext : extensions) {
            bridgeHelper.getExtensionState(ext);
        }
    }

    /**
     * 获取扩展状态
     *
     * @param name      扩展名
     * @param activated 是否激活
     */
    @Override
    public void onExtensionStateGet(String name, boolean activated) {
    }

    /**
     * 处理ip历史记录
     *
     * @param ipListStr ip字符串
     */
    @Override
    public void onRecentIpUpdate(String ipListStr) {
        if (ipListStr == null) {
            return;
        }
        // Removes a trailing ":8080" port from each entry and stores the list as JSON under
        // IP_LIST_KEY. Example: "a:8080,b:9000" becomes ["a","b:9000"]. The check is index > 0, so
        // an entry that starts with ":8080" is kept unchanged.
        String[] ipArray = ipListStr.split(",");
        if (ipArray != null) {
            List<String> ipList = new ArrayList<>();
            String portStr = ":8080";
            for (String str : ipArray) {
                int index = str.lastIndexOf(portStr);
                if (index > 0) {
                    String newIp = str.substring(0, index);
                    ipList.add(newIp);
                } else {
                    ipList.add(str);
                }
            }
            String encode = JSON.toJSONString(ipList);
            MMKV.defaultMMKV().encode(FileConstant.IP_LIST_KEY, encode);
        }
    }

    @Override
    public void onAddExtension(boolean success, String extensionName) {
        String tips = String.format("设置完成，添加扩展：%s,%s", extensionName, success ? "成功" : "失败");
        // Ends the import progress at 100% with a summary line. The event lets other listeners
        // refresh their view of the added extension.
        subExtractListener.onExtractProgress(100, tips);
        EventBus.getDefault().post(new CustomEventBus(CustomEventBus.addExtension, extensionName));
        if (success) {
            RxToast.success("添加扩展成功:" + extensionName);
        } else {
            RxToast.error("添加扩展失败:" + extensionName);
        }
    }

    @Override
    public void onRemoveExtension(boolean success, String extensionName) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays at -1 for an unknown button id or a negative adapter position, and then the page
        // is not changed.
        int position = -1;
        switch (checkedId) {
            case R.id.button_version_control:
                position = pagerAdapter.getItemPosition(PagerHelper.FRAGMENT_VERSION_CONTROL);
                break;
            case R.id.button_extension_manage:
                position = pagerAdapter.getItemPosition(PagerHelper.FRAGMENT_EXT_MANAGER);
                break;
            case R.id.button_local_server:
                position = pagerAdapter.getItemPosition(PagerHelper.FRAGMENT_LOCAL_SERVER);
                break;
            case R.id.button_import_info:
                position = pagerAdapter.getItemPosition(PagerHelper.FRAGMENT_IMPORT_INFO);
                break;
        }
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    private void askToQuit() {
        RxToast.success("导入完毕，正在为您重启「无名杀」！");
        // The 500 ms delay gives the toast time to show before the restart.
        new Handler().postDelayed(AppUtils::restartApp, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to ShareUtils, which received this activity in initWebView.
        ShareUtils.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * An inner class, so its callbacks can reach this activity's views and runOnUiThread from the
     * extraction threads.
     */
    public final class SubExtractListener implements ExtractListener {

        @Override
        public void onExtractProgress(int progress, String info) {

            // Everything runs on the UI thread, because extraction threads call these methods.
            runOnUiThread(() -> {
                // The first time, switches to the import page, looks up its bar, and replays the
                // same call 20 ms later. If the bar is still not found, it repeats this until it
                // is.
                if (null == loadingView) {
                    radioGroup.check(R.id.button_import_info);
                    loadingView = findViewById(R.id.importProgressBar);
                    new Handler().postDelayed(() -> onExtractProgress(progress, info), 20);
                    return;
                }
                // A progress of -1 leaves the bar unchanged and only adds the message line.
                if (-1 != progress) {
                    loadingView.setProgress(progress);
                    loadingView.setProgressText(progress + "%");
                }
                if (StrUtil.isNotEmpty(info)) {
                    ImportInfoFragment.addMessageToScreen(info);
                }
            });
        }

        @Override
        public void onExtractSaved(String realPath, String exts) {
            // Through onExtractProgress, which waits until the import page's bar can be found.
            onExtractProgress(100, null);
            // A null exts means a whole game was extracted to realPath. A non-null exts lists the
            // extensions installed into the game folder.
            if (null == exts) {
                onExtractProgress(100, "现在即可重启！也可以等待自动查找游戏主体目录。");
                // The first game folder found under realPath becomes the stored game path. If none
                // is found, the previous path is kept.
                List<File> nonameFiles = FileUtil.findGameInPath(new File(realPath));
                if (CollectionUtil.isNotEmpty(nonameFiles)) {
                    MMKVUtil.setGamePath(nonameFiles.get(0).getPath());
                }
                MsgVersionControl msgVersionControl = new MsgVersionControl();
                // IMPORT_GAME_FILE tells the version page to refresh before the app restarts.
                msgVersionControl.setMsgType(MessageType.IMPORT_GAME_FILE);
                EventBus.getDefault().post(msgVersionControl);

                onExtractProgress(100, "设置完成，正在为你重启");
                // Restarts the app after a whole-game import, using the same path as a
                // RESTART_APPLICATION message.
                LaunchActivity.this.runOnUiThread(LaunchActivity.this::askToQuit);
            } else {
                //已经成功安装至游戏目录
                //根据路径获取扩展名
                String[] extArr = StrUtil.split(exts, "{!@#$%^&*~}");
                Arrays.stream(extArr)
                        .filter(StrUtil::isNotBlank)
                        .distinct()
                        .forEach(bridgeHelper::addExtension);
            }
            // Requests garbage collection on a background thread after the large extraction.
            ThreadUtil.execute(System::gc);
        }

        @Override
        public void onExtractError(Throwable e) {
            // Writes two red lines to the import page: a request to share the log, then the full
            // stack trace.
            ImportInfoFragment.addMessageToScreen("解压异常，请点击「分享日志」，发送对应的QQ群里面，QQ群详细见「关于」", "#ff2626");
            ImportInfoFragment.addMessageToScreen("解压异常" + Log.getStackTraceString(e), "#ff2626");
        }

        @Override
        public void onExtractError(String info) {
            // Shows an already formatted error message in red.
            ImportInfoFragment.addMessageToScreen(info, "#ff2626");
        }


        @Override
        public void onExtractDone() {
        }

        @Override
        public void onExtractCancel() {
        }
    }

}

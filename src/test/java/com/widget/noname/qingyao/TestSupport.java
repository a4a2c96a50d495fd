package com.widget.noname.qingyao;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.sun.net.httpserver.HttpServer;
import com.widget.noname.qingyao.bridge.JsBridgeInterface;

import java.io.ByteArrayInputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.cordova.constant.FileConstant;
import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: starting the launcher, waiting while the main looper runs, pressing
 * popup rows and buttons by their text, and a static file server on 127.0.0.1.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static LaunchActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    /**
     * Starts the launcher as after a restart: the screens of earlier launches no longer listen to
     * events, and the import bar they left is forgotten.
     */
    public static LaunchActivity launch(Intent intent) {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        LaunchActivity.setLoadingView(null);
        // Keeps the download page's requests on this machine.
        if (MMKVUtil.getString(FileConstant.EXTENSION_URL_KEY) == null) {
            MMKVUtil.setString(FileConstant.EXTENSION_URL_KEY, "http://127.0.0.1:9/");
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The bridge object that the activity's bridge page answers through. */
    public static JsBridgeInterface bridge(WebView webView) {
        return (JsBridgeInterface) shadowOf(webView).getJavascriptInterface("jsBridge");
    }

    /** Types into the text field of the newest open popup. */
    public static void typeInPopup(String text) {
        waitFor("an input popup", () -> findInput() != null);
        findInput().setText(text);
    }

    private static EditText findInput() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(android.R.id.content) != null) {
                EditText input = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    /** A zip of name/content pairs in the cache, encrypted when a password is given. */
    public static File zip(String fileName, String password, String... entries) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), fileName);
        file.delete();
        ZipFile zipFile = password == null ? new ZipFile(file) : new ZipFile(file, password.toCharArray());
        for (int i = 0; i < entries.length; i += 2) {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(entries[i]);
            if (password != null) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            }
            zipFile.addStream(new ByteArrayInputStream(entries[i + 1].getBytes(StandardCharsets.UTF_8)), parameters);
        }
        return file;
    }

    /** The intent of a zip file shared to the app. */
    public static Intent share(File zip) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip), RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its delayed tasks included, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Presses the view showing the text in the newest open popup that has one. */
    public static void clickPopup(String text) {
        waitFor("a popup with " + text, () -> findInPopups(text) != null);
        View view = findInPopups(text);
        assertTrue(view.performClick());
        idle();
    }

    public static View findInPopups(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View view = findText(dialogs.get(i).getWindow().getDecorView(), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    public static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view at or below view that the test accepts, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the type once the activity's fragments hold it with its view made. */
    public static <T extends Fragment> T fragment(LaunchActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** Opens the tab at the position on the version page and gives its page. */
    public static <T extends Fragment> T versionTab(LaunchActivity activity, int position, Class<T> type) {
        ((RadioGroup) activity.findViewById(R.id.button_layout)).check(R.id.button_version_control);
        waitFor("the version page", () -> activity.findViewById(R.id.view_pager2) != null);
        ((ViewPager2) activity.findViewById(R.id.view_pager2)).setCurrentItem(position);
        return fragment(activity, type);
    }

    /** Accepts the built-in package on a first launch and waits until it is the game path. */
    public static File importBuiltIn() {
        launch();
        clickPopup("确定");
        waitFor("the game path", () -> MMKVUtil.getGamePath() != null);
        waitFor("the restart", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return new File(MMKVUtil.getGamePath());
    }

    /** Serves a folder on 127.0.0.1 at an unused port; gives the base address ending in "/". */
    public static String serve(File root) throws IOException {
        return serve(root, null);
    }

    /**
     * As serve, but a path ending in failing breaks off mid-body the first time, as a dropped
     * connection does, and is answered 500 after that.
     */
    public static String serve(File root, String failing) throws IOException {
        Set<String> failed = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "404 Not Found".getBytes(StandardCharsets.UTF_8);
            boolean fails = failing != null && path.endsWith(failing);
            boolean cut = fails && failed.add(path);
            exchange.sendResponseHeaders(fails && !cut ? 500 : found ? 200 : 404, cut ? body.length + 1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            if (cut) {
                out.flush();
                // The server drops the connection of a handler that fails.
                throw new IOException("cut short");
            }
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}

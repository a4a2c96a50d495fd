/*
 * Each test shares a zip to the launcher as a view intent, answers the popups it shows, then
 * checks where the files land. @Before imports the built-in game, so the extension tests have a
 * game folder whose extension/<name> subfolders they can check. An extension whose name parses
 * from extension.js is added in the WebView through the bridge. A nameless one takes the typed
 * name, and an encrypted zip asks again until the password is right. Game packages become new
 * versions, either in the private files folder or in external storage.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.cordova.utils.MMKVUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A zip shared to the app (ACTION_VIEW), imported as extensions or as a game.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImportTest {
    /**
     * The game folder from the built-in import; extensions are expected under its extension
     * folder.
     */
    private File game;

    @Before
    public void importGame() {
        game = TestSupport.importBuiltIn();
    }

    /** A copy of the built-in package, as a game package shared to the app. */
    private static File builtInPackage() throws Exception {
        // Copies the bundled noname.zip to package.zip in the external cache; FileOutputStream
        // truncates, so an earlier copy is overwritten.
        File zip = new File(MyApplication.getContext().getExternalCacheDir(), "package.zip");
        try (InputStream in = MyApplication.getContext().getAssets().open("noname.zip");
             OutputStream out = new FileOutputStream(zip)) {
            in.transferTo(out);
        }
        return zip;
    }

    /** Shares the built-in package as a game and answers the import popups with the place and alias. */
    private static void shareGame(String place, String alias) throws Exception {
        // The popups come in order: game import, the place option given by its label, the alias,
        // then confirm.
        TestSupport.launch(TestSupport.share(builtInPackage()));
        TestSupport.clickPopup("游戏本体导入");
        TestSupport.clickPopup(place);
        TestSupport.typeInPopup(alias);
        TestSupport.clickPopup("确定");
    }

    @Test
    public void extensionsGoToTheGameAndAreAddedThroughTheBridge() throws Exception {
        // TestSupport.zip takes a name, a password (null for none), then pairs of entry path and
        // content; this zip holds two extensions.
        File zip = TestSupport.zip("two.zip", null,
                "alpha/extension.js", "game.import(\"extension\",function(){return {name:\"alpha\"}});",
                "beta/extension.js", "game.import(\"extension\",function(){return {name:\"beta\"}});");
        LaunchActivity activity = TestSupport.launch(TestSupport.share(zip));
        TestSupport.clickPopup("游戏扩展导入");
        WebView webView = activity.findViewById(R.id.web_view);
        // Waits until the last script run is addExtension for beta, the later of the two, so both
        // imports are done; String.valueOf keeps a null before any script from throwing.
        TestSupport.waitFor("beta added through the bridge",
                () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).equals("addExtension(\"beta\",true)"));
        assertTrue(new File(game, "extension/alpha/extension.js").isFile());
        assertTrue(new File(game, "extension/beta/extension.js").isFile());

        // Plays the page's answer to addExtension; success shows a toast with the extension name.
        TestSupport.bridge(webView).onAddExtension(true, "beta");
        TestSupport.idle();
        assertEquals("添加扩展成功:beta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExtensionWithoutAParsableNameIsNamedByTheUser() throws Exception {
        // The extension.js holds only a comment, so no name parses and the user is asked; the
        // typed name becomes the folder.
        File zip = TestSupport.zip("nameless.zip", null, "extension.js", "// no name here");
        TestSupport.launch(TestSupport.share(zip));
        TestSupport.clickPopup("游戏扩展导入");
        TestSupport.typeInPopup("my_ext");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the named folder", () -> new File(game, "extension/my_ext/extension.js").isFile());
    }

    @Test
    public void aGameBecomesANewPrivateVersionUnderItsAlias() throws Exception {
        shareGame("新增版本,私有目录,速度极快", "懒人包");
        File version = new File(MyApplication.getContext().getFilesDir(), "懒人包");
        TestSupport.waitFor("the new version as game path", () -> version.getPath().equals(MMKVUtil.getGamePath()));
        assertTrue(new File(version, "game/game.js").isFile());
    }

    @Test
    public void aGameBecomesANewVersionInExternalStorageAfterThePermission() throws Exception {
        // Grants both storage permissions first, so the external storage option goes ahead without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shareGame("新增版本,Android同级目录,速度极慢,数据会一直保留(推荐安卓13使用)", "");
        File folder = new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getPackageName());
        TestSupport.waitFor("the version in external storage", () -> MMKVUtil.getGamePath() != null
                && MMKVUtil.getGamePath().startsWith(folder.getPath()));
        // A .nomedia file must be created in the app's folder in external storage.
        assertTrue(new File(folder, ".nomedia").isFile());
        // An empty alias gives the timestamp.
        assertTrue(new File(MMKVUtil.getGamePath()).getName().matches("\\d{14}"));
    }

    @Test
    public void anEncryptedZipAsksAgainAfterAWrongPassword() throws Exception {
        // Encrypted with "abc". A wrong attempt must show the error text in the window and bring
        // the password popup back for a second try.
        File zip = TestSupport.zip("locked.zip", "abc",
                "gamma/extension.js", "game.import(\"extension\",function(){return {name:\"gamma\"}});");
        LaunchActivity activity = TestSupport.launch(TestSupport.share(zip));
        TestSupport.clickPopup("游戏扩展导入");
        TestSupport.typeInPopup("wrong");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the wrong password message", () -> TestSupport.findText(activity.getWindow().getDecorView(), "密码输入错误！") != null);
        TestSupport.typeInPopup("abc");
        TestSupport.clickPopup("确定");
        TestSupport.waitFor("the extension", () -> new File(game, "extension/gamma/extension.js").isFile());
    }

    @Test
    public void theRightPasswordOpensAZipWhoseFirstFileStartsWithByteFF() throws Exception {
        // Built directly with zip4j ZIP_STANDARD encryption so that the first entry's data begins
        // with 0xFF, the case this test covers by name.
        File zip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "jpeg.zip");
        ZipFile zipFile = new ZipFile(zip, "abc".toCharArray());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        parameters.setFileNameInZip("delta/cover.jpg");
        zipFile.addStream(new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8}), parameters);
        parameters.setFileNameInZip("delta/extension.js");
        zipFile.addStream(new ByteArrayInputStream("game.import(\"extension\",function(){return {name:\"delta\"}});"
                .getBytes(StandardCharsets.UTF_8)), parameters);
        TestSupport.launch(TestSupport.share(zip));
        TestSupport.clickPopup("游戏扩展导入");
        TestSupport.typeInPopup("abc");
        TestSupport.clickPopup("确定");
        // Success is judged by the first entry, cover.jpg, being extracted.
        TestSupport.waitFor("the extension", () -> new File(game, "extension/delta/cover.jpg").isFile());
    }
}

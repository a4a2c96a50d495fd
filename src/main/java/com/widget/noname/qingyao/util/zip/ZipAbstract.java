/*
 * Extracts an archive in a fixed order: extractTask calls init on the archive, then
 * checkGetSetPassword, then extractAll. Subclasses supply the password and the extension name by
 * emitting them into an Observable. That Observable runs on the application thread pool, and the
 * calling thread blocks until the first value arrives. If init, the password step or extraction
 * throws IOException or IllegalArgumentException, onError calls destroy to release the subclass's
 * resources.
 */
package com.widget.noname.qingyao.util.zip;

import android.util.Log;

import com.widget.noname.qingyao.MyApplication;
import com.xiaoleilu.hutool.util.StrUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ZipAbstract {
    private static final String TAG = "ZIP_ABSTRACT";
    /**
     * Matches a dot plus word characters at the end of a name, e.g. ".zip" in "a.b.zip".
     */
    protected static final Pattern suffixPattern = Pattern.compile("(\\.\\w+)$");  //扩展名
    /**
     * Matches an embedded password such as "[p=abc]" or "(p=abc)". The (.*) part is greedy, so it
     * runs to the last closing bracket in the name.
     */
    protected static final Pattern passwordPattern = Pattern.compile("[\\[\\(]p=(.*)[\\]\\)]");  //内嵌式(密码)

    protected ZipAbstract() {
    }

    public void extractTask(File zipFile, boolean enableRelativePath, String extractDir) {
        try {
            init(zipFile);
            checkGetSetPassword();
            // The extension name is used as the path prefix to exclude only when relative paths
            // are enabled. Otherwise null is passed.
            extractAll(extractDir, enableRelativePath ? getExtensionName() : null);
        } catch (IOException | IllegalArgumentException e) {
            onError(e);
        }
    }

    protected void checkGetSetPassword() throws IOException {
        String password = getPassword();
        // A null or empty result leaves the archive without a password.
        if (StrUtil.isNotEmpty(password)) {
            setPassword(password);
        }
    }

    public abstract void checkGetPassword(ObservableEmitter<String> e) throws IOException;

    private String getPassword() {
        // Blocks until the subclass emits. If it completes without emitting, blockingFirst throws
        // NoSuchElementException.
        return Observable.create(this::checkGetPassword).subscribeOn(Schedulers.from(MyApplication.getThreadPool()))
                .blockingFirst();
    }

    protected String parsePasswordForFileName(String zipFileName){
        Matcher matcher = passwordPattern.matcher(zipFileName);
        // Example: "game[p=abc].zip" gives the group "[p=abc]", then "[abc]", then "abc". With no
        // match the result is "".
        return matcher.find() ? matcher.group().replace("p=","").replaceAll("\\[|\\]|\\(|\\)|（|）|「|」","") : "";
    }

    protected String parseFileName(String zipFileName) {
        // Example: "pack.7z" becomes "pack". Only the last extension is removed.
        return zipFileName.replaceAll(suffixPattern.pattern(), "");
    }

    protected abstract void init(File zipFile) throws IOException;

    protected abstract void setPassword(String password) throws IOException;

    protected abstract void extractAll(String extractDir, String excludePathNamePrefix) throws IOException;

    public String getExtensionName() {
        return Observable.create(this::parseExtensionName).subscribeOn(Schedulers.from(MyApplication.getThreadPool()))
                .blockingFirst();
    }

    protected abstract void parseExtensionName(ObservableEmitter<String> e) throws IOException;

    protected abstract void destroy() throws IOException;

    public void destroyed() {
        try {
            destroy();
        } catch (Exception e) {
        }
    }

    /**
     * onError
     * @param throwable throwable
     */
    protected void onError(Throwable throwable){
        // Failures while destroying are only logged, so onError itself never throws.
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"",e);
        }
    }
}

/*
 * Unpacks a zip archive into a destination folder through zip4j, off the calling thread, and
 * reports each step, percentage and error to the ExtractListener. init opens the archive and must
 * run first, because every other method reads zipFile. checkGetPassword asks for a password when
 * the archive is encrypted, setPassword checks it by decrypting one entry, and parseExtensionName
 * works out the extension's folder name or names. extractAll then picks the destination, creates
 * folders, writes all entries in parallel and reports the saved path; destroy always follows and
 * deletes the source archive. zipFile, replaceStr and the progress ticker in disposable are shared
 * state across these steps, and replaceStr changes how every entry name is read.
 */
package com.widget.noname.qingyao.util.zip;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.widget.noname.qingyao.MyApplication;
import com.widget.noname.qingyao.exception.AnalysisFileNameException;
import com.widget.noname.qingyao.listener.ExtractListener;
import com.widget.noname.qingyao.util.FileEnum;
import com.widget.noname.qingyao.util.JavaPathUtil;
import com.widget.noname.qingyao.util.RxToast;
import com.widget.noname.qingyao.util.ShareUtils;
import com.widget.noname.qingyao.util.XPopupUtil;
import com.xiaoleilu.hutool.io.FileUtil;
import com.xiaoleilu.hutool.lang.Assert;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import com.xiaoleilu.hutool.util.ThreadUtil;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.apache.cordova.LOG;

/**
 * @description : zip解压工具类
 */
public class ZipUtil extends ZipAbstract {
    /**
     * Log tag used only when extractAll logs a failed extraction.
     */
    private static final String TAG = "ZIP_UTIL";
    /**
     * net.lingala.zip4j 实现加锁的解压操作
     */
    private net.lingala.zip4j.ZipFile zipFile = null;
    /** 需要删除的字符串 */
    private String replaceStr = null;

    /**
     * The archive on disk given to init; destroy deletes it after every extraction, whether it
     * succeeded or failed.
     */
    private File file;
    /**
     * Subscription of the 200 ms progress ticker; it stays alive until dispose cancels it.
     */
    private Disposable disposable;
    private final ExtractListener listener;

    /**
     * Marker searched for in extension.js lines; the rest of a matching line, with the marker
     * removed, is parsed as JSON and its "name" field is taken as the extension name.
     */
    private final static String QINGYAO_PACKAGE = "//qingyaopackage:";

    public ZipUtil(ExtractListener listener) {
        this.listener = listener;
    }

    // ----------------------------------覆盖父抽象类 方法区  Start---------
    @Override
    protected void setPassword(String password) throws IOException {
        // Calls that pass -1 carry a text message for the log, while the progress ticker passes a
        // percentage with a null message.
        listener.onExtractProgress(-1, "这个压缩包带有密码，解压速度比较慢，请耐心等待！");
        // The password is set before reading the headers, and one encrypted file entry is picked
        // for the test; if none exists, the IOException escapes to the caller instead of reaching
        // the catch below.
        zipFile.setPassword(password.toCharArray());

        FileHeader header = zipFile.getFileHeaders().stream()
                .filter(FileHeader::isEncrypted)
                .filter(fileHeader -> !fileHeader.isDirectory())
                .findAny()
                .orElseThrow(() -> new IOException("该压缩包里面未找到文件"));

        try (ZipInputStream inputStream = zipFile.getInputStream(header)) {
            byte[] buff = new byte[1024];
            // Reading the first bytes forces decryption, so a wrong password surfaces here as an
            // exception whose message mentions "password". A file with content that gives nothing
            // back counts as a wrong password too.
            if (inputStream.read(buff) == -1 && header.getUncompressedSize() > 0) {
                throw new net.lingala.zip4j.exception.ZipException("Wrong Password");
            }
        } catch (RuntimeException | IOException e) {
            // Only errors whose message mentions "password" count as a wrong password. The toast
            // is posted to the UI thread because this may run off it, and the listener gets a
            // plain message. Any other failure is passed to the listener as the exception itself.
            if (e.getMessage().toLowerCase().contains("password")) {
                ShareUtils.getActivity().runOnUiThread(
                        () -> RxToast.error("密码输入错误！")
                );
                listener.onExtractError("密码输入错误！");
                checkGetSetPassword();
            } else {
                listener.onExtractError(e);
            }
        }
    }

    /**
     * 获取文件名称
     *
     * @param fileHeader 压缩文件遍历器
     * @return 文件名称
     */
    private String getEncodingFileName(final FileHeader fileHeader) {
        // Names not flagged as UTF-8 are turned back into bytes as Cp437 and read again as UTF-8,
        // so names stored in UTF-8 without the flag come out correct. Then the replaceStr prefix
        // is removed, so each name is relative to the folder holding the game file.
        String fileName = fileHeader.getFileName();
        try {
            if (!fileHeader.isFileNameUTF8Encoded()) {
                fileName = new String(fileHeader.getFileName().getBytes("Cp437"), StandardCharsets.UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StrUtil.isNotEmpty(replaceStr)) {
            fileName = StrUtil.removePrefix(fileName, replaceStr);
        }
        return fileName;
    }

    @Override
    protected void init(File file) throws IOException {
        // Only opens the archive; no password is set yet.
        this.zipFile = new ZipFile(file);
        this.file = file;
    }

    @Override
    protected void extractAll(String destPath, final String folderName) {
        // Returns at once and runs on the app pool; the result reaches the listener as
        // onExtractSaved or, through onError, as an IOException or the IllegalArgumentException
        // from Assert.isTrue. getDestFullPath must run before createDirectory and unZipToPath
        // because it sets replaceStr, which changes every entry name.
        MyApplication.getThreadPool().execute(() -> {
            try {
                final String destFullPath = this.getDestFullPath(destPath, folderName);

                final List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                listener.onExtractProgress(-1, "开始导入，目标位置：" + destFullPath);
                // 2.创建文件夹目录
                this.createDirectory(destFullPath, fileHeaders);
                // 3.解压到指定的文件夹中
                this.unZipToPath(fileHeaders, destFullPath);
                listener.onExtractSaved(destFullPath, folderName);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                LOG.e(TAG, "异常：", e);
                onError(e);
            } finally {
                try {
                    // Runs on success and on failure, so the source archive is deleted and the
                    // ticker stopped either way.
                    this.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取最终解压路径
     *
     * @param destPath   目标路径
     * @param folderName 每个文件夹名称
     * @return 返回最终解压路径
     */
    private String getDestFullPath(String destPath, final String folderName) {
        // Three cases. A folderName that splits into more than one piece on the separator used by
        // parseExtensionName returns destPath itself, because each extension's top folder in the
        // archive becomes its own subfolder. A single name gives destPath/name, for example "/a"
        // and "ext" give "/a/ext". A blank name means a full game package: the game file is
        // located and its leading directory becomes replaceStr.
        if (StrUtil.isNotBlank(folderName)) {
            // 多个拓展的时候已经决定好了文件夹名称
            String[] folderNames = StrUtil.split(folderName, "{!@#$%^&*~}");
            boolean isMultipleExtension = Objects.nonNull(folderNames) && (folderNames.length > 1);
            if (isMultipleExtension) {
                return destPath;
            }
        } else {
            try {
                // 查询game.js
                final String gameFilePath = zipFile.getFileHeaders().stream()
                        .map(this::getEncodingFileName)
                        .filter(name -> name.endsWith(FileEnum.GAME_FOLDER_FILE))
                        .findFirst()
                        .orElse(null);
                // 排除game/game.js 遗留的文件夹
                Assert.isTrue(StrUtil.isNotEmpty(gameFilePath), "缺少主要文件，未找到game/game.js文件");
                // Keeps whatever precedes the game file's path as a prefix to strip. For "pkg/" +
                // GAME_FOLDER_FILE it becomes "pkg/", so "pkg/a.js" extracts as "a.js". Only a
                // leading occurrence is removed from the entry names.
                this.replaceStr = gameFilePath.replace(FileEnum.GAME_FOLDER_FILE, "");
                if (StrUtil.isNotEmpty(replaceStr)) {
                    listener.onExtractProgress(-1, "本体内部还有目录：" + replaceStr);
                }
            } catch (ZipException e) {
                e.printStackTrace();
                listener.onExtractError(e);
            }
        }
        // With a blank folderName this returns destPath followed by a trailing separator.
        return destPath + File.separator + StrUtil.nullToEmpty(folderName);
    }

    /**
     * 解压到指定路径
     *
     * @param fileHeaders 压缩文件遍历器
     * @param destPath    目标路径
     */
    private void unZipToPath(final List<FileHeader> fileHeaders, final String destPath) {
        // Shared by the parallel writers and the ticker; AtomicLong keeps increments from
        // different threads from being lost.
        final AtomicLong progress = new AtomicLong(0);
        // 第一步过滤，排除文件夹
        List<FileHeader> filteredHeaders = fileHeaders.stream()
                .filter(fileHeader -> !fileHeader.isDirectory())
                .collect(Collectors.toList());
        // Elapsed time is divided with integer division, so a run shorter than one second is
        // reported as 0 seconds.
        long startTime = System.currentTimeMillis();
        // 第二步解压操作
        this.parallelStream(filteredHeaders, destPath, progress);
        long endTime = System.currentTimeMillis();
        listener.onExtractProgress(-1, String.format("解压完毕耗时：%s 秒", (endTime - startTime) / 1000));
        listener.onExtractProgress(-1, "正在保存设置，请稍后！");
    }

    /**
     * 多线程解压操作
     *
     * @param fileHeaders 压缩文件遍历器
     * @param destPath    目标路径
     * @param progress    进度
     */
    private void parallelStream(List<FileHeader> fileHeaders, String destPath, final AtomicLong progress) {
        // ========================================================= 修改线程优化速度 ========================================================
        final int initialThreads = Runtime.getRuntime().availableProcessors();
        // The common-pool parallelism property is set to three times the core count for this
        // extraction and set back to the core count afterwards.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", String.valueOf(initialThreads * 3));
        listener.onExtractProgress(-1, String.format("手机内核数量：%s", initialThreads));
        // ===================================================================================================================================

        // 进度处理器
        this.progressHandler(progress, fileHeaders.size());
        // Each entry is written on its own. A failure is reported and the other entries go on, and
        // the finally block still counts the entry, so the ticker reaches 100 even when some files
        // fail.
        fileHeaders.parallelStream().forEach(item -> {
            String entryName = this.getEncodingFileName(item);
            final File targetFile = new File(destPath + File.separator + entryName);
            try {
                // Rejects entries such as "../x" whose resolved path would fall outside destPath;
                // createDirectory skips the same entries.
                if (!this.isInsideFolder(destPath, targetFile)) {
                    throw new IOException("文件路径超出目标目录：" + entryName);
                }
                // Parent folders were made earlier by createDirectory; FileOutputStream replaces
                // any existing file of the same name.
                try (final OutputStream outputStream = new FileOutputStream(targetFile);
                     ZipInputStream inputStream = this.getInputStream(item)) {
                    byte[] buff = new byte[4096];
                    int readLen;
                    while ((readLen = inputStream.read(buff)) > 0) {
                        outputStream.write(buff, 0, readLen);
                    }
                }
            } catch (IOException e) {
                // The message tells whether the parent folder exists, which separates a missing
                // folder from other write failures.
                File parentFile = targetFile.getParentFile();
                boolean parentExists = Objects.nonNull(parentFile) && parentFile.exists();
                String message = String.format("文件创建失败，文件目录：%s,目录是否存在：%s", targetFile.getPath(), parentExists);
                listener.onExtractError(new Throwable(message, e));
            } finally {
                progress.incrementAndGet();
            }
        });
        // 还原线程数量
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", String.valueOf(initialThreads));
    }

    /**
     * zip4j's ZipFile keeps the streams it opens in a plain list, so the parallel writers open
     * theirs one at a time.
     */
    private synchronized ZipInputStream getInputStream(FileHeader fileHeader) throws IOException {
        // A zip4j entry stream; opening it needs the password already set on zipFile when the
        // archive is encrypted.
        return zipFile.getInputStream(fileHeader);
    }

    /**
     * 进度处理器
     *
     * @param progress   进度
     * @param totalCount 总数量
     */
    private void progressHandler(final AtomicLong progress, int totalCount) {
        // Any earlier ticker is stopped first, so only one reports at a time.
        this.dispose();
        disposable = Flowable.interval(200, TimeUnit.MILLISECONDS).subscribe(index -> {
            // For example, 37 of 50 done gives (37/50)*100 = 74. With zero entries, 0/0 is NaN as
            // a float, and casting NaN to int gives 0.
            int progressValue = (int) (((float) progress.get() / totalCount) * 100);
            listener.onExtractProgress(progressValue, null);
        });
    }

    /**
     * 创建文件夹
     *
     * @param destPath    目标路径
     * @param fileHeaders 压缩文件遍历器
     */
    private void createDirectory(String destPath, List<FileHeader> fileHeaders) {
        listener.onExtractProgress(-1, "正在创建文件夹");
        // The root folder is created first, then the parent folders of all entries in parallel;
        // entries whose path falls outside destPath are left out.
        new File(destPath).mkdirs();
        fileHeaders.parallelStream()
                .map(item -> destPath + File.separator + this.getEncodingFileName(item))
                .filter(path -> this.isInsideFolder(destPath, new File(path)))
                .forEach(FileUtil::mkParentDirs);
        listener.onExtractProgress(-1, "文件夹创建完毕");
    }

    /**
     * 判断文件是否位于目标目录之内
     *
     * @param destPath   目标路径
     * @param targetFile 目标文件
     * @return 是否位于目标目录之内
     */
    private boolean isInsideFolder(String destPath, File targetFile) {
        try {
            // Canonical paths resolve "..". The separator is added so that "/data/ext2" does not
            // pass as inside "/data/ext".
            String basePath = new File(destPath).getCanonicalPath();
            String targetPath = targetFile.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(basePrefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so that entry is skipped or
            // rejected.
            return false;
        }
    }

    @Override
    protected void destroy() throws IOException {
        // Stops the ticker, deletes the source archive, asks for garbage collection on another
        // thread, then closes the archive; if closing throws, the field is cleared instead.
        this.dispose();
        FileUtil.del(file);
        Runtime runtime = Runtime.getRuntime();
        ThreadUtil.execute(runtime::gc);
        try {
            zipFile.close();
        } catch (Exception e) {
            zipFile = null;
        }
    }

    private void dispose() {
        // Clears the field after disposing, so a second call does nothing.
        if (Objects.nonNull(disposable) && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        // The parent class handles the error first, then the listener is told.
        super.onError(throwable);
        listener.onExtractError(throwable);
    }

    /**
     * 获取文件名称
     *
     * @return 文件名称
     */
    private String getFileName() {
        // Name of the archive file on disk; it is the starting point for the suggested name and
        // password in the prompts.
        return this.zipFile.getFile().getName();
    }

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    private String getUUID() {
        // 32 hex characters with the dashes removed, so each parse gets its own temporary folder.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    protected void parseExtensionName(final ObservableEmitter<String> emitter) throws IOException {
        // Paths of every extension.js entry after the replaceStr prefix has been removed; an
        // archive with none fails the next assertion with an IllegalArgumentException.
        List<String> extensionFileList = zipFile.getFileHeaders()
                .stream()
                .filter(item -> !item.isDirectory())
                .map(this::getEncodingFileName)
                .filter(StrUtil::isNotBlank)
                .filter(item -> item.endsWith("extension.js"))
                .collect(Collectors.toList());

        Assert.isTrue(CollectionUtil.isNotEmpty(extensionFileList), "该压缩包缺少扩展主要文件extension.js");

        // Counted as multiple when every match sits inside at least one folder. For example,
        // "a/extension.js" and "b/extension.js" give "a" and "b" joined by the separator, and a
        // single "a/extension.js" also takes this path.
        boolean isMultipleExtension = extensionFileList.stream()
                .allMatch(extensionFile -> extensionFile.split(File.separator).length > 1);

        if (isMultipleExtension) {
            // 如果包含多个拓展，则将名称直接拼起来，在之后的程序中进行拓展安装的时候，解析出来
            String folderNames = extensionFileList.stream()
                    .map(item -> item.split("/")[0])
                    .distinct()
                    .reduce((p, n) -> p + "{!@#$%^&*~}" + n)
                    .orElse("");
            listener.onExtractProgress(-1, "解析的扩展名称集合：" + Arrays.toString(StrUtil.split(folderNames, "{!@#$%^&*~}")));
            // The leading separator marks the value as a set of folder names, which
            // getDestFullPath later splits.
            emitter.onNext("{!@#$%^&*~}" + folderNames);
            return;
        }

        // Otherwise extension.js sits at the archive root and is copied into a new cache folder to
        // be read.
        File tempFolder = new File(JavaPathUtil.getAppRootCachePath(), this.getUUID());
        tempFolder.mkdirs();
        // 提取日志
        listener.onExtractProgress(-1, "解析扩展名称");
        // 提取 extension.js 到临时路径
        zipFile.extractFile("extension.js", tempFolder.getPath());
        try {
            String extensionName = this.getExtensionName(new File(tempFolder.getPath() + File.separator + "extension.js"));
            listener.onExtractProgress(-1, "扩展名称为：" + extensionName);
            emitter.onNext(extensionName);
        } catch (AnalysisFileNameException e) {
            listener.onExtractProgress(-1, "解析扩展名称失败需要玩家手动输入！");
            // If no name is found, the user is asked, with a guess based on the archive's file
            // name. The name is emitted later from the dialog callback, after the finally block
            // has already deleted the temp folder.
            final String extensionName = this.parseFileName(this.getFileName());
            XPopupUtil.asInput2Confirm("解析失败：请输入本扩展名称", extensionName, (name) -> {
                listener.onExtractProgress(-1, "输入的扩展名称为：" + name);
                emitter.onNext(name);
            });
        } finally {
            FileUtil.del(tempFolder);
        }
    }

    /**
     * 获取扩展名称
     *
     * @param file extension.js 文件
     * @return 扩展名称
     * @throws AnalysisFileNameException 解析文件名称异常
     */
    private String getExtensionName(File file) throws AnalysisFileNameException, IOException {
        // Reads lines in the platform default charset. A line with the marker gives the name
        // through JSON; otherwise a line containing "game.import(" and name:" gives the text up to
        // the next quote, so name:"Foo" yields "Foo".
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))) {
            String temp;
            while ((temp = reader.readLine()) != null) {
                try {
                    if (temp.contains(QINGYAO_PACKAGE)) {
                        JSONObject jsonObject = JSON.parseObject(temp.replace(QINGYAO_PACKAGE, ""));
                        String name = jsonObject.getString("name");
                        if (StrUtil.isEmpty(name)) {
                            throw new AnalysisFileNameException("解析名称异常：解析模版得到的名称为空或者null\n" + temp);
                        }
                        listener.onExtractProgress(-1, "已解析模版名称：" + name + "\n" + temp);
                        return name;
                    }
                } catch (AnalysisFileNameException e) {
                    listener.onExtractProgress(-1, e.getMessage());
                } catch (Exception e) {
                    listener.onExtractProgress(-1, "解析模版异常：" + temp + "\n" + Log.getStackTraceString(e));
                }
                if (!temp.contains("game.import(")) {
                    continue;
                }
                int start = temp.indexOf("name:\"");
                if (start >= 0) {
                    String name = StrUtil.sub(temp, start + 6, temp.indexOf('\"', start + 6));
                    if (name.length() == 0) {
                        // An empty quoted name is skipped and the search goes on.
                        continue;
                    }
                    return name;
                }
            }
        }
        // Reached only when no line gave a name; parseExtensionName catches this and falls back to
        // asking the user.
        throw new AnalysisFileNameException("解析文件名异常，未解析到文件名称！");
    }

    @Override
    public void checkGetPassword(final ObservableEmitter<String> emitter) throws IOException {
        listener.onExtractProgress(-1, "解析密码");
        // For an encrypted archive, the prompt is filled with a guess taken from the file name.
        // Blank input brings the prompt back again, and any other input is emitted as the
        // password. An archive without encryption emits an empty string.
        if (zipFile.isEncrypted()) {
            final String fileName = this.parsePasswordForFileName(this.getFileName());
            XPopupUtil.asInput2Confirm("请输入压缩包密码", "请确认压缩包密码！", fileName, (input) -> {
                if (StrUtil.isBlank(input)) {
                    try {
                        this.checkGetPassword(emitter);
                    } catch (IOException e) {
                        // The dialog callback cannot throw the checked IOException, so it is
                        // wrapped in an unchecked one.
                        throw new RuntimeException(e);
                    }
                    return;
                }
                listener.onExtractProgress(-1, "输入的密码为：" + input);
                emitter.onNext(input);
            });
        } else {
            emitter.onNext("");
            listener.onExtractProgress(-1, "压缩包不需要密码");
        }
    }
    // ----------------------------------覆盖父抽象类 方法区  End---------
}

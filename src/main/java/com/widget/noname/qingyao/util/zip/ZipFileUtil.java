/*
 * Builds a zip archive from one file or one folder with zip4j and returns the archive path, or
 * null on failure or cancellation. zip first works out the output path with
 * buildDestinationZipFilePath, which may create the target directory. A non-empty password turns
 * on standard zip encryption. A folder is compressed on zip4j's own thread while this method polls
 * the ProgressMonitor. A single file is added synchronously.
 */
package com.widget.noname.qingyao.util.zip;

import com.xiaoleilu.hutool.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Zip 加密压缩工具类
 *
 */
public class ZipFileUtil {
    /**
     * 压缩文件
     * @param srcPath
     * @param destPath
     * @return 返回生成的压缩文件路径
     */
    public static String zip(String srcPath, String destPath) {
        // A null password skips encryption.
        return zip(srcPath, destPath, null);
    }

    /**
     * 压缩文件
     * @param srcPath 原文件地址
     * @param destPath 目的文件地址
     * @param pwd 压缩密码
     * @return 返回生成的压缩文件路径
     */
    public static String zip(String srcPath, String destPath, String pwd) {
        //被压缩的文件
        File srcFile = new File(srcPath);

        //压缩文件绝对路径
        String fileName = buildDestinationZipFilePath(srcFile,destPath);
        //创建ZipFile
        ZipFile zipFile = new ZipFile(fileName);
        //创建ZipParameters并设置相关配置
        ZipParameters parameters = new ZipParameters();
        //如果密码不为空，设置加密
        if (!StrUtil.isEmpty(pwd)) {
            parameters.setEncryptFiles(true);
            // Ultra compression is set only in the encrypted branch. Unencrypted archives keep
            // zip4j's default level.
            parameters.setCompressionLevel(CompressionLevel.ULTRA);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zipFile.setPassword(pwd.toCharArray());
        }
        try {
            //判断是文件夹还是文件;
            if (srcFile.isDirectory()) {
                // 获取ProgressMonitor实例
                ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                // 设置进度监听器以后，可以异步处理压缩任务，否则为同步方式，此处设置为异步方式
                zipFile.setRunInThread(true);
                //压缩单个文件夹
                zipFile.addFolder(srcFile, parameters);
                //轮询进度
                while (!progressMonitor.getState().equals(ProgressMonitor.State.READY)) {
                    Thread.sleep(300);
                }
                //是否压缩成功
                if (progressMonitor.getResult().equals(ProgressMonitor.Result.ERROR)){
                    // The stored exception is rethrown into the catch below, so an error result
                    // makes zip return null.
                    throw progressMonitor.getException();
                }else if (progressMonitor.getResult().equals(ProgressMonitor.Result.CANCELLED)){
                    // A cancelled folder compression returns null, just like a failure.
                    return null;
                }
            }else{
                //压缩单个文件
                zipFile.addFile(srcFile,parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileName;
    }

    private static String buildDestinationZipFilePath(File srcFile, String destParam) {
        // Path rules, e.g. for source "/a/b/data.txt": an empty destination gives "/a/b/data.zip";
        // "/out/" gives "/out/data.zip"; "/out/x.zip" is used exactly as given. A folder
        // "/a/b/dir" keeps its full name, e.g. "/a/b/dir.zip".
        if (StrUtil.isEmpty(destParam)) {
            if (srcFile.isDirectory()) {
                return srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
            } else {
                // Only the last extension is dropped: "a.tar.gz" becomes "a.tar", and a name
                // without a dot is kept whole.
                int dotIndex = srcFile.getName().lastIndexOf(".");
                String fileNameNoEx = dotIndex < 0 ? srcFile.getName() : srcFile.getName().substring(0, dotIndex);
                return srcFile.getParent() + File.separator + fileNameNoEx + ".zip";
            }
        } else {
            // The directory is created before the path is returned, so zip4j can write the archive
            // there.
            createDestDirectoryIfNecessary(destParam);
            if (destParam.endsWith(File.separator)) {
                String fileName = "";
                if (srcFile.isDirectory()) {
                    fileName = srcFile.getName();
                } else {
                    int dotIndex = srcFile.getName().lastIndexOf(".");
                    fileName = dotIndex < 0 ? srcFile.getName() : srcFile.getName().substring(0, dotIndex);
                }
                return destParam + fileName + ".zip";
            } else {
                return destParam;
            }
        }
    }

    private static void createDestDirectoryIfNecessary(String destParam) {
        File destDir = null;
        // A trailing separator means the destination itself is the directory. Otherwise the parent
        // of the absolute path is used, so a relative name such as "x.zip" resolves against the
        // working directory.
        if (destParam.endsWith(File.separator)) {
            destDir = new File(destParam);
        } else {
            destDir = new File(destParam).getAbsoluteFile().getParentFile();
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * 获取目录下所有文件
     * @param dir
     * @return
     */
    private static List<File> getAllFile(String dir) {
        File dirFile = new File(dir);
        //文件合集
        List<File> files = new ArrayList<>();

        if (!dirFile.exists()) {
            return null;
        }
        files.add(dirFile);
        if (dirFile.isDirectory()) {
            File[] fileArr = dirFile.listFiles();
            if (Objects.nonNull(fileArr)) {
                for (File f : fileArr) {
                    //递归
                    files.add(f);
                    if (f.isDirectory()) {
                        List<File> fs = getAllFile(f.getAbsolutePath());
                        if (Objects.nonNull(fs)){
                            files.addAll(fs);
                        }
                    }
                }
            }
        }
        return files;
    }

}

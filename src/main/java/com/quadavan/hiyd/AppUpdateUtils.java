/*
 * Moves resource files into the current resources directory from the one FileUtils.getFileDir
 * returns when passed the extra true flag, keeping the subfolder layout. The public copy resolves
 * both directories and stops if the source is missing or both paths are equal. The private
 * recursive copy then walks the source tree. Each file is copied with a channel transfer, and the
 * source file is deleted only after the copy's length matches. Emptied source folders are left in
 * place.
 */
package com.quadavan.hiyd;

import com.alibaba.fastjson.util.IOUtils;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AppUpdateUtils {

    public static void copy() {
        File newFile = null;
        File oldFile = null;
        try {
            newFile = FileUtils.getFileDir(BaseApplication.app, "resources");
            oldFile = FileUtils.getFileDir(BaseApplication.app, "resources", true);
            if (oldFile == null || !oldFile.exists()) {
                return;
            }


            String newPath = newFile.getAbsolutePath();
            String oldPath = oldFile.getAbsolutePath();
            // Equal paths mean there is nothing to move; opening a FileOutputStream on a source
            // file would also truncate it before it could be read.
            if (newPath.equals(oldPath)) {
                return;
            }

            copy(oldPath, newPath, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * child is a subfolder name placed under newPath; the first call passes "", so the target is
     * newPath itself. A folder that is empty or cannot be listed returns before the target is
     * created.
     */
    private static void copy(String oldPath, String newPath, String child) {
        //文件
        File[] files = new File(oldPath).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File target = new File(newPath, child);
        target.mkdirs();

        for (File file : files) {
            if (file.isFile()) {
                File newFile = new File(target, file.getName());
                nioTransferCopy(file, newFile);
                // The length check is the only sign of success, because nioTransferCopy swallows
                // its IOException. A failed or short copy keeps the source file.
                if (newFile.length() == file.length()) {
                    file.delete();
                }
            } else {
                // Recursion passes the new target as the parent and the folder name as child, so
                // old/a/b ends up under new/a/b.
                copy(file.getAbsolutePath(), target.getAbsolutePath(), file.getName());
            }
        }
    }

    /**
     * 使用NIO进行文件拷贝
     *
     * @param source 源文件
     * @param target 目标文件
     */
    private static void nioTransferCopy(File source, File target) {
        FileInputStream inputStream = null;
        FileChannel inputChannel = null;
        FileOutputStream outputStream = null;
        FileChannel outputChannel = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes happen in finally, so streams opened before a failure are still released.
            IOUtils.close(inputStream);
            IOUtils.close(inputChannel);
            IOUtils.close(outputStream);
            IOUtils.close(outputChannel);
        }
    }
}

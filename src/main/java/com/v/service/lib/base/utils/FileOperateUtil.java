/*
 * Static file helpers. Deleting a tree works by mutual recursion: delFolder empties a directory
 * through delAllFile, and delAllFile calls delFolder for each subdirectory.
 */
package com.v.service.lib.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件操作工具类
 */
public class FileOperateUtil {

    /**
     * 以指定编码追加一行到文件末尾，文件不存在则创建
     */
    public static void writeToFile(String path, String content, String charset) throws IOException {
        // Append mode adds to the end and a missing file is created, but a missing parent
        // directory makes this throw FileNotFoundException.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), charset);
        try {
            writer.write(content + "\n");
        } finally {
            writer.close();
        }
    }

    /**
     * 复制文件，目标已存在则覆盖
     *
     * @return 成功返回 true
     */
    public static boolean copyFile(String srcPath, String destPath) {
        try {
            InputStream in = new FileInputStream(srcPath);
            OutputStream out;
            try {
                out = new FileOutputStream(destPath);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure, including a missing source, is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delFile(String path) {
        // Also false for a missing file or a non-empty directory.
        return new File(path).delete();
    }

    /**
     * 删除目录及其中所有文件
     */
    public static void delFolder(String folderPath) {
        delAllFile(folderPath);
        // Removing the folder fails silently if anything inside could not be deleted.
        new File(folderPath).delete();
    }

    /**
     * 删除目录中的所有文件和子目录，保留目录本身
     */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        // listFiles is null for a path that is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delFolder(file.getPath());
            } else {
                file.delete();
            }
        }
    }
}

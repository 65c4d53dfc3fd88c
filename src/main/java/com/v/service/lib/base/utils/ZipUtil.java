/*
 * Compresses and extracts zip data in three forms: directories to and from zip files, a byte array
 * to and from a one-entry archive, and a listing of entry names. File archives are opened with the
 * Ant zip classes, which decode entry names as GBK; the in-memory reader uses java.util.zip. The
 * unzipFile overload with a retry count lists the archive and checks that each entry exists under
 * the target. It re-extracts until every entry is present or the attempt cap is reached. The
 * listing and file-extraction methods catch and print IO errors, reporting them as null or false.
 */
package com.v.service.lib.base.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Caps the retrying unzipFile overload. When it is first called with count 0, the archive is
     * extracted at most 9 times and the presence check runs at most 10 times.
     */
    private final static Integer MAX_UNZIP_COUNT = 10;
    private static final String TAG = "ZipUtil";

    /**
     * 获取压缩文件列表
     *
     * @param zipFilePath
     * @return
     */
    public static List<String> getZipFileList(String zipFilePath) {
        List<String> list = new ArrayList<String>();
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(zipFilePath, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
            // null, rather than an empty list, signals that the archive could not be opened; the
            // retrying unzipFile returns false on it.
            return null;
        }
        Enumeration<?> entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            list.add(entry.getName());
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 方法描述：unzip,解压，转换成字节码数据。
     *
     * @param src 压缩字节流.
     * @return 字节流.
     * @throws IOException
     */
    public static byte[] unzip2Bytes(byte[] src) throws IOException {

        // An initial capacity of 0 works because ByteArrayOutputStream grows as data is written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
        unzip2Stream(src, baos);
        baos.flush();
        byte[] result = baos.toByteArray();
        baos.close();
        return result;
    }

    /**
     * 方法描述：unzip,解压，转换成输出流。
     *
     * @param src 压缩字节流.
     * @param ops
     * @throws IOException
     */
    public static void unzip2Stream(byte[] src, ByteArrayOutputStream ops)
            throws IOException {

        ByteArrayInputStream in = new ByteArrayInputStream(src);
        BufferedInputStream buff = new BufferedInputStream(in);
        ZipInputStream zin = new ZipInputStream(buff);

        int i = 0;
        byte buf[] = new byte[1024];
        // 读取zip2Stream写入的单个条目
        if (zin.getNextEntry() != null) {
            // Only the first entry is copied and any later entries are ignored; an archive with no
            // entries yields empty output.
            while ((i = zin.read(buf, 0, 1024)) != -1) {
                ops.write(buf, 0, i);
            }
        }
        ops.flush();
    }

    /**
     * 解压缩
     *
     * @param zipFilePath  压缩文件路径
     * @param destDirPath 解压路径
     */
    public static boolean unzipFile(String zipFilePath, String destDirPath) {
        File file = new File(zipFilePath);
        return unzipFile(file, destDirPath);
    }

    /**
     * 将指定目录压缩为zip文件
     *
     * @param sourceDir    要压缩的目录
     * @param zipFileName zip文件名
     * @throws IOException
     */
    public static void zip(String sourceDir, String zipFileName)
            throws IOException {
        OutputStream ops = new FileOutputStream(zipFileName);
        BufferedOutputStream bos = new BufferedOutputStream(ops);
        ZipOutputStream zops = new ZipOutputStream(bos);
        File file = new File(sourceDir);
        String basePath;
        // basePath decides the entry names. For a directory it is the directory itself, so entries
        // are relative to it and its own name is left out. For a single file it is the parent, so
        // the entry is just the file name.
        if (file.isDirectory()) {
            basePath = file.getPath();
        } else {
            basePath = file.getParent();
        }
        // Errors inside zipFile are caught and printed there, so zip can finish and close a
        // partial archive without throwing.
        zipFile(file, basePath, zops);
        zops.closeEntry();
        zops.close();
    }

    /**
     * 方法描述：zip压缩，直接将字节流转换成字节码数据。
     *
     * @param src 输入字节流.
     * @return 字节流.
     * @throws IOException
     */
    public static byte[] zip2Bytes(byte[] src) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
        zip2Stream(src, baos);
        baos.flush();
        byte[] result = baos.toByteArray();
        baos.close();
        return result;
    }

    /**
     * 方法描述：zip压缩，直接将字节流转换成zip文件。
     *
     * @param src 输入字节流.
     * @throws IOException
     */
    public static void zip2File(byte[] src, String path) throws IOException {
        OutputStream fos = new FileOutputStream(path);
        zip2Stream(src, fos);
        fos.flush();
        fos.close();
    }

    /**
     * 方法描述：zip压缩，输出流。
     *
     * @param src 输入字节流.
     * @note 本方法会关闭输出流
     */
    public static void zip2Stream(byte[] src, OutputStream ops) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(ops);
            ZipOutputStream zops = new ZipOutputStream(bos);
            ByteArrayInputStream in = new ByteArrayInputStream(src);
            BufferedInputStream bis = new BufferedInputStream(in);
            // The sole entry is always named "0". unzip2Stream reads back whatever the first entry
            // is, so the name is never checked.
            ZipEntry entry = new ZipEntry("0");
            zops.putNextEntry(entry);
            int count;
            byte data[] = new byte[1024];
            while ((count = bis.read(data)) > 0) {
                zops.write(data, 0, count);
            }
            bis.close();
            in.close();
            zops.closeEntry();
            // Closing zops writes the zip central directory, without which the output is not a
            // readable archive. ops is closed as well, so callers cannot write to it afterwards.
            zops.close();
            bos.close();
            ops.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void zipFile(File source, String basePath, ZipOutputStream zops) {
        File[] files;
        if (source.isDirectory()) {
            files = source.listFiles();
        } else {
            files = new File[1];
            files[0] = source;
        }
        InputStream is;

        String pathName;
        byte[] buf = new byte[1024];
        int length;
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Example: with basePath /a/b, the folder /a/b/c becomes entry "c/". The +1
                    // drops the separator, and the trailing slash marks a directory entry.
                    pathName = file.getPath().substring(basePath.length() + 1) + "/";
                    zops.putNextEntry(new ZipEntry(pathName));
                    // The same basePath is passed down, so nested names stay relative to the
                    // top-level source.
                    zipFile(file, basePath, zops);
                } else {
                    pathName = file.getPath().substring(basePath.length() + 1);
                    is = new FileInputStream(file);
                    try {
                        BufferedInputStream bis = new BufferedInputStream(is);
                        zops.putNextEntry(new ZipEntry(pathName));
                        while ((length = bis.read(buf)) > 0) {
                            zops.write(buf, 0, length);
                        }
                    } finally {
                        // Each file's stream is closed even if reading it fails. The entry itself
                        // stays open until the next putNextEntry or zip's final closeEntry closes
                        // it.
                        is.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean unzipFile(File zipFile, String destDirPath) {
        Log.i(TAG, "Start unzip to:" + destDirPath);
        int BUFFER = 2048;
        ZipFile zip = null;
        String zipEntryName;
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        boolean result = true;
        if (zipFile == null) {
            Log.i(TAG, "The zip object is null,Please keep the zip object is not null!");
            return false;
        }
        if (!zipFile.exists()) {
            Log.i(TAG, "The zip object is not exist !,Please keep the zip object is exist!" + zipFile.toString());
            return false;
        }

        try {
            zip = new ZipFile(zipFile, "GBK");
            Enumeration<?> entries = zip.getEntries();
            // The trailing separator stops a sibling such as /data/outX from passing the prefix
            // test for /data/out.
            String destCanonicalPath = new File(destDirPath).getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Names are joined as plain strings, so an entry such as ../x resolves outside
                // destDirPath until the canonical check below rejects it.
                zipEntryName = destDirPath + File.separator + entry.getName();
                Log.i(TAG, "Zip file name--->" + zipEntryName);

                File entryFile;
                entryFile = new File(zipEntryName);
                // 跳过解压后会落到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    Log.i(TAG, "Skip entry outside target dir--->" + zipEntryName);
                    continue;
                }
                File parentFile = entryFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // An existing file at the entry path is deleted first, so extraction replaces it
                // rather than appending to it.
                if (entryFile.exists()) {
                    entryFile.delete();
                }
                if (!entry.isDirectory()) {
                    is = new BufferedInputStream(zip.getInputStream(entry));
                    byte[] b = new byte[BUFFER];
                    int readPosition;
                    FileOutputStream fos = new FileOutputStream(zipEntryName);
                    os = new BufferedOutputStream(fos, BUFFER);
                    while ((readPosition = is.read(b, 0, BUFFER)) != -1) {
                        os.write(b, 0, readPosition);
                    }
                    os.flush();
                    os.close();
                    // Nulling each stream after it is closed keeps the finally block from closing
                    // it again; if a copy fails midway, finally closes whatever is still open.
                    os = null;
                    is.close();
                    is = null;
                } else {
                    entryFile.mkdirs();
                }
            }

        } catch (Exception e) {
            // Any failure stops the whole extraction, and entries already written stay on disk.
            result = false;
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean unzipFile(File zipFile, int count, String assetStr) {
        boolean result = true;
        // count is the number of attempts so far. It is incremented first, so a first call with 0
        // counts as attempt 1.
        count++;
        List<String> zipFileList = ZipUtil.getZipFileList(zipFile.getPath());
        if (zipFileList == null) {
            return false;
        }
        for (String filePath : zipFileList) {
            // Entries are checked relative to assetStr, the same directory they are extracted
            // into, and directory entries must exist too.
            File tempFile = new File(assetStr, filePath);
            if (!tempFile.exists()) {
                result = false;
                break;
            }
        }
        if (!result && count < MAX_UNZIP_COUNT) {
            //解压文件
            ZipUtil.unzipFile(zipFile, assetStr);
            return ZipUtil.unzipFile(zipFile, count, assetStr);
        }
        // true once every listed entry exists, and an empty archive passes at once; false if some
        // entry is still missing when the cap is reached.
        return result;
    }
}

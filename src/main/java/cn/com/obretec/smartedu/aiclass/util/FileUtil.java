/*
 * File helpers that look up a MIME type from the extension, filter files against a suffix list,
 * and read a whole file into memory. The first two go through the private getExtension, which
 * lower-cases the text after the last dot.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtil {

    /**
     * The MIME type from the file's extension, or null when it is unknown.
     */
    public static String getMimeType(File file) {
        String ext = getExtension(file);
        // An empty extension skips the lookup; MimeTypeMap can also return null for an extension
        // it does not know.
        return ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * A file whose extension is one of suffixes ("pdf" or ".pdf", any case); with no suffixes any
     * file is supported.
     */
    public static boolean isSupportedFile(File file, String[] suffixes) {
        if (file == null || file.isDirectory()) {
            return false;
        }
        if (suffixes == null || suffixes.length == 0) {
            return true;
        }
        String ext = getExtension(file);
        for (String suffix : suffixes) {
            // Each suffix is trimmed, has one leading dot removed and is lower-cased, so " .PDF"
            // matches a.pdf. Null entries are skipped.
            if (suffix != null && ext.equals(suffix.trim().replaceFirst("^\\.", "").toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static byte[] readBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB chunks until read returns -1, and the whole file is held in memory at
            // once.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "a.tar.GZ" gives "gz", "README" gives "", ".bashrc" gives "bashrc", and a trailing dot
        // gives "".
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}

package cn.com.obretec.smartedu.aiclass.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes picture data and bitmaps to files, and reads pictures back scaled down.
 */
public class BitmapFileManager {
    private static BitmapFileManager instance;

    public static synchronized BitmapFileManager getInstance() {
        if (instance == null) {
            instance = new BitmapFileManager();
        }
        return instance;
    }

    /**
     * Writes bytes to filePath, making its folder; false when that fails.
     */
    public boolean saveBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to filePath, making its folder.
     */
    public void saveBitmap(Bitmap bitmap, String filePath) throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Decodes the picture at filePath sub-sampled to about maxWidth x maxHeight; with keepRatio
     * the sample size keeps both sides at least that large. Null when it can't be read.
     */
    public Bitmap loadScaledBitmap(String filePath, double maxWidth, double maxHeight, boolean keepRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        double scale = keepRatio ? Math.min(options.outWidth / maxWidth, options.outHeight / maxHeight)
                : Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);
        options.inSampleSize = Math.max(1, (int) scale);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}

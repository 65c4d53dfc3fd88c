/*
 * Process-wide bitmap loader with an in-memory LRU cache. Both getBitmap overloads look up the
 * cache by resource id or path; on a miss they decode the image downsampled toward the requested
 * size in ARGB_4444 and store it. The cache belongs to the singleton from getInstance and is
 * budgeted in kilobytes at a quarter of the VM heap limit. Static saveBitmap writes a bitmap to a
 * file and then recycles it.
 */
package com.v.service.lib.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.v.service.lib.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtilFactory {

    private static final String TAG = "BitmapUtilFactory";

    /**
     * Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 65536 KB of bitmaps.
     */
    private BitmapUtilFactory() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 4;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // A 1000x1000 ARGB_4444 bitmap is 2,000,000 bytes and counts as 1953 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private static BitmapUtilFactory bitmapUtil;

    /**
     * Synchronized so concurrent first calls create only one instance and one cache.
     */
    public static synchronized BitmapUtilFactory getInstance() {
        if (bitmapUtil == null) {
            bitmapUtil = new BitmapUtilFactory();
        }

        return bitmapUtil;
    }

    /**
     * Only the ratio along the longer side is used, rounded to nearest; e.g. 4000x3000 with a
     * 1000x1000 target gives 4, 1500x1000 gives round(1.5)=2, and 800x600 stays 1 since neither
     * side exceeds the target.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            } else {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
        }
        Logger.i(TAG, "calculateInSampleSize inSampleSize:" + inSampleSize, false);
        return inSampleSize;
    }

    /**
     * 从资源获取图片
     *
     * @param context
     * @param resId
     * @param reqWidth
     * @param reqHeight
     * @param isUseCache
     * @return
     */
    public Bitmap getBitmap(Context context, int resId, double reqWidth,
                            double reqHeight, boolean isUseCache) {
        if (context == null) {
            return null;
        }

        // The key is the resource id alone, so a cached bitmap is returned whatever size is
        // requested now.
        final String cacheKey = resId + "";
        Logger.i(TAG, "getBitmap cache key:" + cacheKey, false);

        Bitmap bmp = null;
        if (isUseCache) {

            bmp = getInstance().getBitmapFromMemCache(cacheKey);
        }

        if (bmp != null) {
            return bmp;
        }

        // Requested sizes are cast to int, truncating; e.g. 99.9 becomes 99.
        Bitmap bitmap = getBitmapByFileSystem(context, resId, (int) reqWidth, (int) reqHeight);

        if (bitmap == null) {
            return bitmap;
        }

        // Stored even when isUseCache is false; addBitmapToMemoryCache keeps an existing entry
        // rather than replacing it.
        getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
        return bitmap;

    }

    /**
     * 从资源获取图片
     *
     * @param context
     * @param resId
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private Bitmap getBitmapByFileSystem(Context context, int resId, int reqWidth, int reqHeight) {
        if (context == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions so the sample size can be chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, at the cost of colour depth.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The pixels come from a raw stream of the resource, decoded with the sample size found
        // above.
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap btp = BitmapFactory.decodeStream(is, null, options);
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return btp;
    }

    /**
     * 从文件系统获取图片
     *
     * @param rootFilePath
     * @param reqWidth
     * @param reqHeight
     * @param isUseCache
     * @return
     */
    public Bitmap getBitmap(String rootFilePath, double reqWidth, double reqHeight,
                            boolean isUseCache) {
        // Keyed by the path string; as with resources, the requested size is not part of the key.
        final String cacheKey = rootFilePath + "";
        Logger.i(TAG, "getBitmap cache key:" + cacheKey, false);

        Bitmap bmp = null;
        if (isUseCache) {
            bmp = getInstance().getBitmapFromMemCache(cacheKey);
        }
        if (bmp != null) {
            return bmp;
        } else {
            Bitmap bitmap = getBitmapByFileSystem(rootFilePath, (int) reqWidth, (int) reqHeight);
            if (bitmap == null) {
                return bitmap;
            }
            getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
            return bitmap;
        }

    }

    /**
     * 从文件系统获取图片
     *
     * @param rootFilePath
     * @return
     */
    private Bitmap getBitmapByFileSystem(String rootFilePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(rootFilePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = null;
        Bitmap bitmap = null;
        // A missing file is printed and leaves the result null.
        try {
            is = new FileInputStream(new File(rootFilePath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (null != is) {

            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // Empty keys, null bitmaps and recycled bitmaps are ignored, and an existing entry is
        // never replaced, so the first bitmap stored under a key wins.
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }

        if (bitmap.isRecycled()) {
            return;
        }

        Bitmap mBitmap = getBitmapFromMemCache(key);

        if (mBitmap == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap mBitmap = mMemoryCache.get(key);
        // A recycled bitmap still in the cache is removed and reported as a miss, so callers never
        // get one back from here.
        if (mBitmap != null && mBitmap.isRecycled()) {
            removeBitmapFromMemoryCache(key);
            mBitmap = null;
        }
        return mBitmap;
    }

    public void removeBitmapFromMemoryCache(String key) {

        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            final Bitmap mBitmap = mMemoryCache.get(key);
            // The cached bitmap is recycled before removal, so any other holder of that bitmap can
            // no longer draw it.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMemoryCache.remove(key);
    }

    public void clearCache() {
        try {
            if (mMemoryCache != null) {
                if (mMemoryCache.size() > 0) {
                    // evictAll drops entries without recycling them, since entryRemoved is not
                    // overridden here; the GC request then leaves freeing them to the runtime.
                    mMemoryCache.evictAll();
                }

                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * 以JPEG格式保存bitmap到本地，保存后回收bitmap
     *
     * @param mBitmap
     * @param path
     */
    public static void saveBitmap(Bitmap mBitmap, String path) {
        saveBitmap(mBitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 按指定格式保存bitmap到本地，保存后回收bitmap
     *
     * @param mBitmap
     * @param path
     * @param format
     */
    public static void saveBitmap(Bitmap mBitmap, String path, Bitmap.CompressFormat format) {
        // Does nothing when the bitmap or path is missing; otherwise any existing file at the path
        // is deleted and recreated before writing at quality 100.
        if (mBitmap == null || StringUtil.isNull(path)) {
            Logger.i(TAG, " mBitmap == null || path is null !!", false);
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            mBitmap.compress(format, 100, stream);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // The bitmap is recycled whether or not the write succeeded, so callers must not use it
        // after this call.
        try {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}

package cn.com.obretec.smartedu.aiclass.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the camera's JPEG picture data into a bitmap no larger than needed for the screen.
 */
public class FrameBitmapDecoder {

    /**
     * Sub-samples by powers of two while both sides stay at least reqWidth x reqHeight (taken in
     * either orientation). Null when the data is not a picture.
     */
    public static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longReq = Math.max(reqWidth, reqHeight);
        int shortReq = Math.min(reqWidth, reqHeight);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= longReq && shortSide / (sample * 2) >= shortReq) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

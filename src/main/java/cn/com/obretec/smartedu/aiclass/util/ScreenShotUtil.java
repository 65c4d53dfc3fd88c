/*
 * Both capture methods go through the private capture. It mirrors the screen onto a virtual
 * display that feeds a one-image ImageReader, polls for a frame, copies that frame into a bitmap
 * and crops it. captureToBase64 then compresses the result to JPEG at quality 80 and captureToFile
 * at quality 90. The display, reader and projection callback that capture opens are all released
 * in its finally block, so nothing outlives a call. While it waits for a frame it sleeps on the
 * calling thread for up to about one second.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Screenshots: a view drawn into a bitmap, or the screen captured through a MediaProjection, cut to
 * the given rectangle (a width or height of 0 takes the whole screen).
 */
public class ScreenShotUtil {

    /**
     * Draws the view on a white bitmap of its size; null when it has no size yet.
     */
    public static Bitmap viewToBitmap(View view) {
        // A zero width or height means the view has not been laid out, and Bitmap.createBitmap
        // would throw on a zero size.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so that transparent parts of the view come out white rather than
        // transparent black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** The captured rectangle as a base64 JPEG, or null when nothing could be captured. */
    public static String captureToBase64(Context context, MediaProjection projection, int x, int y, int width, int height) {
        Bitmap bitmap = capture(context, projection, x, y, width, height);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // NO_WRAP keeps the whole base64 text on one line, with no line breaks inserted.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The captured rectangle saved as a JPEG under StoragePaths.IMAGE_PATH; its path, or null. */
    public static String captureToFile(Context context, MediaProjection projection, int x, int y, int width, int height) {
        Bitmap bitmap = capture(context, projection, x, y, width, height);
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp keeps successive shots from overwriting each other unless two
        // land in the same millisecond.
        File file = new File(StoragePaths.IMAGE_PATH, "screenshot_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap capture(Context context, MediaProjection projection, int x, int y, int width, int height) {
        if (projection == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        // maxImages is 1, so only the newest frame is held. The reader always takes the full
        // screen, and cropping happens afterwards.
        ImageReader reader = ImageReader.newInstance(screenW, screenH, PixelFormat.RGBA_8888, 1);
        // Android 14 captures only for a projection with a callback registered.
        MediaProjection.Callback callback = new MediaProjection.Callback() {
        };
        // With a null handler the callback runs on the calling thread's looper.
        projection.registerCallback(callback, null);
        // AUTO_MIRROR makes the virtual display show the main screen's content at the screen's
        // size and density.
        VirtualDisplay display = projection.createVirtualDisplay("screenshot", screenW, screenH, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        try {
            Image image = null;
            // The first frame arrives asynchronously after the display is created, so this polls
            // up to 20 times with 50 ms pauses, about one second in all.
            for (int i = 0; i < 20 && image == null; i++) {
                image = reader.acquireLatestImage();
                if (image == null) {
                    Thread.sleep(50);
                }
            }
            if (image == null) {
                return null;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows can be padded beyond width times 4 bytes, and dividing the row stride by the
            // pixel stride gives the padded width: a 1080-pixel screen with 4352-byte rows gives
            // 1088.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            Bitmap full = Bitmap.createBitmap(rowWidth, screenH, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer needs a bitmap whose layout matches the buffer, which is why
            // the padded width is used here.
            full.copyPixelsFromBuffer(buffer);
            // Closing hands the buffer back to the reader, and the pixels are already copied into
            // full.
            image.close();
            if (width <= 0 || height <= 0) {
                // Cutting to the screen width drops the padding columns on the right.
                return Bitmap.createBitmap(full, 0, 0, screenW, screenH);
            }
            // The size is clipped to the screen edge: x=1000 with width=200 on a 1080-wide screen
            // gives 80. An x or y that is negative or off the screen still makes createBitmap
            // throw, which the catch below turns into null.
            return Bitmap.createBitmap(full, x, y, Math.min(width, screenW - x), Math.min(height, screenH - y));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every return, the null ones included, so the display,
            // reader and callback are released whichever way capture ends.
            if (display != null) {
                display.release();
            }
            reader.close();
            projection.unregisterCallback(callback);
        }
    }
}

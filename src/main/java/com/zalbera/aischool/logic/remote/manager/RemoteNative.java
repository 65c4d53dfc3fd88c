/*
 * Loads a set of native libraries when the class is first used and exposes three native methods
 * for decoding frames into a Bitmap.
 */
package com.zalbera.aischool.logic.remote.manager;

import android.graphics.Bitmap;

import com.v.service.lib.base.log.Logger;

public class RemoteNative {

    private static final String TAG	= RemoteNative.class.getSimpleName();

    static {
        String[] PREBUILD_LIBRARIES = {
                "avutil-54",
                "swresample-1",
                "avcodec-56",
                "avresample-2",
                "avformat-56",
                "swscale-3",
                "twsmremoteshared",
        };

        // Libraries load in array order. A failure is only logged and the loop continues, so a
        // missing library shows up later as UnsatisfiedLinkError when a native method is called.
        for (final String libraryName : PREBUILD_LIBRARIES) {
            try {
                System.loadLibrary(libraryName);
                Logger.i(TAG, "System.loadLibrary " + libraryName + " success", true);
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.w(TAG, "System.loadLibrary " + libraryName + " exception....", true);
            }
        }
    }

    public native void Init(int frame_width, int frame_height);
    public native void Deinit();
    public native int DecodeFrame(Bitmap bitmap, byte[] data, int data_size);
}

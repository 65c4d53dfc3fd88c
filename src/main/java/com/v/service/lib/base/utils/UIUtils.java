/*
 * Measures the display once and scales design-time sizes from a reference resolution to the real
 * screen. The reference is 768x1280 unless config supplies both a standard width and a standard
 * height. A synchronized singleton, built from the first Context it receives, holds the measured
 * short and long sides. The View and ViewGroup overloads only fetch their context. The scaling
 * getters multiply a value by the ratio of measured side to reference side.
 */
package com.v.service.lib.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.config.BaseDefaultConfigUtil;

/**
 * 屏幕尺寸及按标准分辨率换算的工具类
 */
public class UIUtils {
    private static UIUtils uIUtils;
    private int[] screensize = new int[2];

    // 测量size宽高
    public float displayMetricsWidth;
    public float displayMetricsHeight;

    public static int STANDARD_WIDTH = 768;
    public static int STANDARD_HEIGHT = 1280;

    private UIUtils(Context context) {
        if (displayMetricsWidth == 0 || displayMetricsHeight == 0) {
            // 不论手机方向，较短边作为宽，较长边作为高
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int temp_width = displayMetrics.widthPixels;
            int temp_height = displayMetrics.heightPixels;
            if (temp_width < temp_height) {
                displayMetricsWidth = temp_width;
                displayMetricsHeight = temp_height;
            } else {
                displayMetricsWidth = temp_height;
                displayMetricsHeight = temp_width;
            }
            screensize[0] = (int) displayMetricsWidth;
            screensize[1] = (int) displayMetricsHeight;

            // The reference size is replaced only when both config values are present; if either
            // is missing, both stay at 768 and 1280. These fields are static and shared, so the
            // override applies to every later scaling call.
            if (BaseDefaultConfigUtil.getInstance().getValue(
                    BaseDefaultConfig.standardWidth) != null
                    && BaseDefaultConfigUtil.getInstance().getValue(
                    BaseDefaultConfig.standardHeight) != null) {
                STANDARD_WIDTH = Integer.valueOf(BaseDefaultConfigUtil
                        .getInstance().getValue(
                                BaseDefaultConfig.standardWidth));
                STANDARD_HEIGHT = Integer.valueOf(BaseDefaultConfigUtil
                        .getInstance().getValue(
                                BaseDefaultConfig.standardHeight));
            }

        }
    }

    /**
     * Later calls ignore their context argument and keep the screen measured on the first call.
     */
    public synchronized static UIUtils getInstance(Context context) {
        if (uIUtils == null) {
            uIUtils = new UIUtils(context);
        }
        return uIUtils;
    }

    public static UIUtils getInstance(View view) {
        return getInstance(view.getContext());
    }

    public static UIUtils getInstance(ViewGroup viewGroup) {
        return getInstance(viewGroup.getContext());
    }

    public int getHeight() {
        return (int) displayMetricsHeight;
    }

    /**
     * Returns the held array itself, with the short side at index 0 and the long side at index 1.
     */
    public int[] getScreenSize() {
        return screensize;
    }

    public int getWidth() {
        return (int) displayMetricsWidth;
    }

    public float getHeight(float value) {
        // Example: with a measured long side of 1920, a design value of 100 maps to 100 * 1920 /
        // 1280 = 150.
        return value * displayMetricsHeight / STANDARD_HEIGHT;
    }

    public float getWidth(float value) {
        return value * displayMetricsWidth / STANDARD_WIDTH;
    }

    public int getHeight(int value) {
        return Math.round(value * displayMetricsHeight / STANDARD_HEIGHT);
    }

    public int getWidth(int value) {
        // value * displayMetricsWidth is float arithmetic, so nothing truncates before Math.round.
        // With a 1080 short side, getWidth(100) is 140.625, which rounds to 141.
        return Math.round(value * displayMetricsWidth / STANDARD_WIDTH);
    }

}

package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels at the context's display density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The same conversion as dp2px. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** The same conversion as dp2px. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}

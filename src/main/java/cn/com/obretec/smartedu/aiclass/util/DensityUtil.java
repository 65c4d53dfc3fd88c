package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels at the context's display density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Process-wide static fields describing the screen projection, readable from anywhere; the numeric
 * fields hold zero until assigned.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.model;

import android.media.projection.MediaProjection;

public class ProjectionState {

    public static MediaProjection mediaProjection;
    public static int deviceWidth = 0, deviceHeight = 0;
    public static int bytesPerPixel = 0, densityDpi = 0;
}

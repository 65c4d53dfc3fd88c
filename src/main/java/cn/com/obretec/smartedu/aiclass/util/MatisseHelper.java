/*
 * Opens the Matisse media picker with one fixed look (Dracula theme, rectangular crop box, Glide
 * thumbnails, no numbered selection) built as a single SelectionCreator chain. openMatisseDefault
 * and openMatisseWithMaxCount go through openMatisseWithOptions, which, like
 * openMatisseWithRequestCode and openMatisseWithTypes, ends in openMatisseWithAllOptions and
 * passes -1 for the options it does not take. openMatisse and openMatisseCapture build their own
 * chains. All of them share the default MIME set, the one-item limit and a grid size read once
 * from resources, and each chain ends in forResult, so the picked items come back to the host
 * under the given request code.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.com.obretec.smartedu.aiclass.R;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.widget.CropImageView;

import java.util.HashSet;
import java.util.Set;

public class MatisseHelper {

    /**
     * Default MIME set used whenever a caller passes null types; it is built as an anonymous
     * HashSet subclass, and the same static instance goes to Matisse on every call, so changing it
     * affects later pickers.
     */
    private static final Set<MimeType> mimeTypes = new HashSet<MimeType>() {{
        add(MimeType.PNG);
        add(MimeType.JPEG);
        add(MimeType.BMP);
        add(MimeType.GIF);
    }};
    /**
     * Fallback for maxSelectable values of zero or below; for example,
     * openMatisseWithMaxCount(..., 0) ends up allowing one item.
     */
    private static int defaultMaxSelectable = 1;
    /**
     * Read from the image_item_size dimension when the class is first initialized, so the
     * application instance must already exist before any method here runs; the value then stays
     * fixed.
     */
    private static int defaultImageSize = VLibBaseApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.image_item_size);


    /**
     * 打开图片选择
     *
     * @param maxSelectable 最多可选数量
     */
    public static void openMatisse(Activity activity, int requestCode, boolean showCapture, boolean showGif, Set<MimeType> types, int maxSelectable, int orientation) {
        // Does nothing if there is no activity; unlike openMatisseWithAllOptions, this variant has
        // no fragment path.
        if (activity == null) return;
        Matisse matisse = Matisse.from(activity);
        Context ctx = activity.getApplicationContext();

        // True only when the default MIME set is used; here it turns the preview on, while
        // openMatisseWithAllOptions passes the same flag to showSingleMediaType.
        boolean defaultOrGif = types == null;
        SelectionCreator c = matisse.choose(types == null ? mimeTypes : types);
        // Unlike the other chains, this one passes showGif to isCrop, keeps original-image
        // selection off, always uses defaultImageSize for the grid and hides the toolbar on a
        // single tap; orientation goes to restrictOrientation unchanged.
        c.showPreview(defaultOrGif)
                .theme(R.style.Matisse_Dracula)
                .addFilter(new MatisseImageEngine(types == null ? mimeTypes : types))
                .capture(showCapture) //是否显示拍照按钮
                .captureStrategy(new CaptureStrategy(true, "cn.com.obretec.smartedu.aiclass.FileProvider"))
                .originalEnable(false)
                .isCrop(showGif)
                .cropOutPutX(DensityUtil.dip2px(ctx, 350))
                .cropOutPutY(DensityUtil.dip2px(ctx, 350))
                .cropStyle(CropImageView.Style.RECTANGLE)
                .cropFocusWidth(DensityUtil.dip2px(ctx, 280))
                .cropFocusHeight(DensityUtil.dip2px(ctx, 280))
                .isCropSaveRectangle(false)
                .countable(false)
                .maxSelectable(maxSelectable <= 0 ? defaultMaxSelectable : maxSelectable) //图片选择数量
                .gridExpectedSize(defaultImageSize)
                .restrictOrientation(orientation)
                .autoHideToolbarOnSingleTap(true)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);

    }

// --------------------打开选择图片的函数------------------

    /**
     * 默认样式
     *
     * @param activity
     */
    public static void openMatisseDefault(Activity activity,
                                          int requestCode,
                                          boolean showCapture,
                                          boolean showGif,
                                          boolean showSingle) {
        // Uses a fixed limit of one item and -1 for grid size, which openMatisseWithAllOptions
        // turns into defaultImageSize; orientation also ends up as -1.
        openMatisseWithOptions(activity, null, requestCode, showCapture, showGif, showSingle, null, 1, -1);
    }

    /**
     * 传递maxCount的Matisse
     *
     * @param activity
     * @param showCapture  是否显示拍照按钮
     * @param maxSelectable 最多可选数量
     */
    public static void openMatisseWithMaxCount(Activity activity,
                                               int requestCode,
                                               boolean showCapture,
                                               boolean showGif,
                                               boolean showSingle,
                                               int maxSelectable) {
        // Same as the default path, except that maxSelectable is forwarded; a value of 0 or below
        // still falls back to one.
        openMatisseWithOptions(activity, null, requestCode, showCapture, showGif, showSingle, null, maxSelectable, -1);
    }


    /**
     * @param activity
     * @param showCapture   是否显示拍照按钮
     * @param maxSelectable 最多可选数量
     */
    public static void openMatisseWithRequestCode(Activity activity,
                                                  int requestCode,
                                                  boolean showCapture,
                                                  boolean showGif,
                                                  boolean showSingle,
                                                  int maxSelectable,
                                                  int orientation) {
        // Skips openMatisseWithOptions so that the caller's orientation can be passed on; a grid
        // size of -1 selects defaultImageSize.
        openMatisseWithAllOptions(activity, null, requestCode, showCapture, showGif, showSingle, null, maxSelectable, -1, orientation);
    }

    public static void openMatisseWithTypes(Activity activity,
                                            int requestCode,
                                            boolean showCapture,
                                            boolean showGif,
                                            boolean showSingle,
                                            int maxSelectable,
                                            int orientation, Set<MimeType> types) {
        // Like openMatisseWithRequestCode but forwards types; a non-null set also turns
        // showSingleMediaType off, because that flag is true only for the default set.
        openMatisseWithAllOptions(activity, null, requestCode, showCapture, showGif, showSingle, types, maxSelectable, -1, orientation);
    }


    /**
     * @param activity
     * @param showCapture   是否显示拍照按钮
     * @param maxSelectable 最多可选数量
     */
    public static void openMatisseWithOptions(Activity activity, Fragment fragment,
                                              int requestCode,
                                              boolean showCapture,
                                              boolean showGif,
                                              boolean showSingle,
                                              Set<MimeType> types,
                                              int maxSelectable,
                                              int gridExpectedSize) {
        // Passes -1 for orientation, the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so
        // callers of this overload leave the picker's orientation unspecified.
        openMatisseWithAllOptions(activity, fragment, requestCode, showCapture, showGif, showSingle, types, maxSelectable, gridExpectedSize, -1);
    }


    /**
     * @param activity
     * @param requestCode
     * @param showCapture   是否显示拍照按钮
     * @param maxSelectable 最多可选数量
     * @param orientation
     */
    public static void openMatisseWithAllOptions(Activity activity,
                                                 Fragment fragment,
                                                 int requestCode,
                                                 boolean showCapture,
                                                 boolean showGif,
                                                 boolean showSingleConfirm,
                                                 Set<MimeType> types,
                                                 int maxSelectable,
                                                 int gridExpectedSize,
                                                 int orientation) {
        // At least one host is required; with neither, the call returns without opening anything.
        if (activity == null && fragment == null) {
            return;
        }
        Matisse matisse;
        Context ctx;
        // The activity wins when both hosts are given, so a fragment passed together with an
        // activity is ignored and the result is delivered to the activity.
        if (activity != null) {
            matisse = Matisse.from(activity);
            ctx = activity.getApplicationContext();
        } else {
            matisse = Matisse.from(fragment);
            // Assumes the fragment is attached; getActivity() returns null otherwise, and this
            // line then throws.
            ctx = fragment.getActivity().getApplicationContext();
        }
        boolean defaultOrGif = types == null;
        SelectionCreator c = matisse.choose(types == null ? mimeTypes : types);
        // Here showGif is forwarded to originalEnable and showSingleConfirm to isCrop; the crop
        // output of 350 and the crop frame of 280 are both run through DensityUtil.dip2px with the
        // application context.
        c.showSingleMediaType(defaultOrGif)
                .theme(R.style.Matisse_Dracula)
                .addFilter(new MatisseImageEngine(types == null ? mimeTypes : types))
                .capture(showCapture)
                .captureStrategy(new CaptureStrategy(true, "cn.com.obretec.smartedu.aiclass.FileProvider"))
                .originalEnable(showGif)
                .isCrop(showSingleConfirm)
                .cropOutPutX(DensityUtil.dip2px(ctx, 350))
                .cropOutPutY(DensityUtil.dip2px(ctx, 350))
                .cropStyle(CropImageView.Style.RECTANGLE)
                .cropFocusWidth(DensityUtil.dip2px(ctx, 280))
                .cropFocusHeight(DensityUtil.dip2px(ctx, 280))
                .isCropSaveRectangle(false)
                .countable(false)
                .maxSelectable(maxSelectable <= 0 ? defaultMaxSelectable : maxSelectable) //图片选择数量
                .gridExpectedSize(gridExpectedSize <= 0 ? defaultImageSize : gridExpectedSize)
                .restrictOrientation(orientation)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);

    }

    public static void openMatisseCapture(Activity activity,
                                          Fragment fragment,
                                          int requestCode,
                                          Set<MimeType> types,
                                          int maxSelectable,
                                          int gridExpectedSize,
                                          int orientation) {

        if (activity == null && fragment == null) {
            return;
        }
        // Same host choice as openMatisseWithAllOptions: the activity first, otherwise the
        // fragment, which must be attached.
        Matisse matisse;
        Context ctx;
        if (activity != null) {
            matisse = Matisse.from(activity);
            ctx = activity.getApplicationContext();
        } else {
            matisse = Matisse.from(fragment);
            ctx = fragment.getActivity().getApplicationContext();
        }

        SelectionCreator c = matisse.choose(types == null ? mimeTypes : types);
        // Fixed to a plain selection: the camera button, crop and original-image option are all
        // off and single media type is on, so only types, count, grid size and orientation come
        // from the caller.
        c.showSingleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .addFilter(new MatisseImageEngine(types == null ? mimeTypes : types))
                .capture(false) //是否显示拍照按钮
                .captureStrategy(new CaptureStrategy(true, "cn.com.obretec.smartedu.aiclass.FileProvider"))
                .originalEnable(false)
                .isCrop(false)
                .cropOutPutX(DensityUtil.dip2px(ctx, 350))
                .cropOutPutY(DensityUtil.dip2px(ctx, 350))
                .cropStyle(CropImageView.Style.RECTANGLE)
                .cropFocusWidth(DensityUtil.dip2px(ctx, 280))
                .cropFocusHeight(DensityUtil.dip2px(ctx, 280))
                .isCropSaveRectangle(false)
                .countable(false)
                .maxSelectable(maxSelectable <= 0 ? defaultMaxSelectable : maxSelectable) //图片选择数量
                .gridExpectedSize(gridExpectedSize <= 0 ? defaultImageSize : gridExpectedSize)
                .restrictOrientation(orientation)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);

    }
}

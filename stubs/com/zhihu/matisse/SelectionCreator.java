// Stand-in for Matisse's SelectionCreator (not served). The options that shape the platform
// picker (types, how many, orientation) are kept; the look and crop options of the fork are taken
// and have no effect. forResult starts ui.MatisseActivity.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;
import com.zhihu.matisse.widget.CropImageView;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    private int orientation = -1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean b) { return this; }
    public SelectionCreator showPreview(boolean b) { return this; }
    public SelectionCreator autoHideToolbarOnSingleTap(boolean b) { return this; }
    public SelectionCreator theme(int themeId) { return this; }
    public SelectionCreator addFilter(Filter filter) { return this; }
    public SelectionCreator capture(boolean b) { return this; }
    public SelectionCreator captureStrategy(CaptureStrategy s) { return this; }
    public SelectionCreator originalEnable(boolean b) { return this; }
    public SelectionCreator isCrop(boolean b) { return this; }
    public SelectionCreator cropOutPutX(int px) { return this; }
    public SelectionCreator cropOutPutY(int px) { return this; }
    public SelectionCreator cropStyle(CropImageView.Style style) { return this; }
    public SelectionCreator cropFocusWidth(int px) { return this; }
    public SelectionCreator cropFocusHeight(int px) { return this; }
    public SelectionCreator isCropSaveRectangle(boolean b) { return this; }
    public SelectionCreator countable(boolean b) { return this; }
    public SelectionCreator gridExpectedSize(int size) { return this; }
    public SelectionCreator thumbnailScale(float scale) { return this; }
    public SelectionCreator imageEngine(ImageEngine engine) { return this; }

    public void forResult(int requestCode) {
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            types.add(type.toString());
        }
        // Matisse itself returns without starting anything when the activity is gone. Here a
        // fragment that is not attached gives a null context, and building the intent throws.
        Intent intent = new Intent(matisse.activity, MatisseActivity.class);
        // Matisse keeps these options in its shared SelectionSpec. This stub carries them to the
        // picker as intent extras instead.
        intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.activity.startActivityForResult(intent, requestCode);
        }
    }
}

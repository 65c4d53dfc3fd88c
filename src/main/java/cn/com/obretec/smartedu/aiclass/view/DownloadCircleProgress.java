/*
 * Builds a compound frame view by inflating the download circle progress layout into itself and
 * hiding its status image at start. Every constructor funnels into initView, which does nothing
 * when the context is null.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.obretec.smartedu.aiclass.R;

public class DownloadCircleProgress extends FrameLayout {
    View contentView;
    ImageView statusImage;

    public DownloadCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DownloadCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadCircleProgress(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        if (context == null)
            return;
        // Inflating with this as root attaches the layout and returns this frame, so the status
        // image is found among the new children.
        contentView = FrameLayout.inflate(context, R.layout.layout_download_circle_progress, this);
        if (contentView == null)
            return;

        statusImage = contentView.findViewById(R.id.download_status_image);
        statusImage.setVisibility(GONE);

    }
}

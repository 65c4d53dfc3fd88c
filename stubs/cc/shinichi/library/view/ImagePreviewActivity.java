// Stand-in for BigImageViewPager's preview screen (not served): shows the image ImagePreview was
// given at its index, zoomable up to the max scale; a tap closes it when drag-close is on.
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import cc.shinichi.library.ImagePreview;

import java.util.List;

public class ImagePreviewActivity extends Activity {
    private ImageView imageView;
    private float scale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePreview preview = ImagePreview.getInstance();
        List<String> images = preview.getImageList();
        int index = Math.max(0, Math.min(preview.getIndex(), images.size() - 1));
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!images.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(index), options));
            imageView.setTag(images.get(index));
        }
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(1f, Math.min(preview.getMaxScale(), scale * d.getScaleFactor()));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP && preview.isEnableDragClose() && scale == 1f) {
                    finish();
                }
                return true;
            }
        });
        setContentView(imageView);
    }
}

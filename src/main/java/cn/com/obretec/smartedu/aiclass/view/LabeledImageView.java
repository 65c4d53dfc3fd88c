package cn.com.obretec.smartedu.aiclass.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Placeholder art for the image buttons: an ImageView that writes its content description, a short
 * word for what the button does, in white over its solid placeholder shape. The word comes and goes
 * with the view, and the state colours that setImageResource swaps in stay as they are. Words of a
 * toggle are separated by "/" and stand on lines of their own, e.g. "播放/暂停".
 */
@SuppressLint("AppCompatCustomView")
public class LabeledImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * At most 14sp, smaller where the lines would not fit in nine tenths of the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null) {
            return;
        }
        String[] lines = getContentDescription().toString().split("/");
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        float scale = Math.min(1f, Math.min(0.9f * getWidth() / widest,
                0.9f * getHeight() / (lines.length * paint.getFontSpacing())));
        paint.setTextSize(paint.getTextSize() * scale);
        float lineHeight = paint.getFontSpacing();
        float y = (getHeight() - lines.length * lineHeight) / 2 - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}

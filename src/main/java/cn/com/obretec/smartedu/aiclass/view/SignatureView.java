/*
 * Keeps all strokes in one Path: touch down starts a subpath, and each move and the lift add a
 * straight segment. onDraw strokes the whole path every time, so earlier strokes stay until clear
 * resets it.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.obretec.smartedu.aiclass.callback.ItemClickCallback;

/**
 * A board that draws the finger's path in black. The listener hears position 1 once something is
 * drawn and 0 after clear().
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ItemClickCallback listener;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Six pixels, not scaled by screen density.
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setFocusable(true);
    }

    public void setOnSomeViewClickListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    public void clear() {
        path.reset();
        invalidate();
        if (listener != null) {
            listener.onItemClick(this, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // Sent on every lift, so the listener hears 1 once per finished stroke.
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onItemClick(this, 1);
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and change nothing.
                return false;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }
}

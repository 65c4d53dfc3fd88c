/*
 * Plain ImageView subclass whose three constructors pass their arguments straight to ImageView;
 * the lint suppression allows extending the framework ImageView instead of the AppCompat one.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class BlurBGImageView extends ImageView {

	public BlurBGImageView(Context context, AttributeSet attrs, int paramInt) {
		super(context, attrs, paramInt);
	}

	public BlurBGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurBGImageView(Context context) {
		super(context);
	}

	public void setScaleFactor(int paramInt) {
	}
}

/*
 * Shows a popup of four doodle sizes (100, 150, 200 and 300) with the current size highlighted,
 * and reports the chosen one. The constructor stores the starting size and the listener. initView
 * then inflates the layout, wires each item to the shared clickListener and builds a focusable
 * PopupWindow. A tap stores the new size, calls OnSizeSelectedListener and dismisses the popup.
 */
package cn.com.obretec.smartedu.aiclass.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;

import com.v.service.lib.base.app.VLibBaseApplication;

public class SizePopup {
    private View rootView;
    private PopupWindow popupWindow;
    private TextView size100Text;
    private TextView size150Text;
    private TextView size200Text;
    private TextView size300Text;
    private OnSizeSelectedListener sizeSelectedListener;
    /**
     * The default 100 is always replaced by the constructor's size, which may be a value outside
     * the four options.
     */
    private int selectedSize = 100;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.tv_doodle_size_item_100 /* 2131296845 */:
                        SizePopup.this.selectedSize = 100;
                        break;
                    case R.id.tv_doodle_size_item_150 /* 2131296846 */:
                        SizePopup.this.selectedSize = 150;
                        break;
                    case R.id.tv_doodle_size_item_200 /* 2131296847 */:
                        SizePopup.this.selectedSize = 200;
                        break;
                    case R.id.tv_doodle_size_item_300 /* 2131296848 */:
                        SizePopup.this.selectedSize = 300;
                        break;
                }
                // An id outside the four cases keeps the previous size but still notifies and
                // dismisses. Any exception, including one thrown by the listener, is swallowed,
                // and the popup then stays open.
                if (SizePopup.this.sizeSelectedListener != null) {
                    SizePopup.this.sizeSelectedListener.onSizeSelected(SizePopup.this.selectedSize);
                }
                SizePopup.this.dismiss();
            } catch (Exception unused) {
            }
        }
    };

    public interface OnSizeSelectedListener {
        void onSizeSelected(int size);
    }

    public SizePopup(Context context, int size, OnSizeSelectedListener onSizeSelectedListener) {
        // Set before initView because the highlight switch reads it.
        this.selectedSize = size;
        this.sizeSelectedListener = onSizeSelectedListener;
        initView(context);
    }

    private void initView(Context context) {
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.popup_doodle_size, (ViewGroup) null);
        this.rootView = inflate;
        this.size100Text = (TextView) inflate.findViewById(R.id.tv_doodle_size_item_100);
        this.size100Text.setOnClickListener(this.clickListener);
        this.size150Text = (TextView) this.rootView.findViewById(R.id.tv_doodle_size_item_150);
        this.size150Text.setOnClickListener(this.clickListener);
        this.size200Text = (TextView) this.rootView.findViewById(R.id.tv_doodle_size_item_200);
        this.size200Text.setOnClickListener(this.clickListener);
        this.size300Text = (TextView) this.rootView.findViewById(R.id.tv_doodle_size_item_300);
        this.size300Text.setOnClickListener(this.clickListener);
        // Highlight the currently selected size
        switch (this.selectedSize) {
            case 100:
                this.size100Text.setBackgroundColor(Color.parseColor("#f3f9ff"));
                break;
            case 150:
                this.size150Text.setBackgroundColor(Color.parseColor("#f3f9ff"));
                break;
            case 200:
                this.size200Text.setBackgroundColor(Color.parseColor("#f3f9ff"));
                break;
            case 300:
                this.size300Text.setBackgroundColor(Color.parseColor("#f3f9ff"));
                break;
        }
        // -2 is WRAP_CONTENT in both dimensions. Because the window is focusable and
        // outside-touchable, a tap outside it closes the popup.
        this.popupWindow = new PopupWindow(this.rootView, -2, -2);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    public void showAsDropDown(View view) {
        // The offsets are -10 dp horizontally and -160 dp vertically from the usual drop-down spot
        // below the anchor, converted with the application context, so the popup opens shifted
        // left and upward.
        this.popupWindow.showAsDropDown(view, DensityUtil.dp2px(VLibBaseApplication.getInstance(), -10.0f), DensityUtil.dp2px(VLibBaseApplication.getInstance(), -160.0f));
    }
}

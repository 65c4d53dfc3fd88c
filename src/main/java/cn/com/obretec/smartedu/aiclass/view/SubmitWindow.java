/*
 * Shows a floating submit panel and, when needed, a full-screen confirmation dialog over other
 * apps, both owned by one lazily built instance. showPanel adds the panel and records whether
 * confirm mode is on. The panel's touch listener drags it and treats a touch that moved less than
 * 5 px as a tap. In confirm mode, a tap on the left half checks whether the file at filePath has
 * changed since the time stored in SharedPrefsCache, and if it has, swaps the panel for the
 * dialog. The right half, or any tap outside confirm mode, cancels. The dialog's buttons either
 * return to the panel or submit; the StringCallback receives filePath on submit and null on
 * cancel.
 */
package cn.com.obretec.smartedu.aiclass.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.StringCallback;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.Logger;

import java.io.File;

public class SubmitWindow {


    private final Context context;
    /**
     * Static, like the view fields below, but assigned only in the constructor, which getInstance
     * runs once.
     */
    private static WindowManager windowManager;
    private static SubmitWindow instance;
    private static TextView hintText;
    /**
     * True while panelLayout is attached. It stops showPanel from adding the panel twice and
     * hidePanel from removing an unattached view.
     */
    private static boolean mainShown;
    /**
     * True while the dialog is attached. It guards showConfirm and hideConfirm the same way.
     */
    private static boolean confirmShown;

    private static RelativeLayout panelLayout;
    private LayoutParams panelParams;

    private static RelativeLayout confirmLayout;
    private LayoutParams confirmParams;

    /**
     * Touch point inside the panel at ACTION_DOWN. A move places the window's top-left at the raw
     * finger position minus this point.
     */
    private float[] local = null;
    /**
     * Raw screen points at down and at up. The larger of their per-axis distances decides whether
     * the touch was a tap or a drag.
     */
    private float[] downRaw = null;
    private float[] lastRaw = null;
    private StringCallback callback;
    /**
     * Must be set before a confirm-mode tap on the left half, because checkModified builds a File
     * from it, and File rejects a null path.
     */
    private String filePath;
    private static TextView modeText;
    private static View divider;
    /**
     * Set by the last showPanel call. It decides how handleTap splits taps and is passed back when
     * the dialog's cancel reopens the panel.
     */
    private boolean confirmMode;

    private SubmitWindow() {
        local = new float[]{0, 0};
        downRaw = new float[]{0, 0};
        lastRaw = new float[]{0, 0};

        context = VLibBaseApplication.getInstance().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = TYPE_APPLICATION_OVERLAY;
        } else {
            type = TYPE_SYSTEM_ALERT;
        }

        panelLayout = (RelativeLayout) inflater.inflate(R.layout.layout_submit_panel, null, false);
        modeText = panelLayout.findViewById(R.id.mode);
        modeText.setTag(1);
        divider = panelLayout.findViewById(R.id.divider);

        hintText = panelLayout.findViewById(R.id.hint);
        hintText.setTag(1);

        // Must run after panelLayout is inflated, because setupDrag does nothing when panelLayout
        // is null.
        setupDrag();

        // Starts anchored top-right with x 0, flush against the right edge just below the status
        // bar. The first touch switches gravity to LEFT|TOP.
        panelParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                type, FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        panelParams.gravity = Gravity.TOP | Gravity.RIGHT;
        panelParams.y = getStatusBarHeight();

        // The dialog fills the screen and is centred; only showConfirm adds it.
        confirmLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_confirm_submit, null);
        confirmParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT,
                type, FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        confirmParams.gravity = Gravity.CENTER;
        confirmLayout.findViewById(R.id.action1).setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                // Cancel in the dialog returns to the panel in the same mode rather than ending
                // the submit.
                hideConfirm();
                showPanel(confirmMode);
            }
        });
        confirmLayout.findViewById(R.id.action2).setOnClickListener(new OnClickAvoidForceListener() {// 确定
            @Override
            public void onClickAvoidForce(View v) {
                // checkModified has already hidden the panel, so hidePanel inside confirmSubmit
                // finds mainShown false and does nothing. The callback then receives filePath.
                hideConfirm();
                confirmSubmit();
            }
        });
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SubmitWindow getInstance() {
        if (instance == null) {
            instance = new SubmitWindow();
        }
        return instance;
    }

    /**
     * Reads status_bar_height through reflection on the internal R$dimen class. Any exception
     * leaves the fallback of 50 px.
     */
    private int getStatusBarHeight() {

        int statusHeight = 50;

        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
        }
        return statusHeight;
    }

    /**
     * Hides the panel and reports null to the callback, meaning no file was submitted.
     */
    private void cancelSubmit() {
        try {
            hidePanel();
            if (callback != null) {
                callback.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the file's current last-modified time with the value stored under "modifyTime_"
     * plus the path. If no value is stored, or the time is unchanged, a toast appears and the
     * panel stays. Only a stored value that differs hides the panel and opens the dialog. Example:
     * a stored "1000" and a current "2000" open the dialog.
     */
    private void checkModified() {
        String lastModifyTime = String.valueOf(new File(filePath).lastModified());
        String oldModifyTime = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance())
                .getString("modifyTime_" + filePath);
        if (TextUtils.isEmpty(oldModifyTime) || lastModifyTime.equals(oldModifyTime)) {
            ToastUtils.showShort(R.string.txt_document_not_modified);
        } else {
            hidePanel();
            showConfirm();
        }
    }

    /**
     * event x is relative to the panel. Example: in confirm mode with a 400 px wide panel, x 250
     * is at or past 200 and cancels, while x 120 runs checkModified.
     */
    private void handleTap(View v, MotionEvent event) {
        float clickX = event.getX();
        float clickY = event.getY();
        int width = panelLayout.getWidth();
        Logger.i("SubmitWindowView", "view width--->" + width + "-->click x--->"
                + clickX + "--->clickY--->" + clickY);
        if (confirmMode) {
            if (clickX >= width / 2) {
                cancelSubmit();
            } else {
                checkModified();
            }
        } else {
            cancelSubmit();
        }
    }

    /**
     * 移动位置
     *
     * @param newX
     * @param newY
     */
    private void updatePosition(int newX, int newY) {
        // Applies the new position at full opacity. If the panel is attached, the layout is
        // updated; otherwise the panel is added and marked as shown.
        if (panelParams == null) {
            return;
        }
        panelParams.x = newX;
        panelParams.y = newY;
        panelParams.alpha = 1f;
        try {
            if (mainShown) {
                windowManager.updateViewLayout(panelLayout, panelParams);
            } else {
                windowManager.addView(panelLayout, panelParams);
                mainShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Installs the panel's only touch listener, which both drags and detects taps. It always
     * returns true, so the panel receives every event of a gesture.
     */
    private void setupDrag() {
        if (panelLayout != null) {
            panelLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Switching to LEFT|TOP on each touch makes x and y absolute screen
                        // offsets, matching the raw-minus-local positions computed on move.
                        panelParams.gravity = Gravity.LEFT | Gravity.TOP;
                        Logger.i("SubmitWindowView",
                                "OnTouchListener event.getAction() =  "
                                        + event.getAction(), false);
                        switch (event.getAction()) {
                            // Records where the finger landed inside the panel and where on
                            // screen, for the move offset and the tap test.
                            case MotionEvent.ACTION_DOWN:
                                panelParams.alpha = 1f;
                                local[0] = event.getX();
                                local[1] = event.getY();
                                downRaw[0] = event.getRawX();
                                downRaw[1] = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // Runs only while the panel is attached, so an up event after the
                                // panel is hidden does nothing.
                                if (mainShown) {
                                    panelParams.alpha = 0.8f;
                                    lastRaw[0] = event.getRawX();
                                    lastRaw[1] = event.getRawY();
                                    int xOffset = (int) Math.abs(downRaw[0]
                                            - lastRaw[0]);
                                    int yOffset = (int) Math.abs(downRaw[1]
                                            - lastRaw[1]);
                                    // Example: down at (100, 300) and up at (103, 302) give
                                    // offsets 3 and 2. The maximum, 3, is below 5, so the touch
                                    // counts as a tap. A move of 5 px or more on either axis
                                    // counts as a drag.
                                    int x = Math.max(xOffset, yOffset);
                                    if (x < 5) {
                                        handleTap(v, event);
                                    } else {
                                        try {
                                            if (windowManager != null
                                                    && panelLayout != null
                                                    && panelParams != null) {
                                                // After a drag, reapplies the params so the 0.8
                                                // alpha set above takes effect.
                                                windowManager.updateViewLayout(
                                                        panelLayout,
                                                        panelParams);
                                            }
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (mainShown) {
                                    // Example: raw (900, 400) with the finger 30 px and 20 px into
                                    // the panel puts the panel's top-left at (870, 380).
                                    int xx = (int) (event.getRawX() - local[0]);
                                    int yy = (int) (event.getRawY() - local[1]);
                                    updatePosition(xx, yy);
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Adds the dialog at most once; confirmShown blocks a second add.
     */
    private void showConfirm() {
        try {
            if (windowManager != null && !confirmShown) {
                windowManager.addView(confirmLayout, confirmParams);
                confirmShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the panel, then passes filePath to the callback as the submitted result.
     */
    private void confirmSubmit() {
        try {
            hidePanel();
            if (callback != null) {
                callback.onResult(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the dialog only if it is currently attached, then clears the flag.
     */
    public void hideConfirm() {
        try {
            if (windowManager != null && confirmShown) {
                windowManager.removeView(confirmLayout);
                confirmShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the panel only if it is currently attached, then clears the flag.
     */
    public void hidePanel() {
        try {
            if (windowManager != null && mainShown) {
                windowManager.removeView(panelLayout);
                mainShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    // 显示弹出层
    public void showPanel(boolean confirmMode) {
        try {
            // Ignored while the panel is already attached, so the mode cannot change until
            // hidePanel runs.
            if (windowManager != null && !mainShown) {
                this.confirmMode = confirmMode;
                // Confirm mode shows the mode label and the divider; otherwise both are removed
                // from the layout.
                if (confirmMode) {
                    modeText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    modeText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                // The panel is shown at 0.8 alpha. A drag brings it to full opacity and releasing
                // after a drag sets it back to 0.8.
                panelParams.alpha = 0.8f;
                windowManager.addView(panelLayout, panelParams);
                mainShown = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

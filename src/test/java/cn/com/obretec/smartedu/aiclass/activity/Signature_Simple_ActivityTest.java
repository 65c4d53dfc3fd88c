package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The page's openSignature: draw, confirm, and the JPEG comes back with the page's userInfo. */
@RunWith(RobolectricTestRunner.class)
public class Signature_Simple_ActivityTest {

    @Test
    public void drawnSignatureIsSavedAsJpeg() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Signature_Simple_Activity.class).putExtra("userInfo", "u1");
        Activity activity = Robolectric.buildActivity(Signature_Simple_Activity.class, intent).setup().get();
        View board = ((FrameLayout) activity.findViewById(R.id.signature_container)).getChildAt(0);
        assertTrue(!activity.findViewById(R.id.confirm_button).isEnabled());
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 80, 0));
        activity.findViewById(R.id.confirm_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("u1", data.getStringExtra("userInfo"));
        String path = data.getStringExtra("path");
        assertTrue(path.startsWith(new File(StoragePaths.IMAGE_PATH).getPath()) && path.endsWith(".jpg"));
        assertTrue(new File(path).length() > 0);
    }
}

/*
 * Drives the SubmitWindow singleton through its overlay. It checks the bar's height, and taps the
 * panel's right and left halves to test cancel, no submit when the file is unchanged, and a
 * confirmed submit. Whether the file changed is judged by comparing the stored modifyTime_
 * preference with the file's lastModified value.
 */
package cn.com.obretec.smartedu.aiclass.view;

import static cn.com.obretec.smartedu.aiclass.view.RecordTimerWindowTest.overlays;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubmitWindowTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Shows the panel in submit mode, lays it out and taps it at the given fraction of its width. */
    private static void tapPanel(float fraction) {
        // Measuring with UNSPECIFIED and laying out by hand gives the panel a real width, so x =
        // width × fraction lands on the intended half.
        SubmitWindow.getInstance().showPanel(true);
        View panel = overlays().get(overlays().size() - 1);
        panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        float x = panel.getWidth() * fraction;
        // A DOWN and UP at the same point 10 px down form one tap.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void thePanelIsABarNotAColumnOfTheScreensHeight() {
        SubmitWindow.getInstance().showPanel(false);
        shadowOf(getMainLooper()).idle();
        View panel = overlays().get(overlays().size() - 1);
        // 48 dp in pixels; at a density of 1.0 this is 48, with 0.5 px allowed for rounding.
        assertEquals(48 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, panel.getHeight(), 0.5);
        SubmitWindow.getInstance().hidePanel();
    }

    @Test
    public void cancelGivesNullAnUnchangedFileIsNotSubmittedAndAConfirmedChangeGivesThePath() throws Exception {
        File doc = tmp.newFile("doc.docx");
        // The preference key is "modifyTime_" followed by the file's path.
        String key = "modifyTime_" + doc.getPath();
        SharedPrefsCache prefs = SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication());
        List<String> results = new ArrayList<>();
        SubmitWindow window = SubmitWindow.getInstance();
        window.setFilePath(doc.getPath());
        window.setCallback(results::add);

        // A tap at three quarters of the width cancels, and the callback receives null.
        tapPanel(0.75f);
        assertEquals(Arrays.asList((String) null), results);

        window.hidePanel();
        // The stored time equals the file's lastModified value, so a left-side tap adds no result;
        // the list stays at one entry.
        prefs.putString(key, String.valueOf(doc.lastModified()));
        tapPanel(0.25f);
        assertEquals(1, results.size());

        window.hidePanel();
        // Storing a time 1000 ms older makes the file count as changed, so a left-side tap opens a
        // confirmation overlay.
        prefs.putString(key, String.valueOf(doc.lastModified() - 1000));
        tapPanel(0.25f);
        // action2 confirms the submit, and the callback receives the file's path.
        overlays().get(overlays().size() - 1).findViewById(R.id.action2).performClick();
        assertEquals(Arrays.asList(null, doc.getPath()), results);
    }
}

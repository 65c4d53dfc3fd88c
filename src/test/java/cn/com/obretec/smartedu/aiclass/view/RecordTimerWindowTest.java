package cn.com.obretec.smartedu.aiclass.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.LifecycleCallback;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shows the RecordTimerWindow singleton and advances virtual time past ten minutes to check that
 * the cap pauses recording once and that the toggle cannot resume it afterwards. overlays() and
 * click() are also used by SubmitWindowTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTimerWindowTest {

    /** The overlay windows the app added, newest last. */
    static List<View> overlays() {
        // Reads the views added through the window manager from its Robolectric shadow, in the
        // order they were added.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Clicks after the listener's 500 ms guard against repeated clicks has passed. */
    static void click(View root, int id) {
        // 600 ms is past the 500 ms guard, so the following click is not dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        root.findViewById(id).performClick();
    }

    @Test
    public void theTenMinuteCapPausesAndRefusesResume() {
        List<String> events = new ArrayList<>();
        // A singleton, so dismiss at the end keeps the next test from seeing this window.
        RecordTimerWindow window = RecordTimerWindow.getInstance();
        window.setListener(new LifecycleCallback() {
            public void onCancel() { events.add("cancel"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
        });
        window.show();
        // The newest overlay is the one show() just added.
        View root = overlays().get(overlays().size() - 1);
        // Ten minutes and two seconds of virtual time put the elapsed time past the ten-minute
        // cap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(2));
        // The overlay is not drawn here, so the chronometer's once-a-second tick is delivered by hand.
        Chronometer timer = root.findViewById(R.id.chronometer);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        // Reaching the cap reports exactly one pause and nothing else.
        assertEquals(Arrays.asList("pause"), events);
        // After the cap, the toggle's click adds no resume event.
        click(root, R.id.toggle);
        assertEquals(Arrays.asList("pause"), events);
        window.dismiss();
    }
}

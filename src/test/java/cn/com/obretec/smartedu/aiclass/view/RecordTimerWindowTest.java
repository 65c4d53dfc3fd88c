package cn.com.obretec.smartedu.aiclass.view;

import static android.os.Looper.getMainLooper;
import static cn.com.obretec.smartedu.aiclass.view.FloatMenuWindowTest.click;
import static cn.com.obretec.smartedu.aiclass.view.FloatMenuWindowTest.overlays;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class RecordTimerWindowTest {

    @Test
    public void buttonsDriveTheRecorderAndTheTenMinuteCapPausesAndRefusesResume() {
        List<String> events = new ArrayList<>();
        RecordTimerWindow window = RecordTimerWindow.getInstance();
        window.setListener(new LifecycleCallback() {
            public void onCancel() { events.add("cancel"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
        });
        window.show();
        View root = overlays().get(overlays().size() - 1);
        click(root, R.id.toggle);
        click(root, R.id.toggle);
        click(root, R.id.stop);
        click(root, R.id.close);
        assertEquals(Arrays.asList("pause", "resume", "stop", "cancel"), events);

        events.clear();
        window.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(2));
        // The overlay is not drawn here, so the chronometer's once-a-second tick is delivered by hand.
        Chronometer timer = root.findViewById(R.id.chronometer);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        assertEquals(Arrays.asList("pause"), events);
        click(root, R.id.toggle);
        assertEquals(Arrays.asList("pause"), events);
        window.dismiss();
    }
}

package cn.com.obretec.smartedu.aiclass.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.ControlCallback;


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

@RunWith(RobolectricTestRunner.class)
public class FloatMenuWindowTest {

    /** The overlay windows the app added, newest last. */
    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Clicks after the listener's 500 ms guard against repeated clicks has passed. */
    static void click(View root, int id) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        root.findViewById(id).performClick();
    }

    @Test
    public void eachMenuActionCollapsesTheMenuAndReachesTheControlCallback() {
        List<String> actions = new ArrayList<>();
        FloatMenuWindow menu = FloatMenuWindow.getInstance();
        menu.setCallback(new ControlCallback() {
            public void onCheck() { actions.add("screenshot"); }
            public void onSync() { actions.add("recorder"); }
            public void onReset() { actions.add("camera"); }
            public void refresh() { actions.add("reload"); }
        });
        menu.show();
        View root = overlays().get(overlays().size() - 1);
        for (int id : new int[]{R.id.btnCheck, R.id.btnSync, R.id.btnReset, R.id.btnRefresh}) {
            click(root, R.id.expandButton);
            assertEquals(View.VISIBLE, root.findViewById(R.id.expandedPanel).getVisibility());
            click(root, id);
            assertEquals(View.GONE, root.findViewById(R.id.expandedPanel).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.expandButton).getVisibility());
        }
        assertEquals(Arrays.asList("screenshot", "recorder", "camera", "reload"), actions);
        menu.dismiss();
    }
}

/*
 * Starts VideoPlayActivity with an intent that carries no extras, and checks that the activity
 * finishes itself.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's check (CameraBridgeTest opens it from the page with a downloaded video). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void closesWithoutAPath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // setup() runs create, start and resume, so the activity must call finish within those
        // callbacks.
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().isFinishing());
    }
}

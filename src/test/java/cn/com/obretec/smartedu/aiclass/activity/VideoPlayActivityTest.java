package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AiclassManager.openLocalFile opens this screen with the video's path. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void playsTheVideoFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("path", StoragePaths.DOWNLOAD_PATH + "lesson.mp4");
        Activity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        String uri = shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
        assertTrue(uri, uri.startsWith("content://cn.com.obretec.smartedu.aiclass.FileProvider/") && uri.endsWith("lesson.mp4"));
    }

    @Test
    public void closesWithoutAPath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().isFinishing());
    }
}

/*
 * Saves two download rows and builds DownloadControlView over them. After the arrow is clicked,
 * the detail panel shows a summary, the close button and one list row per valid download. A close
 * click made after the click guard's delay hides the whole view.
 */
package cn.com.obretec.smartedu.aiclass.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadDbTest;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating download list: rows from queryValidDownloads, summary, expand and close. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlViewTest {

    @Test
    public void listsValidDownloadsAndClosesWhenAllEnded() throws Exception {
        // One finished row and one failed row are saved before the view is created, so both count
        // as valid downloads.
        DownloadManager.getInstance().saveOrUpdate(DownloadDbTest.row("http://h/notes.pdf", "m1", DownloadStatus.finished));
        DownloadManager.getInstance().saveOrUpdate(DownloadDbTest.row("http://h/talk.mp4", "m2", DownloadStatus.failed));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadControlView view = new DownloadControlView(activity);
        activity.setContentView(view);

        // The arrow expands the detail panel; idle runs the work it posts.
        view.findViewById(R.id.download_arrow_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, view.findViewById(R.id.download_detail_layout).getVisibility());
        // The summary counts one success and one failure.
        assertEquals("下载：1个成功，1个失败", ((TextView) view.findViewById(R.id.download_summary_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.download_close_layout).getVisibility());
        RecyclerView list = view.findViewById(R.id.download_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the failed row, which matches the order in which the rows were saved.
        TextView failedRow = list.getChildAt(1).findViewById(R.id.download_progress_text);
        assertEquals("下载失败", failedRow.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks closer than 500 ms are dropped
        view.findViewById(R.id.download_close_layout).performClick();
        // After close the whole view is GONE, not just the detail panel.
        assertEquals(View.GONE, view.getVisibility());
    }
}

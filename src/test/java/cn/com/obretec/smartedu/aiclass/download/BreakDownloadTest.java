package cn.com.obretec.smartedu.aiclass.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.manager.db.DownloadDbTest;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Break-point downloads: a missing file is reported and its record marked failed. */
@RunWith(RobolectricTestRunner.class)
public class BreakDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private Integer errorCode;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aMissingFileIsReportedAsFailed() throws Exception {
        DownloadDbTest.resetDb();
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        DownloadManager.getInstance().downloadWithBreakpoint(server.url("/files/gone.pdf").toString(), tmp.newFolder("d").getPath(),
                "lesson.pdf", "md5-1", "1", new DownloadListener() {
                    public void onProgress(double p) { }
                    public void onError(int code, Exception e) { errorCode = code; }
                    public void onFinished(String url, String localPath) { }
                });
        for (int i = 0; i < 200 && errorCode == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(404), errorCode);
        assertEquals(DownloadStatus.failed.getValue(),
                (int) cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().queryByMd5("md5-1").getStatus());
    }
}

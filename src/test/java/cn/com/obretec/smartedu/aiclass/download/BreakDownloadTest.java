package cn.com.obretec.smartedu.aiclass.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.manager.db.DownloadDbTest;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Break-point downloads: a partial file is resumed with a Range request; a missing file is reported. */
@RunWith(RobolectricTestRunner.class)
public class BreakDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final byte[] body = new byte[3000];
    private final List<Double> progress = new ArrayList<>();
    private String finishedPath;
    private Integer errorCode;

    @Before
    public void setUp() throws Exception {
        DownloadDbTest.resetDb();
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/files/lesson.pdf")) return new MockResponse().setResponseCode(404);
                String range = request.getHeader("RANGE");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download(String path, File dir) throws Exception {
        DownloadManager.getInstance().downloadWithBreakpoint(server.url(path).toString(), dir.getPath(), "lesson.pdf", "md5-1", "1",
                new DownloadListener() {
                    public void onProgress(double p) { progress.add(p); }
                    public void onError(int code, Exception e) { errorCode = code; }
                    public void onFinished(String url, String localPath) { finishedPath = localPath; }
                });
        for (int i = 0; i < 200 && finishedPath == null && errorCode == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resumesAPartialFileAndRecordsIt() throws Exception {
        File dir = tmp.newFolder("2024", "5");
        Files.write(new File(dir, "lesson.pdf").toPath(), Arrays.copyOf(body, 1000));
        download("/files/lesson.pdf", dir);

        assertEquals(new File(dir, "lesson.pdf").getPath(), finishedPath);
        assertArrayEquals(body, Files.readAllBytes(new File(finishedPath).toPath()));
        server.takeRequest(); // the size request
        assertEquals("bytes=1000-", server.takeRequest().getHeader("RANGE"));
        assertEquals(1000 / 3000.0, progress.get(0), 1e-9);
        assertEquals(1.0, progress.get(progress.size() - 1), 1e-9);
        DownloadInfo row = cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().queryByMd5("md5-1");
        assertNotNull(row);
        assertEquals(DownloadStatus.finished.getValue(), (int) row.getStatus());
        assertEquals(3000L, (long) row.getCurrentLen());
        assertEquals(ValidStatus.valid.getValue(), (int) row.getValidStatus());
    }

    @Test
    public void aMissingFileIsReportedAsFailed() throws Exception {
        download("/files/gone.pdf", tmp.newFolder("d"));
        assertEquals(Integer.valueOf(404), errorCode);
        assertEquals(DownloadStatus.failed.getValue(),
                (int) cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().queryByMd5("md5-1").getStatus());
    }
}

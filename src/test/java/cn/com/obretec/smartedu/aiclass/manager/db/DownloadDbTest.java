/*
 * Exercises DownloadManager's greenDAO table on Robolectric's SQLite: rows saved through
 * saveOrUpdate are found again by id, md5 and URL, progress updates are written, and
 * checkInvalidDownloads marks leftover rows at start. row() builds the unsaved entries and is also
 * used by DownloadControlViewTest.
 */
package cn.com.obretec.smartedu.aiclass.manager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.download.ValidStatus;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download table (greenDAO on Robolectric's SQLite): rows found by md5 and URL, progress, leftovers at start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDbTest {

    public static DownloadInfo row(String url, String md5, DownloadStatus status) {
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setMd5(md5);
        info.setFileName(url.substring(url.lastIndexOf('/') + 1));
        info.setStatus(status.getValue());
        info.setTotalLen(2048L);
        info.setValidStatus(ValidStatus.valid.getValue());
        return info;
    }

    @Test
    public void rowsFoundUpdatedAndLeftoversFailedAtStart() {
        DownloadManager db = DownloadManager.getInstance();
        // saveOrUpdate returns the row id, which later queries are compared against.
        long done = db.saveOrUpdate(row("http://h/a.pdf", "md5a", DownloadStatus.finished));
        // This row has no md5, so it can only be found by URL.
        long running = db.saveOrUpdate(row("http://h/b.pdf", null, DownloadStatus.downloading));
        assertEquals(done, (long) db.queryByMd5("md5a").getId());
        assertEquals(running, (long) db.queryByUrl("http://h/b.pdf").getId());
        // saving the same md5 again updates that row
        assertEquals(done, db.saveOrUpdate(row("http://h/a2.pdf", "md5a", DownloadStatus.finished)));

        // Only the current length is checked afterwards (512); the meaning of the last argument is
        // not checked.
        db.updateStatusAndProgress(running, DownloadStatus.downloading.getValue(), 512, -1);
        assertEquals(512L, (long) db.queryById(running).getCurrentLen());
        // Both rows count as valid before the start-up check.
        assertEquals(2, db.queryValidDownloads().size());

        // After the check no row is valid: the finished row keeps its status, and the one still
        // downloading becomes failed.
        db.checkInvalidDownloads();
        assertTrue(db.queryValidDownloads().isEmpty());
        assertEquals(DownloadStatus.finished.getValue(), (int) db.queryById(done).getStatus());
        assertEquals(DownloadStatus.failed.getValue(), (int) db.queryById(running).getStatus());
    }
}

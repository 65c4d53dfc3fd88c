/*
 * Tests downloads, the app's local server, printing and the forced upgrade from a signed-in
 * MainActivity. start copies stubs/platform into a new temp folder, can overwrite clientupgrade.js
 * there, and points the platform.dir property at the copy before signing in. tearDown closes the
 * app, clears the property and stops the server. The Printing shadow takes the place of
 * PrintManager.print, keeping the job name and adapter so the test can make the adapter write to a
 * file. Results are checked in page scripts, in files on disk and in the intents collected in
 * app.outside.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.app2.JsInteractiveManager;
import cn.com.obretec.smartedu.aiclass.download.CancelableTask;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** From the app's start: downloads, the local server, printing and the upgrade, as the page drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, DownloadsBridgeTest.Printing.class})
public class DownloadsBridgeTest {
    private final AppStart app = new AppStart();
    // The per-test copy of the platform folder; tests also read their expected bytes from it.
    private Path platformDir;
    private String server;

    /** The platform stand-in from a copy of its folder, its config lines replaced by config (if given), then the sign-in. */
    private void start(String config) throws Exception {
        platformDir = Files.createTempDirectory("platform");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/platform"))) {
            // The cast turns the stream's iterator into an Iterable so it can be used in a
            // for-each loop.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = platformDir.resolve(Paths.get("stubs/platform").relativize(p).toString());
                // Files.walk lists a directory before its contents, so each folder exists before
                // its files are copied into it.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        if (config != null) {
            // The given text replaces clientupgrade.js in full, not line by line.
            Files.write(platformDir.resolve("clientupgrade.js"), config.getBytes("UTF-8"));
        }
        // The property names the copy; it is set before signIn and cleared in tearDown.
        System.setProperty("platform.dir", platformDir.toString());
        server = app.signIn();
        assertEquals("MainActivity", app.front().getClass().getSimpleName());
    }

    @After
    public void tearDown() {
        app.close();
        System.clearProperty("platform.dir");
        PlatformServer.stop();
    }

    @Test
    public void aPartialDownloadIsResumedFoundAgainByMd5AndUrlAndFailuresAndCancelsAreReported() throws Exception {
        start(null);
        byte[] zip = Files.readAllBytes(platformDir.resolve("files/html/feui.zip"));
        String url = server + "/files/html/feui.zip";
        File partial = new File(JsInteractiveManager.getInstance().getDateDirPath(), "lesson.zip");
        partial.getParentFile().mkdirs();
        // Only the first half of feui.zip is on disk. For a 1000-byte zip that is 500 bytes, so
        // the first progress reported is 0.5.
        Files.write(partial.toPath(), Arrays.copyOf(zip, zip.length / 2));

        // The arguments are URL, name and a tag; the callbacks carry the part before ### (m1) as
        // their last argument.
        app.step("js downloadFile " + url + ", lesson, m1###1");
        // The first progress is the half already on disk: only the rest was asked for (Range).
        assertEquals("xblDownloadCallable('2','','" + (zip.length / 2) / (double) zip.length + "','m1')",
                app.awaitScript("xblDownloadCallable('2'", 5000));
        String done = "xblDownloadCallable('0','" + partial.getPath() + "','" + url + "','m1')";
        assertEquals(done, app.awaitScript("xblDownloadCallable('0'", 5000));
        assertArrayEquals(zip, Files.readAllBytes(partial.toPath()));

        app.step("js downloadFile " + url + ", lesson, m1###1");
        // Asking again for the finished file gives only the done callback, without downloading
        // again.
        assertEquals(Arrays.asList(done), app.scripts());
        app.step("js openFile " + url + ", lesson, ");
        // openFile finds the same file by its URL: a done callback with an empty tag,
        // openFileBack('1'), and an ACTION_VIEW intent to open it.
        assertEquals(Arrays.asList(done.replace("'m1'", "''"), "javascript:openFileBack('1')"), app.scripts());
        assertEquals(Intent.ACTION_VIEW, app.outside.get(app.outside.size() - 1).getAction());

        app.step("js downloadFile " + server + "/files/gone.pdf, gone, m2###1");
        // A file the server does not have gives status '1' with the URL and the m2 tag.
        assertEquals("xblDownloadCallable('1','','" + server + "/files/gone.pdf','m2')", app.awaitScript("xblDownloadCallable('1'", 5000));

        String fetools = server + "/files/html/fetools.zip";
        app.js("downloadFile", fetools + ", tools, m3###1");
        // Cancelling right after the start reports status '1' for the m3 tag and leaves no
        // tools.zip behind.
        app.js("cancelDownloadFile", fetools + ", tools");
        assertEquals("xblDownloadCallable('1','','" + fetools + "','m3')", app.awaitScript("xblDownloadCallable('1'", 5000));
        assertFalse(new File(partial.getParent(), "tools.zip").exists());
        // a task cancelled as an AsyncTask leaves its URL free for the next download
        DownloadManager.getInstance().downloadWithoutBreakpoint(fetools, partial.getParent(), "first.zip", null).cancel(true);
        CancelableTask next = null;
        // Polls up to 50 times at 100 ms (5 s) until a new download of the same URL is accepted,
        // i.e. not null.
        for (int i = 0; i < 50 && next == null; i++) {
            app.settle(100);
            next = DownloadManager.getInstance().downloadWithoutBreakpoint(fetools, partial.getParent(), "second.zip", null);
        }
        assertNotNull(next);

        // a server that ignores the range sends the whole file, which takes the partial one's place
        try (MockWebServer whole = new MockWebServer()) {
            whole.setDispatcher(new Dispatcher() {
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request gets the whole zip, whatever Range it asked for.
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
            });
            File again = new File(partial.getParent(), "again.zip");
            Files.write(again.toPath(), Arrays.copyOf(zip, zip.length / 2));
            app.step("js downloadFile " + whole.url("/feui.zip") + ", again, m4###1");
            assertNotNull(app.awaitScript("xblDownloadCallable('0','" + again.getPath(), 5000));
            // The full body replaces the half-written again.zip instead of being appended to it.
            assertArrayEquals(zip, Files.readAllBytes(again.toPath()));
        }
    }

    @Test
    public void aCopyThatFailsKeepsTheOriginal() throws Exception {
        File origin = File.createTempFile("voice", ".wav");
        // A plain file named blocker in external storage takes the place of the target folder, so
        // the copy cannot be made.
        Files.write(new File(Environment.getExternalStorageDirectory(), "blocker").toPath(), new byte[1]);
        assertFalse(JsInteractiveManager.getInstance().changeFilePath(origin.getPath(), "blocker", "a.wav", true));
        assertTrue(origin.exists());
    }

    @Test
    public void theLocalServerServesTheDownloadedResourcesAndPrintingGetsTheFile() throws Exception {
        start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // MainActivity's checkLocalServerResource, 4 s after the start
        String ip = null;
        // Retries up to 20 times while there is no reply yet or the reply carries '-1'.
        for (int i = 0; i < 20 && (ip == null || ip.contains("'-1'")); i++) {
            app.step("js checkLocalServer");
            ip = app.awaitScript("padLocalServerIp", 1000);
        }
        // The reply must name port 2587, which is the port fetched below.
        assertTrue(ip, ip.endsWith(":2587')"));
        // started again while it runs (a second MainActivity's check): the address stays
        LocalServer.getInstance().start();
        app.step("js checkLocalServer");
        assertEquals(ip, app.awaitScript("padLocalServerIp", 1000));
        // The resource downloaded at start is served from the local server as a page containing
        // markup.
        try (InputStream in = new URL("http://127.0.0.1:2587/feui/index.html").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<"));
        }

        String url = server + "/files/pad/index.html";
        app.step("js print " + url + ", page.html, ");
        // Printing first downloads the page, which the done callback shows.
        assertNotNull(app.awaitScript("xblDownloadCallable('0'", 5000));
        assertEquals("page.html", Printing.name);
        File job = File.createTempFile("print", ".out");
        // Asking the kept adapter to write all pages into a temp file must give the platform's
        // file byte for byte.
        Printing.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(job, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() { });
        assertArrayEquals(Files.readAllBytes(platformDir.resolve("files/pad/index.html")), Files.readAllBytes(job.toPath()));
    }

    @Test
    public void aNewerVersionForcesTheUpgradeWhichInstallsTheDownloadedApk() throws Exception {
        // A higher version with force set to 1 in the copied config makes the upgrade mandatory.
        start(new String(Files.readAllBytes(Paths.get("stubs/platform/clientupgrade.js")), "UTF-8")
                .replace("AndroidVersion=1.0.0", "AndroidVersion=9.9.9").replace("PadUpgradeForce=0", "PadUpgradeForce=1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog overlayPermission = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // MainActivity's checkHDAiclassUpgrade
        // Polls up to 5 s until a dialog other than the one seen at 5 s is the latest.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == overlayPermission; i++) {
            app.settle(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The forced upgrade's dialog cannot be dismissed; button1 is its positive button.
        assertFalse(shadowOf(dialog).isCancelable());
        app.step("click button1");
        app.waitFor("UpgradeActivity", 3000);
        // Polls up to 5 s until the first intent leaving the app is recorded.
        for (int i = 0; i < 50 && app.outside.isEmpty(); i++) {
            app.settle(100);
        }
        Intent install = app.outside.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's FileProvider, with the
        // package-archive MIME type.
        assertEquals("cn.com.obretec.smartedu.aiclass.FileProvider", install.getData().getAuthority());
    }

    /** The print framework as the app reaches it: the job's name and its adapter are kept. */
    @Implements(PrintManager.class)
    public static class Printing {
        /**
         * Static fields, so the test can read what the last print call received.
         */
        static String name;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            name = printJobName;
            adapter = documentAdapter;
            // Returning null is enough, because the tests only use the arguments kept above.
            return null;
        }
    }
}

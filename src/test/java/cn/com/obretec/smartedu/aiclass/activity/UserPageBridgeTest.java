/*
 * Robolectric tests that sign student1 in through AppStart, open the user page from a page script,
 * and drive it with AppStart steps. Each test then checks what reached the page, the stored
 * preferences, the platform server or the log folder. openUserPage and waitFor are static helpers
 * that take the AppStart instance as a parameter. waitFor polls a condition while letting the app
 * run. The platform server is stopped after every test.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.v.service.lib.base.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** From the app's start: the page opens the user page (request 243) and gets its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, AppStart.PictureCamera.class})
public class UserPageBridgeTest {
    // JUnit builds a new test object for each test method, so each test drives its own AppStart.
    private final AppStart app = new AppStart();

    /** student1 signs in against the platform stand-in; the page calls goPadUserInfoPageWithToken. */
    public static HDPersonalInfoActivity openUserPage(AppStart app) throws Exception {
        // Sign-in must come first so that the user page has a token; the step text keeps the
        // literal {token} as it is passed to AppStart.step.
        app.signIn();
        app.step("js goPadUserInfoPageWithToken {token}, -1");
        // The cast fails the test with a ClassCastException if the script did not bring
        // HDPersonalInfoActivity to the front.
        return (HDPersonalInfoActivity) app.front();
    }

    // Checks the condition up to 100 times, letting the app run 100 ms between checks, so the app
    // gets about 10 s. The final assertTrue evaluates the condition once more, so a condition that
    // becomes true during the last wait still passes.
    public static void waitFor(AppStart app, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            app.settle(100);
        }
        assertTrue("timed out", done.call());
    }

    @After
    public void stop() {
        // An @After method also runs when the test fails, so the server is stopped whatever the
        // outcome.
        PlatformServer.stop();
    }

    @Test
    public void avatarIsUploadedSavedAndHandedToThePage() throws Exception {
        HDPersonalInfoActivity page = openUserPage(app);
        // The picture lives in the activity's cache directory, and its seven bytes are the length
        // that the media check compares at the end.
        File image = new File(page.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        app.step("click hdbasicinfo_panel_basic");
        app.step("pick " + image);
        // The upload has finished, as far as this test is concerned, once the page holds a local
        // avatar path.
        waitFor(app, () -> page.avatarLocalPath != null);
        String head = page.avatarLocalPath;
        // The return value is ignored; the assertion after the back click expects exactly one
        // script in the list.
        app.scripts();
        app.step("click hdbasicinfo_panel_back");

        assertEquals("MainActivity", app.front().getClass().getSimpleName());
        // The path is URL-encoded as UTF-8 inside the JavaScript call, so each "/" in the path
        // appears as "%2F".
        assertEquals("[javascript:updateUserHead('" + URLEncoder.encode(head, "utf-8") + "')]", app.scripts().toString());
        // The saved avatar is what the platform serves under fs/media.
        HttpURLConnection media = (HttpURLConnection) new URL(SharedPrefsCache.getInstance(page)
                .getString("hdAiclassPortalServer") + "fs/media" + head).openConnection();
        // The Content-Length the server reports must equal the seven bytes written into the
        // picture file.
        assertEquals(image.length(), media.getContentLengthLong());
    }

    @Test
    public void passwordIsChangedAndStored() throws Exception {
        HDPersonalInfoActivity page = openUserPage(app);
        app.step("click hdbasicinfo_tab_3");
        app.step("type hdbasicinfo_change_old_password Abc123456");
        app.step("type hdbasicinfo_change_new_password Abc@12345");
        app.step("type hdbasicinfo_change_password_comfirm Abc@12345");
        app.step("click hdbasicinfo_change_password_submit");
        // Success is judged only by the stored last-login password turning into the new one; the
        // old password typed first is the one student1 signs in with.
        waitFor(app, () -> "Abc@12345".equals(SharedPrefsCache.getInstance(page).getString("AiclassLastLoginPassWord")));
    }

    @Test
    public void recentLogsAreUploadedWithTheServersCode() throws Exception {
        openUserPage(app);
        // Today's date in yyyyMMdd form, which is the prefix of the log file names created below.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File logDir = new File(LogManager.getInstance().getLogDirPath());
        logDir.mkdirs();
        // Writes one log for today and one for a long-past date; each file's content is its own
        // name.
        for (String name : new String[]{today + "_app.log", "20000101_app.log"}) {
            Files.write(new File(logDir, name).toPath(), name.getBytes());
        }
        app.step("click hdbasicinfo_tab_3");
        app.step("click hdbasicinfo_account_logout");
        // Logging out opens the upload dialog; the status view is fetched now so that the wait
        // below can watch its text.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_log_status);
        app.step("type actv_student_detail_upload_log_malibu_id 888888");
        app.step("click btn_student_detail_upload_log_confirm");
        // Waits until the status text equals the exact message the dialog shows on success.
        waitFor(app, () -> "日志上传成功".equals(status.getText().toString()));
        // The logs of the last three dates only.
        File[] zips = new File(logDir.getParentFile(), "zip").listFiles((d, n) -> n.endsWith(".zip"));
        List<String> names = new ArrayList<>();
        // Opens the first zip file found in the "zip" folder beside the log folder.
        try (ZipFile zip = new ZipFile(zips[0])) {
            // Entry names are reduced to bare file names, so any folders inside the archive don't
            // matter.
            zip.stream().forEach(e -> names.add(new File(e.getName()).getName()));
        }
        // The message lists the zipped names when the check fails.
        assertTrue(names.toString(), names.contains(today + "_app.log") && !names.contains("20000101_app.log"));
    }
}

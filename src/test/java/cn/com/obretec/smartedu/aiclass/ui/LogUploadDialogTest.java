package cn.com.obretec.smartedu.aiclass.ui;

import static cn.com.obretec.smartedu.aiclass.activity.HDPersonalInfoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.activity.HDPersonalInfoActivity;
import cn.com.obretec.smartedu.aiclass.activity.HDPersonalInfoActivityTest;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.lzy.okgo.OkGo;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.LogManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The log upload the user page opens, against the platform stand-in (log code 888888). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadDialogTest {
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private File logDir;
    private LogUploadDialog dialog;

    @Before
    public void setUp() throws Exception {
        HDPersonalInfoActivity activity = HDPersonalInfoActivityTest.openScreen();
        logDir = new File(LogManager.getInstance().getLogDirPath());
        logDir.mkdirs();
        for (String name : new String[]{today + "_app.log", "20000101_app.log"}) {
            try (FileWriter out = new FileWriter(new File(logDir, name))) {
                out.write("log of " + name);
            }
        }
        activity.findViewById(R.id.hdbasicinfo_tab_3).performClick();
        activity.findViewById(R.id.hdbasicinfo_account_logout).performClick();
        dialog = (LogUploadDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() throws Exception {
        HDPersonalInfoActivityTest.closeAll();
    }

    private void confirm(String code) {
        ((TextView) dialog.findViewById(R.id.actv_student_detail_upload_log_malibu_id)).setText(code);
        dialog.findViewById(R.id.btn_student_detail_upload_log_confirm).performClick();
    }

    private String title() {
        return ((TextView) dialog.findViewById(R.id.tv_upload_log_status)).getText().toString();
    }

    /** ToastUtils shows its text in a view of its own. */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void recentLogsAreZippedAndUploaded() throws Exception {
        confirm("888888");
        waitFor(() -> "日志上传成功".equals(title()));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_student_detail_upload_log_loading_percent)).getText().toString());

        File[] zips = new File(logDir.getParentFile(), "zip").listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(new File(e.getName()).getName());
            }
        }
        assertTrue(names.toString(), names.contains(today + "_app.log") && !names.contains("20000101_app.log"));
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        confirm("123456");
        waitFor(() -> "授权码错误".equals(toast()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_student_detail_upload_log_malibu_type).getVisibility());
    }

    @Test
    public void failedUploadCanBeRetried() throws Exception {
        int port = new URL(SharedPrefsCache.getInstance(dialog.getContext()).getString("hdAiclassPortalServer")).getPort();
        confirm("888888");
        // The code is accepted (its answer waits for the main thread); the platform goes away before the upload.
        for (int i = 0; i < 500 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        PlatformServer.stop();
        waitFor(() -> "日志上传失败".equals(title()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_student_detail_upload_log_retry).getVisibility());

        PlatformServer.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks closer than 500 ms are dropped
        dialog.findViewById(R.id.btn_student_detail_upload_log_retry).performClick();
        waitFor(() -> "日志上传成功".equals(title()));
    }
}

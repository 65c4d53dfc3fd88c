package cn.com.obretec.smartedu.aiclass.ui;

import static cn.com.obretec.smartedu.aiclass.activity.UserPageBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.activity.UserPageBridgeTest;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.lzy.okgo.OkGo;

import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The log upload's error paths, from the user page as the page opens it (UserPageBridgeTest has the upload). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadDialogTest {
    private final AppStart app = new AppStart();
    private LogUploadDialog dialog;

    @Before
    public void setUp() throws Exception {
        UserPageBridgeTest.openUserPage(app);
        app.step("click hdbasicinfo_tab_3");
        app.step("click hdbasicinfo_account_logout");
        dialog = (LogUploadDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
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
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? null : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        confirm("123456");
        waitFor(app, () -> "授权码错误".equals(toast()));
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
        waitFor(app, () -> "日志上传失败".equals(title()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_student_detail_upload_log_retry).getVisibility());

        // Back on its port with the sessions it had: the retry's upload carries the same token.
        PlatformServer.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks closer than 500 ms are dropped
        dialog.findViewById(R.id.btn_student_detail_upload_log_retry).performClick();
        waitFor(app, () -> "日志上传成功".equals(title()));
    }
}

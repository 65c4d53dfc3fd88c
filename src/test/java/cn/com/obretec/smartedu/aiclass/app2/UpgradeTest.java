package cn.com.obretec.smartedu.aiclass.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.obretec.smartedu.aiclass.activity.UpgradeActivity;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.lzy.okgo.OkGo;
import com.v.service.lib.base.app.VLibBaseApplication;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The upgrade: clientupgrade.js against the installed 1.0.0, the dialog, the APK download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final MockWebServer server = new MockWebServer();
    private String config;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("update/clientupgrade.js")) return new MockResponse().setBody(config);
                if (request.getPath().endsWith("files/apk/aiclass.apk")) return new MockResponse().setBody("APK");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        OkGo.getInstance();
        OkGo.init(RuntimeEnvironment.getApplication());
        SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication()).putString("hdAiclassWebServer", server.url("/").toString());
        AiclassManager.getInstance().initWebDomainUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        for (Class<?> c : new Class<?>[]{VLibBaseApplication.class, SharedPrefsCache.class, AiclassManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void await(Activity activity, boolean dialog) throws InterruptedException {
        for (int i = 0; i < 300 && (dialog ? ShadowDialog.getLatestDialog() == null : shadowOf(activity).peekNextStartedActivity() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private AlertDialog check(String config) throws InterruptedException {
        this.config = config;
        ShadowDialog.reset();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AiclassManager.getInstance().checkHDAiclassUpgrade(activity);
        await(activity, true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionForcesTheUpgradeAndInstallsTheApk() throws Exception {
        AlertDialog dialog = check("AndroidVersion=1.0.1\r\nPadApkUrl=files/apk/aiclass.apk\r\n");
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(server.url("/files/apk/aiclass.apk").toString(), upgrade.getStringExtra("app_url"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        await(activity, false);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.com.obretec.smartedu.aiclass.FileProvider", install.getData().getAuthority());
    }

    @Test
    public void optionalWithZeroAndNoneWhenCurrent() throws Exception {
        assertTrue(shadowOf((Dialog) check("AndroidVersion=1.0.1\r\nPadApkUrl=a.apk\r\nPadUpgradeForce=0\r\n")).isCancelable());
        assertNull(check("AndroidVersion=1.0.0\r\nPadApkUrl=a.apk\r\n"));
    }
}

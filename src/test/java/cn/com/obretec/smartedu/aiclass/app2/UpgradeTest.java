/*
 * A MockWebServer serves the config field's text for clientupgrade.js and 404 for every other
 * request. check sets that text, clears any earlier dialog, builds a new activity and asks
 * AiclassManager to check for an upgrade. It then waits for a dialog and returns the latest one,
 * or null if none appeared. setUp runs the application's post-agreement setup and points the web
 * server setting at the mock before initWebDomainUrl.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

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

/** The upgrade's rules: clientupgrade.js against the installed 1.0.0; optional with "0", none when current. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by check before each upgrade check and read by the server's dispatcher.
     */
    private String config;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("update/clientupgrade.js")) return new MockResponse().setBody(config);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // As the app does once the privacy policy is agreed to.
        ((AiclassApplication) RuntimeEnvironment.getApplication()).initMainProcessAfterAgree();
        SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication()).putString("hdAiclassWebServer", server.url("/").toString());
        AiclassManager.getInstance().initWebDomainUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void awaitDialog() throws InterruptedException {
        // Up to 300 rounds of running the main looper and sleeping 10 ms, about 3 s, and it
        // returns quietly if no dialog appears.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private AlertDialog check(String config) throws InterruptedException {
        this.config = config;
        // Clearing the recorded dialogs keeps an earlier check's dialog from being taken as this
        // check's result.
        ShadowDialog.reset();
        // A new activity to host the dialog, fully set up so a dialog can be shown on it.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AiclassManager.getInstance().checkHDAiclassUpgrade(activity);
        awaitDialog();
        // Casting null is allowed, so "no dialog" comes back as null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalWithZeroAndNoneWhenCurrent() throws Exception {
        // 1.0.1 is newer than the installed 1.0.0 and PadUpgradeForce is 0, so the dialog must be
        // cancelable.
        assertTrue(shadowOf((Dialog) check("AndroidVersion=1.0.1\r\nPadApkUrl=a.apk\r\nPadUpgradeForce=0\r\n")).isCancelable());
        // The same version as the installed one must show no dialog within the wait.
        assertNull(check("AndroidVersion=1.0.0\r\nPadApkUrl=a.apk\r\n"));
    }
}

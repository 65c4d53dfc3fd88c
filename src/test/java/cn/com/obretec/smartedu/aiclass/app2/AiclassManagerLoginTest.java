/*
 * Checks that a failing gateway during AiclassManager.startLogin reaches the callback's onResult.
 * A MockWebServer answers clientupgrade.js with a config that names a gateway under its own /gw/
 * path, and answers every other request with 500. setUp starts the application's main-process
 * setup as after the privacy agreement and points the web server setting at the mock. The test
 * then pumps the main looper until onResult has filled result.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in chain of AiclassManager.startLogin when the gateway fails (StartScreensTest signs in). */
@RunWith(RobolectricTestRunner.class)
public class AiclassManagerLoginTest {
    /**
     * Its own URL is written into the config as the gateway, so every gateway request comes back
     * here and gets a 500.
     */
    private final MockWebServer server = new MockWebServer();
    private String result;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("update/clientupgrade.js")) {
                    // The config is key=value lines ended by CRLF: the gateway URL and IsNeedAuth
                    // set to 0.
                    return new MockResponse().setBody("PadGatewayUrl=" + server.url("/") + "gw/\r\nIsNeedAuth=0\r\n");
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // As the app does once the privacy policy is agreed to.
        ((AiclassApplication) RuntimeEnvironment.getApplication()).initMainProcessAfterAgree();
        // Pointed at the server the way the server-settings screen does it.
        SharedPrefsCache prefs = SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication());
        // Any stored portal address is removed before the web server address is set and
        // initWebDomainUrl runs.
        prefs.removeKeys("hdAiclassPortalServer");
        prefs.putString("hdAiclassWebServer", server.url("/").toString());
        AiclassManager.getInstance().initWebDomainUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void serverErrorReachesOnResult() throws Exception {
        AiclassManager.getInstance().startLogin("stu1", "Secret#2024", null, new UserLoginCallback() {
            @Override
            public void onResult(int statusCode, Integer code, String msg, Object object) {
                // Stores the status code, code and message joined by "/".
                result = statusCode + "/" + code + "/" + msg;
            }

            @Override
            public void onUserLogin(AiclassUserLoginInfo info) {
            }
        });
        // Up to 500 rounds of running the main looper and sleeping 10 ms, which is about 5 s,
        // until onResult has run.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The result must start with the app-id error code followed by a code of 0.
        assertTrue(result, result.startsWith(AiclassErrorCode.AICLASS_APPID_ERROR.getCode() + "/0/"));
    }
}

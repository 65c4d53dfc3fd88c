package cn.com.obretec.smartedu.aiclass.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;


import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in chain of AiclassManager.startLogin against a gateway on a local mock server. */
@RunWith(RobolectricTestRunner.class)
public class AiclassManagerLoginTest {
    private static final String APP_KEY = "0123456789abcdef";
    private static final String OK = "\"serverResult\":{\"resultCode\":\"200\"}";

    private final MockWebServer server = new MockWebServer();
    private boolean failGateway;
    private String result;
    private AiclassUserLoginInfo loggedIn;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String base = server.url("/").toString();
                if (path.endsWith("update/clientupgrade.js")) {
                    return new MockResponse().setBody("PadGatewayUrl=" + base + "gw/\r\nIsNeedAuth=0\r\n");
                }
                if (failGateway) {
                    return new MockResponse().setResponseCode(500);
                }
                if (path.endsWith("common/getAppIdAndKey")) {
                    return json("{" + OK + ",\"responseEntity\":{\"appId\":\"app1\",\"appKey\":\"" + APP_KEY + "\"}}");
                }
                if (path.endsWith("common/iosLogin")) {
                    try {
                        JSONObject req = new JSONObject(request.getBody().readUtf8());
                        Cipher cipher = Cipher.getInstance("AES");
                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.getBytes(), "AES"));
                        String pwd = new String(cipher.doFinal(Base64.getMimeDecoder().decode(req.getString("password"))), "utf-8");
                        if (!"stu1".equals(req.getString("loginName")) || !"Secret#2024".equals(pwd)) {
                            return json("{\"errorCode\":1002,\"errorMesage\":\"用户名或密码错误\"}");
                        }
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(400);
                    }
                    return json("{\"access_token\":\"tok-1\",\"refresh_token\":\"r-1\",\"expires_in\":3600,"
                            + "\"userLoginInfo\":{\"userId\":\"u1\",\"branchCode\":\"b1\",\"orgId\":\"o1\",\"roleIdList\":[\"1000000003\"]}}");
                }
                if (path.endsWith("accreditcode/getAccreditCode")) {
                    return json("{" + OK + ",\"responseEntity\":{\"accreditCode\":\"acc-1\"}}");
                }
                if (path.endsWith("common/getPadInfo")) {
                    return json("{" + OK + ",\"responseEntity\":{\"padUrl\":\"" + base + "pad/index.html\",\"showAiClass\":\"1\"}}");
                }
                if (path.endsWith("base/getStudentInfo")) {
                    return json("{" + OK + ",\"responseEntity\":{\"classId\":\"c1\",\"className\":\"1班\"}}");
                }
                if (path.endsWith("base/getClass")) {
                    return json("{" + OK + ",\"responseEntity\":{\"teachClassId\":\"t1\"}}");
                }
                if (path.endsWith("room/noState/connect")) {
                    return json("{" + OK + ",\"responseData\":\"ws://127.0.0.1:1/room\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // As the app does once the privacy policy is agreed to.
        ((AiclassApplication) RuntimeEnvironment.getApplication()).initMainProcessAfterAgree();
        // Pointed at the server the way the server-settings screen does it.
        SharedPrefsCache prefs = SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication());
        prefs.removeKeys("hdAiclassPortalServer");
        prefs.putString("hdAiclassWebServer", server.url("/").toString());
        AiclassManager.getInstance().initWebDomainUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private void login(String user, String password) throws InterruptedException {
        AiclassManager.getInstance().startLogin(user, password, null, new UserLoginCallback() {
            @Override
            public void onResult(int statusCode, Integer code, String msg, Object object) {
                result = statusCode + "/" + code + "/" + msg;
            }

            @Override
            public void onUserLogin(AiclassUserLoginInfo info) {
                loggedIn = info;
            }
        });
        for (int i = 0; i < 500 && result == null && loggedIn == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loginChainBuildsThePageUrl() throws Exception {
        login("stu1", "Secret#2024");

        assertNotNull("no login, result " + result, loggedIn);
        assertEquals("tok-1", loggedIn.getEcoUserToken().getAccess_token());
        assertEquals("acc-1", loggedIn.getEcoAccreditInfo().getAccreditCode());
        assertEquals("t1", loggedIn.getTeachClassId());
        assertEquals("ws://127.0.0.1:1/room", loggedIn.getRoomWsUrl());
        assertTrue(SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication())
                .getString("HDAiclassLoginInfo").contains("acc-1"));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Intent intent = AiclassManager.getInstance().createX5Intent(activity, loggedIn);
        String url = AiclassManager.getInstance().parseWebMainUrl(intent);
        assertEquals(server.url("/").toString() + "pad/index.html?userId=u1&locale=zh_CN&accredit_code=acc-1"
                + "&deviceType=2&token=tok-1&classId=c1&className=1%E7%8F%AD&showAiClass=1", url);
    }

    @Test
    public void wrongPasswordReachesOnResult() throws Exception {
        login("stu1", "wrong");

        assertEquals(AiclassErrorCode.ECO_TOEKN_ERROR.getCode() + "/1002/用户名或密码错误", result);
    }

    @Test
    public void serverErrorReachesOnResult() throws Exception {
        failGateway = true;
        login("stu1", "Secret#2024");

        assertTrue(result, result.startsWith(AiclassErrorCode.AICLASS_APPID_ERROR.getCode() + "/0/"));
    }
}

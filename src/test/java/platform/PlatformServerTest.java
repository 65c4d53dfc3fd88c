package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.com.obretec.smartedu.aiclass.util.AesEncryptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class PlatformServerTest {
    private static final String PREPARE = "openapi-aiclassprepare-1-11-release/common/";
    private String base;

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    @Test
    public void loginFailsWithTheServerMessageForAWrongPasswordAndSucceedsForADataFileUser() throws Exception {
        base = "http://127.0.0.1:" + PlatformServer.start(0) + "/";
        String appKey = post(PREPARE + "getAppIdAndKey", "").getAsJsonObject("responseEntity").get("appKey").getAsString();

        JsonObject wrong = post(PREPARE + "iosLogin", login(AesEncryptor.encrypt("wrong", appKey)));
        assertEquals("密码错误", wrong.get("errorMesage").getAsString());

        JsonObject ok = post(PREPARE + "iosLogin", login(AesEncryptor.encrypt("Abc123456", appKey)));
        assertNotNull(ok.get("access_token"));
        assertEquals("s1001", ok.getAsJsonObject("userLoginInfo").get("userId").getAsString());
    }

    private static String login(String password) {
        return "{\"loginName\":\"student1\",\"clientType\":\"2\",\"password\":\"" + password + "\"}";
    }

    private JsonObject post(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("content-type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}

/*
 * Checks that WsManager reconnects its room WebSocket and keeps only its newest socket open. The
 * test starts PlatformServer on a free port and signs student1 in over HTTP with an AES-encrypted
 * password to get a token. It then fetches the room's socket URL and has the WsManager singleton
 * connect. Open sockets are read from the server's private static roomSocket field by reflection.
 * Between polls the main looper clock moves 500 ms, so the app's reconnect delay passes quickly.
 * tearDown marks WsManager stopped before stopping the server.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.obretec.smartedu.aiclass.util.AesEncryptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WsManagerTest {
    /**
     * The path prefix of the prepare API, used for the key and login calls.
     */
    private static final String PREPARE = "openapi-aiclassprepare-1-11-release/common/";
    private final OkHttpClient http = new OkHttpClient();
    private String base;

    @After
    public void tearDown() {
        WsManager.getInstance().setStopped(true);
        PlatformServer.stop();
    }

    @Test
    public void reconnectsAfterTheServerClosesTheSocket() throws Exception {
        // Port 0 lets the server pick a free port; start returns the port it actually bound.
        base = "http://127.0.0.1:" + PlatformServer.start(0) + "/";
        // An empty body still makes this a POST. The appKey it returns is the AES key used to
        // encrypt the password below.
        String appKey = call(PREPARE + "getAppIdAndKey", "", null).getAsJsonObject("responseEntity").get("appKey").getAsString();
        String token = call(PREPARE + "iosLogin", "{\"loginName\":\"student1\",\"clientType\":\"2\",\"password\":\""
                + AesEncryptor.encrypt("Abc123456", appKey) + "\"}", null).get("access_token").getAsString();
        // The connect call returns the room's socket URL in responseData.
        String wsUrl = call("room/noState/connect", "{}", token).get("responseData").getAsString();

        WsManager.getInstance().connect(wsUrl + "?userId=s1001&role=student&token=" + token + "&classIds=tc101&terminal=2");
        WebSocket first = awaitConnection(null);

        // Closes from the server side with the normal-closure code 1000.
        first.close(1000, "bye");
        WebSocket second = awaitConnection(first);

        // connecting again closes the old socket, and its close leaves the new one open
        WsManager.getInstance().connect(wsUrl + "?userId=s1001&role=student&token=" + token + "&classIds=tc101&terminal=2");
        WebSocket third = awaitConnection(second);
        // Twenty rounds move the looper clock 10 s, twice the reconnect delay, so an unwanted
        // reconnect or a close of the new socket would show.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(third.isOpen());
        // No open socket other than the third may remain.
        assertNull(openConnection(third));
    }

    /** Waits for a student socket other than previous, letting the app's 5 s reconnect delay pass on the looper clock. */
    private WebSocket awaitConnection(WebSocket previous) throws Exception {
        // Up to 200 rounds of 25 ms sleep and 500 ms of looper time: about 5 s of real time and
        // 100 s on the looper clock.
        for (int i = 0; i < 200; i++) {
            WebSocket conn = openConnection(previous);
            if (conn != null) {
                return conn;
            }
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        throw new AssertionError("no room connection");
    }

    private static WebSocket openConnection(WebSocket previous) throws Exception {
        Field field = PlatformServer.class.getDeclaredField("roomSocket");
        field.setAccessible(true);
        for (WebSocket conn : ((WebSocketServer) field.get(null)).getConnections()) {
            // Compares by identity and returns the first open socket that is not the previous one.
            if (conn != previous && conn.isOpen()) {
                return conn;
            }
        }
        return null;
    }

    private JsonObject call(String path, String body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(base + path);
        // A non-null body makes the call a JSON POST, and a null body leaves it a GET.
        if (body != null) {
            request.post(RequestBody.create(MediaType.get("application/json"), body));
        }
        if (token != null) {
            request.header("Access-Token", token);
        }
        // The response body must be a JSON object; any other JSON makes getAsJsonObject throw.
        return JsonParser.parseString(http.newCall(request.build()).execute().body().string()).getAsJsonObject();
    }
}

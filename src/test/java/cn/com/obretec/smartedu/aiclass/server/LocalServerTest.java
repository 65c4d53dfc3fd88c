package cn.com.obretec.smartedu.aiclass.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.v.service.lib.base.utils.ZipUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local web-resource server: AndServer on port 2587, its website registered by ConfigRegister
 * (found through the assets marker), serving the unzipped feui package.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @Test
    public void servesTheUnzippedResources() throws Exception {
        // As checkLocalServerResDownFinish does with the platform's feui.zip
        assertTrue(ZipUtil.unzipFile("stubs/platform/files/html/feui.zip", StoragePaths.localServerDir));
        LocalServer server = LocalServer.getInstance();
        server.start();
        try {
            for (int i = 0; i < 200 && server.getServerUrl() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(server.getServerUrl(), server.getServerUrl().endsWith(":2587"));
            Request request = new Request.Builder().url("http://127.0.0.1:2587/feui/index.html").build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(200, response.code());
                byte[] expected = Files.readAllBytes(new File(StoragePaths.localServerDir, "feui/index.html").toPath());
                assertEquals(new String(expected, StandardCharsets.UTF_8), response.body().string());
            }
        } finally {
            server.stop();
        }
    }
}

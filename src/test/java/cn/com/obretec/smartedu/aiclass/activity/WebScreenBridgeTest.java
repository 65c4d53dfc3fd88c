/*
 * Robolectric tests in native graphics mode for the classroom web screens. Each test signs in in
 * @Before, then sends "js ..." steps to the page bridge. Afterwards it checks which activity is in
 * front, the URLs loaded, the scripts sent back to the page, and the intents sent to other apps.
 * MirroredScreen shadows MediaProjection so that a screen capture paints a chosen View onto the
 * capture surface. Its static screen field must be set before a capture is requested. The platform
 * server is stopped after every test.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The classroom page's screens and the jobs it drives through the bridge creativeJSCallbackForOther. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageScripts.class, WebScreenBridgeTest.MirroredScreen.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebScreenBridgeTest {

    /** The display system's part: a capture's virtual display shows what the screen shows. */
    @Implements(MediaProjection.class)
    public static class MirroredScreen {
        /**
         * Shared by all captures; it is set just before the screenshot step, and a capture while
         * it is null fails with a NullPointerException in draw.
         */
        static View screen;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Locking with a null rectangle gives the whole surface; painting it white first gives
            // areas the view leaves transparent a fixed color.
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            surface.unlockCanvasAndPost(canvas);
            // The frame has already been posted to the surface, and no VirtualDisplay object is
            // handed back.
            return null;
        }
    }

    private final AppStart host = new AppStart();
    // The server address returned by signIn; the page URLs in the steps are built from it.
    private String server;

    @Before
    public void setUp() throws Exception {
        server = host.signIn();
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private static WebView page(BaseWebViewActivity screen) {
        // The activity's web view wrapper returns a plain View, which is cast so that the
        // Robolectric WebView shadow and the settings can be reached.
        return (WebView) screen.webView.getView();
    }

    @Test
    public void aNewWebScreenOpensWithItsToolsAndTextZoom() throws Exception {
        // The arguments after the URL are given as comma-separated values, the way the page passes
        // them.
        host.step("js openUrl " + server + "/files/pad/index.html, 作业, n, 1");
        // Waits up to 2000 ms for the new screen to reach the front.
        BaseWebViewActivity screen = (BaseWebViewActivity) host.waitFor("InteractiveWebViewActivity", 2000);
        assertEquals(server + "/files/pad/index.html", shadowOf(page(screen)).getLastLoadedUrl());

        // The zoom button becomes visible only after the left tool layout is opened.
        host.step("click left_tool_open_layout");
        assertTrue(screen.findViewById(R.id.leftZoomButton).isShown());
        host.step("click leftZoomButton");
        // The size choices appear in a popup, which is the latest PopupWindow the application's
        // shadow has recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_doodle_size_item_150).performClick();
        // WebSettings text zoom is a percentage, so the 150 item sets 150.
        assertEquals(150, page(screen).getSettings().getTextZoom());

        host.step("click leftCloseButton");
        // Closing the new screen brings the main screen back to the front.
        assertEquals("MainActivity", host.front().getClass().getSimpleName());
    }

    @Test
    public void aLoadErrorOnTheLoginPageOpensTheNetworkErrorScreen() throws Exception {
        // After sign-in the front activity is MainActivity, which is also a BaseWebViewActivity.
        WebView view = page((BaseWebViewActivity) host.front());
        view.loadUrl(server + "/ai-class-login.html#/login");
        // a missing icon of the page leaves it in front
        shadowOf(view).getWebViewClient().onReceivedError(view, request(server + "/favicon.ico", false), refused());
        // Gives the app a second to switch screens if it were going to, so a delayed switch would
        // fail the next assertion.
        host.step("wait 1000");
        assertEquals("MainActivity", host.front().getClass().getSimpleName());
        // The same error on the main frame of the login URL is the case that opens the
        // network-error screen.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(server + "/ai-class-login.html#/login", true), refused());
        assertEquals("HDNetErrorActivity", host.waitFor("HDNetErrorActivity", 2000).getClass().getSimpleName());
    }

    // A minimal request that varies only in its URL and main-frame flag; it has no headers and is
    // never a redirect.
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError refused() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndReLoginReloadsThePage() throws Exception {
        SharedPrefsCache prefs = SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication());
        // Kept so the test can compare it with the URL loaded after reLogin.
        String firstPage = shadowOf(page((BaseWebViewActivity) host.front())).getLastLoadedUrl();
        host.step("js reLogin");
        // Three seconds for the sign-in to run again and the page to reload.
        host.settle(3000);
        String reloaded = shadowOf(page((BaseWebViewActivity) host.front())).getLastLoadedUrl();
        // The reloaded URL must carry the user id and must differ from the first URL.
        assertTrue(reloaded.contains("userId=s1001") && !reloaded.equals(firstPage));

        host.step("js padLoginOut");
        assertEquals("HDAiclassLoginActivity", host.waitFor("HDAiclassLoginActivity", 2000).getClass().getSimpleName());
        // A plain logout keeps the saved password; the clearing logout checked at the end empties
        // it.
        assertEquals("Abc123456", prefs.getString("AiclassLastLoginPassWord"));
        // Signs in again from the login screen so the clearing logout can be tried from the main
        // screen.
        host.step("click sign_in_button");
        host.waitFor("MainActivity", 10000);
        host.step("js padLoginOutClearPwd");
        host.waitFor("HDAiclassLoginActivity", 2000);
        assertEquals("", prefs.getString("AiclassLastLoginPassWord"));
    }

    @Test
    public void devicePartsAndOtherAppsAnswerThePage() throws Exception {
        host.step("js getDeviceIp");
        host.step("js getDeviceMac");
        List<String> scripts = host.scripts();
        // Under Robolectric the device's network interfaces are this machine's own (java.net).
        String ip = scripts.get(0).replaceAll("javascript:padDeviceIp\\('(.*)'\\)", "$1");
        // The IP must have four dotted groups and belong to a non-loopback interface of this
        // machine.
        assertTrue(scripts.toString(), ip.matches("\\d+(\\.\\d+){3}")
                && !NetworkInterface.getByInetAddress(InetAddress.getByName(ip)).isLoopback());
        String mac = scripts.get(1).replaceAll("javascript:padDeviceMac\\('(.*)'\\)", "$1");
        assertTrue(scripts.toString(), mac.matches("[0-9a-f]{2}(:[0-9a-f]{2}){5}"));
        // Reads the MAC as a 48-bit number, writes it big-endian into 8 bytes and keeps bytes 2 to
        // 7. For example, "00:11:22:33:44:55" becomes 0x001122334455, which is written as 00 00 00
        // 11 22 33 44 55, and the kept bytes are 00 11 22 33 44 55.
        byte[] hardware = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(mac.replace(":", ""), 16)).array(), 2, 8);
        boolean own = false;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Some interfaces have no hardware address; Arrays.equals with null gives false, so
            // those interfaces never match.
            own |= Arrays.equals(hardware, ni.getHardwareAddress());
        }
        assertTrue(mac, own);

        host.step("js openNativeApp https://www.edu-portal.example/app");
        // host.outside records the intents sent to other apps; the last one must carry the URL the
        // page asked for.
        assertEquals("https://www.edu-portal.example/app", host.outside.get(host.outside.size() - 1).getDataString());
        host.step("js openNativeAppWithPackageName com.example.edcationcloud");
        // Opening by package name targets that package's MainActivity component.
        assertEquals("com.example.edcationcloud/.MainActivity",
                host.outside.get(host.outside.size() - 1).getComponent().flattenToShortString());

        // The page's screenshot: the user grants the screen capture, the picture comes back as base64.
        MirroredScreen.screen = host.front().getWindow().getDecorView();
        // The four numbers are passed to the screenShot bridge call exactly as the page would send
        // them.
        host.step("js screenShot 0, 0, 100, 100");
        // The result must come back through xblScreenShotFinish as a base64 text with the expected
        // prefix, followed by the literal '2'.
        assertTrue(host.scripts().get(0).matches("javascript:xblScreenShotFinish\\('/9j/[^']+','2'\\)"));

        // A downloaded document to edit in WPS, which this device doesn't have: the download and the
        // storage permission went through, the copy to edit is made and WPS is looked for.
        host.step("js openOfficeWithEdit " + server + "/files/pad/index.html, lesson.docx");
        // Two seconds for the download and the file copy to finish.
        host.settle(2000);
        // The page must get exactly this openOfficeEditBack call among the scripts sent so far.
        assertTrue(host.scripts().contains("javascript:openOfficeEditBack('0','-1')"));
        View toast = ShadowToast.getLatestToast().getView(); // ToastUtils shows its text in a view of its own
        // Reads the toast text from the message TextView when the toast has its own view, or else
        // from the plain toast text.
        assertEquals(host.front().getString(R.string.str_wps_no_install_net),
                toast == null ? ShadowToast.getTextOfLatestToast() : ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
    }
}

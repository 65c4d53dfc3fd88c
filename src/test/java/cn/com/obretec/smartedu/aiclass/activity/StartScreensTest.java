/*
 * Covers the app from launch, with a fresh PlatformServer on a free port for each test. It checks
 * sign-in and the URL the main page loads, a later launch signing the saved user in, the
 * network-error screen and its retry, the consent links and disagree, and the login and
 * server-setting checks. AppStart drives screens with named steps and waits for activities by
 * class name. tearDown stops the server after each test.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The app's start: launcher, privacy consent, server settings, login and the network-error screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageScripts.class)
public class StartScreensTest {

    private final AppStart host = new AppStart();
    private String server;

    @Before
    public void setUp() throws Exception {
        // start(0) binds a free port, and its number goes into the base URL used by every sign-in.
        server = "http://127.0.0.1:" + PlatformServer.start(0);
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    @Test
    public void firstStartSignsInToThePageAndTheNextStartSignsInAgain() throws Exception {
        host.signIn(server, "student1", "Abc123456");
        assertEquals("MainActivity", host.front().getClass().getSimpleName());
        String page = shadowOf((WebView) ((MainActivity) host.front()).webView.getView()).getLastLoadedUrl();
        // The accredit_code and token values differ on each sign-in, so both are masked to *
        // before the URL is compared.
        assertEquals(server + "/files/pad/index.html?userId=s1001&locale=zh_CN&accredit_code=*&deviceType=2&token=*&classId=c101"
                + "&className=%E4%B8%80%E5%B9%B4%E7%BA%A7%281%29%E7%8F%AD&showAiClass=1&showAiTest=1&showAppCenter=1",
                page.replaceAll("(accredit_code|token)=\\w+", "$1=*"));

        // Started again, the launcher signs the saved user in by itself.
        host.boot();
        // waitFor allows up to ten seconds for the automatic sign-in to reach MainActivity.
        assertEquals("MainActivity", host.waitFor("MainActivity", 10000).getClass().getSimpleName());
    }

    @Test
    public void offlineStartShowsTheNetworkErrorScreenAndRetrySignsIn() throws Exception {
        host.signIn(server, "student1", "Abc123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the launch take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.boot();
        assertEquals("HDNetErrorActivity", host.waitFor("HDNetErrorActivity", 3000).getClass().getSimpleName());

        shadowOf(cm).setActiveNetworkInfo(online);
        host.step("click retryView");
        // Retry, with the network back, signs the saved account in.
        assertEquals("MainActivity", host.waitFor("MainActivity", 10000).getClass().getSimpleName());
    }

    @Test
    public void privacyLinksOpenTheirPagesAndDisagreeingCloses() throws Exception {
        host.boot();
        Activity privacy = host.front();
        TextView content = privacy.findViewById(R.id.agreement_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Exactly two clickable spans are in the consent text. The second opens its page in a
        // screen that receives it as the URL extra.
        assertEquals(2, links.length);
        links[1].onClick(content);
        host.settle(100);
        assertEquals("https://www.edu-portal.example/faq/serviceAgreement_aikt.html",
                host.front().getIntent().getStringExtra("URL"));
        host.step("click toolbar_close");
        // Closing that page returns to the same consent activity instance.
        assertTrue(host.front() == privacy);
        host.step("click disagree_button");
        // Disagreeing destroys the consent screen.
        assertTrue(privacy.isDestroyed());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        host.boot();
        host.step("click agree_button");
        host.step("click sign_in_button");
        // With both fields empty, the login error goes on the user name. Once a name is typed, the
        // required-field error moves to the password field.
        assertEquals(host.front().getString(R.string.error_field_login), ((EditText) host.front().findViewById(R.id.userName)).getError().toString());
        host.step("type userName student1");
        host.step("click sign_in_button");
        assertEquals(host.front().getString(R.string.error_field_required), ((EditText) host.front().findViewById(R.id.password)).getError().toString());

        host.step("click tv_service_setting");
        host.step("type url " + server);
        host.step("click connect");
        // The server-settings screen takes this test's server URL, and connecting returns to the
        // login screen.
        host.waitFor("HDAiclassLoginActivity", 5000);
        host.step("type userName student1");
        host.step("type password wrong-password");
        host.step("click sign_in_button");
        // The login reply arrives later, so this polls up to 50 × 100 ms for the expected failure
        // prefix. String.valueOf turns a missing toast into "null" instead of throwing.
        for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"); i++) {
            host.settle(100);
        }
        assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerShowsItsError() throws Exception {
        host.boot();
        host.step("click agree_button");
        host.step("click tv_service_setting");
        // The server is stopped before the URL is typed, so connecting finds nothing listening on
        // that port.
        PlatformServer.stop();
        host.step("type url " + server);
        host.step("click connect");
        TextView status = host.front().findViewById(R.id.status);
        // Waits up to 5 s of settled time for the status text to be filled.
        for (int i = 0; i < 50 && status.getText().length() == 0; i++) {
            host.settle(100);
        }
        assertEquals(host.front().getString(R.string.connect_service_failed), status.getText().toString());
    }
}

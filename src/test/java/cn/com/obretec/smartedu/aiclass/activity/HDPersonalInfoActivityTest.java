/*
 * Opens the user page through UserPageBridgeTest.openUserPage, then clicks its views directly and
 * idles the main looper after each click. Tests cover a failed avatar upload with the server
 * stopped, the client-side password checks, the server's reply to a wrong old password, and the
 * about tab's agreement pages and version label. changePassword switches to the third tab, fills
 * the three fields and submits, so repeated calls reuse one activity and its error labels keep
 * their text between calls.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import static cn.com.obretec.smartedu.aiclass.activity.UserPageBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.AppStart;
import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The user page's checks and error paths, opened as the page opens it (UserPageBridgeTest has its jobs). */
@RunWith(RobolectricTestRunner.class)
public class HDPersonalInfoActivityTest {
    private final AppStart app = new AppStart();
    private HDPersonalInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = UserPageBridgeTest.openUserPage(app);
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so the views are updated
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarUploadFailureIsShown() throws Exception {
        // The server is stopped before the pick, so the upload cannot reach it and the failure
        // path runs.
        PlatformServer.stop();
        File image = new File(activity.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        app.step("click hdbasicinfo_panel_basic");
        app.step("pick " + image);
        // Polls until the upload-failed string is the latest toast.
        waitFor(app, () -> activity.getString(R.string.file_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload leaves avatarLocalPath unset.
        assertNull(activity.avatarLocalPath);
    }

    private void changePassword(String old, String password, String confirm) {
        click(R.id.hdbasicinfo_tab_3);
        ((TextView) activity.findViewById(R.id.hdbasicinfo_change_old_password)).setText(old);
        ((TextView) activity.findViewById(R.id.hdbasicinfo_change_new_password)).setText(password);
        ((TextView) activity.findViewById(R.id.hdbasicinfo_change_password_comfirm)).setText(confirm);
        click(R.id.hdbasicinfo_change_password_submit);
    }

    @Test
    public void passwordChecksShowTheirMessages() throws Exception {
        // An empty old password puts its error under the old-password field.
        changePassword("", "Abc@12345", "Abc@12345");
        assertEquals(activity.getString(R.string.RegisterOldPassWordError), text(R.id.hdbasicinfo_change_old_password_failed));
        // A four-character new password fails the limit check, and its message goes under the
        // new-password field.
        changePassword("Abc123456", "Ab@1", "Ab@1");
        assertEquals(activity.getString(R.string.RegisterPassWordLimit), text(R.id.hdbasicinfo_change_password_failed));
        // Passwords that differ only in the last character fail the confirm check, shown under the
        // confirm field.
        changePassword("Abc123456", "Abc@12345", "Abc@12346");
        assertEquals(activity.getString(R.string.RegisterPassWordMatch), text(R.id.hdbasicinfo_change_password_comfirm_failed));
        // Lowercase letters and digits only, with no upper case or symbol, are refused under the
        // new-password field.
        changePassword("Abc123456", "abc123456", "abc123456");
        assertEquals(activity.getString(R.string.RegisterPassWordMatchPassWord), text(R.id.hdbasicinfo_change_password_failed));

        // The server's code for a wrong old password puts the error under that field.
        ((TextView) activity.findViewById(R.id.hdbasicinfo_change_old_password_failed)).setText("");
        // The old-password label was cleared just above, so when it shows the error again, that
        // text came from the server's reply to this submission.
        changePassword("Wrong@1234", "Abc@12345", "Abc@12345");
        waitFor(app, () -> activity.getString(R.string.RegisterOldPassWordError).equals(text(R.id.hdbasicinfo_change_old_password_failed)));
        // After the server refuses the change, the new password is not saved as the last login
        // password.
        assertNotEquals("Abc@12345", SharedPrefsCache.getInstance(activity).getString("AiclassLastLoginPassWord"));
    }

    @Test
    public void agreementsOpenInThePageAndTheVersionIsShown() {
        // The agreement links sit on the third tab.
        click(R.id.hdbasicinfo_tab_3);
        WebView web = activity.findViewById(R.id.hdbasicinfo_panel_about_web);
        click(R.id.hdbasicinfo_terms_of_service);
        assertEquals(View.VISIBLE, web.getVisibility());
        // This WebView wraps a platform WebView. getView returns that inner view, so Robolectric's
        // shadow can report the last URL it loaded.
        assertEquals("https://www.school-portal.example/faq/serviceAgreement_aikt.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        click(R.id.hdbasicinfo_privacy_of_service);
        assertEquals("https://www.school-portal.example/leaflets/Privacypolicy.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        // Switching to the second tab hides the agreement view. The version label is read
        // afterwards with its prefix.
        click(R.id.hdbasicinfo_tab_2);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("版本号：1.0.0_1", text(R.id.hdbasicinfo_currentl_version));
    }
}

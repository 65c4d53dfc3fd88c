package cn.com.obretec.smartedu.aiclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.app2.JsInteractiveManager;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.smtt.sdk.WebView;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The user page as the classroom page opens it, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HDPersonalInfoActivityTest {
    private HDPersonalInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = openScreen();
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    /** Starts the stand-in, points the app at it, signs student1 in and opens the page with its token. */
    public static HDPersonalInfoActivity openScreen() throws Exception {
        String url = "http://127.0.0.1:" + PlatformServer.start(0) + "/";
        // As AiclassApplication.initOkHttp does.
        OkGo.getInstance();
        OkGo.init(RuntimeEnvironment.getApplication());
        OkGo.getInstance().setRetryCount(1);
        OkGo.getInstance().setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        // As the server-settings screen does.
        SharedPrefsCache prefs = SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("hdAiclassWebServer", url);
        prefs.putString("hdAiclassPortalServer", url);
        AiclassManager.getInstance().initWebDomainUrl();
        AiclassManager.getInstance().initPortalDomainUrl();
        final AiclassUserLoginInfo[] user = new AiclassUserLoginInfo[1];
        AiclassManager.getInstance().startLogin("student1", "Abc123456", null, new UserLoginCallback() {
            @Override
            public void onResult(int statusCode, Integer code, String msg, Object object) {
                throw new AssertionError("login failed: " + msg);
            }

            @Override
            public void onUserLogin(AiclassUserLoginInfo info) {
                user[0] = info;
            }
        });
        waitFor(() -> user[0] != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The page's openUserInfoPage, from the classroom screen.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JsInteractiveManager.getInstance().openPersonalInfo(page, user[0].getEcoUserToken().getAccess_token(), "-1", 243);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(HDPersonalInfoActivity.class, intent).setup().get();
    }

    public static void closeAll() throws Exception {
        PlatformServer.stop();
        // Singletons outlive the test's application: drop them for the next one.
        for (Class<?> c : new Class<?>[]{VLibBaseApplication.class, SharedPrefsCache.class, AiclassManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the avatar and hands the picker's result back with one image. */
    private File pickImage() throws Exception {
        click(R.id.hdbasicinfo_panel_basic);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = new File(activity.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        return image;
    }

    @Test
    public void pickedAvatarIsUploadedSavedAndHandedBack() throws Exception {
        File image = pickImage();
        waitFor(() -> activity.avatarLocalPath != null);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        String head = URLDecoder.decode(shadowOf(activity).getResultIntent().getStringExtra("retH5HeadUrl"), "utf-8");
        // The saved avatar is what the platform serves under fs/media.
        HttpURLConnection media = (HttpURLConnection) new URL(SharedPrefsCache.getInstance(activity)
                .getString("hdAiclassPortalServer") + "fs/media" + head).openConnection();
        assertEquals(200, media.getResponseCode());
        assertEquals(image.length(), media.getContentLengthLong());
    }

    @Test
    public void avatarUploadFailureIsShown() throws Exception {
        PlatformServer.stop();
        pickImage();
        waitFor(() -> activity.getString(R.string.file_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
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
    public void passwordIsChangedAndStored() throws Exception {
        changePassword("Abc123456", "Abc@12345", "Abc@12345");
        waitFor(() -> "Abc@12345".equals(SharedPrefsCache.getInstance(activity).getString("AiclassLastLoginPassWord")));
        assertEquals(activity.getString(R.string.RegisterPassWordChangeSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.hdbasicinfo_change_old_password));
    }

    @Test
    public void passwordChecksShowTheirMessages() throws Exception {
        changePassword("", "Abc@12345", "Abc@12345");
        assertEquals(activity.getString(R.string.RegisterOldPassWordError), text(R.id.hdbasicinfo_change_old_password_failed));
        changePassword("Abc123456", "Ab@1", "Ab@1");
        assertEquals(activity.getString(R.string.RegisterPassWordLimit), text(R.id.hdbasicinfo_change_password_failed));
        changePassword("Abc123456", "Abc@12345", "Abc@12346");
        assertEquals(activity.getString(R.string.RegisterPassWordMatch), text(R.id.hdbasicinfo_change_password_comfirm_failed));
        changePassword("Abc123456", "abc123456", "abc123456");
        assertEquals(activity.getString(R.string.RegisterPassWordMatchPassWord), text(R.id.hdbasicinfo_change_password_failed));

        changePassword("Wrong@1234", "Abc@12345", "Abc@12345");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("Abc@12345", SharedPrefsCache.getInstance(activity).getString("AiclassLastLoginPassWord"));
    }

    @Test
    public void agreementsOpenInThePageAndTheVersionIsShown() {
        click(R.id.hdbasicinfo_tab_3);
        WebView web = activity.findViewById(R.id.hdbasicinfo_panel_about_web);
        click(R.id.hdbasicinfo_terms_of_service);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.school-portal.example/faq/serviceAgreement_aikt.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        click(R.id.hdbasicinfo_privacy_of_service);
        assertEquals("https://www.school-portal.example/leaflets/Privacypolicy.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        click(R.id.hdbasicinfo_tab_2);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("版本号：1.0.0_1", text(R.id.hdbasicinfo_currentl_version));
    }
}

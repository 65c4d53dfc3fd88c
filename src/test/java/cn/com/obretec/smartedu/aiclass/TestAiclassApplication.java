package cn.com.obretec.smartedu.aiclass;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The app's own Application for the tests (robolectric.properties). Android builds the Application
 * once a process; Robolectric builds one a test in one process, so the singletons that keep the
 * last test's Application, prefs or connections are dropped before the app starts again. The
 * external storage stays at one path, as on a device (StoragePaths keeps it for the process), and
 * is emptied for each test.
 */
public class TestAiclassApplication extends AiclassApplication {

    private static final String[] SINGLETONS = {
            "com.v.service.lib.base.app.VLibBaseApplication",
            "com.v.service.lib.base.log.LogManager",
            "com.v.service.lib.base.log.LogRunnableTask",
            "com.v.service.lib.base.utils.SharedPrefsManager",
            "cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache",
            "cn.com.obretec.smartedu.aiclass.util.BitmapFileManager",
            "cn.com.obretec.smartedu.aiclass.app2.AiclassManager",
            "cn.com.obretec.smartedu.aiclass.app2.JsInteractiveManager",
            "cn.com.obretec.smartedu.aiclass.app2.ThirdPartyMdmManager",
            "cn.com.obretec.smartedu.aiclass.app2.WsManager",
            "cn.com.obretec.smartedu.aiclass.app2.VoiceRecorderManager",
            "cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager",
            "cn.com.obretec.smartedu.aiclass.download.DownloadManager",
            "cn.com.obretec.smartedu.aiclass.server.LocalServer",
            "cn.com.obretec.smartedu.aiclass.livecall.AgoraLiveManager",
            "cn.com.obretec.smartedu.aiclass.view.yunxing.YXLiveManager",
            "cn.com.obretec.smartedu.aiclass.view.yunxing.receivers.PhoneEventManager",
            "cn.com.obretec.smartedu.aiclass.view.SubmitWindow",
            "cn.com.obretec.smartedu.aiclass.view.RecordTimerWindow",
            "cn.com.obretec.smartedu.aiclass.view.FloatMenuWindow",
            "cn.com.obretec.smartedu.aiclass.manager.project.ProjectManager",
            "cn.com.obretec.smartedu.aiclass.manager.project.ProjectionService",
            "cn.com.obretec.smartedu.aiclass.manager.project.ScreenProjector",
            "com.hz.hzlib.AppSdk",
            "com.hz.hzlib.remote.RemoteClient",
            "com.hz.hzlib.remote.RemoteClient#serviceMessenger",
            "com.hz.hzlib.remote.PrefsStore#prefs",
            // the screen-capture grant the screens keep for the process
            "cn.com.obretec.smartedu.aiclass.activity.InteractiveWebViewActivity#mediaProjectionManager",
            "cn.com.obretec.smartedu.aiclass.activity.InteractiveWebViewActivity#mediaProjection",
            "cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState#mediaProjection",
    };

    private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "aiclass-test-sdcard");

    @Override
    public void onCreate() {
        delete(SDCARD);
        SDCARD.mkdirs();
        try {
            Field external = ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
            external.setAccessible(true);
            external.set(null, SDCARD.toPath());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                // "Class": its static instance of itself; "Class#field": that static field.
                Class<?> c = Class.forName(name.split("#")[0]);
                for (Field f : c.getDeclaredFields()) {
                    boolean named = name.endsWith("#" + f.getName());
                    if ((named || !name.contains("#") && f.getType() == c)
                            && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        if (f.get(null) instanceof LocalServer) {
                            // Its port is the device's: the last test's server gives it back.
                            ((LocalServer) f.get(null)).stop();
                        }
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // FileProvider keeps the storage roots (external-path is a folder per test) of the first test.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

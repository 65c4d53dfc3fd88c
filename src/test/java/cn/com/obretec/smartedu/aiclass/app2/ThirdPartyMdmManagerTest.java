package cn.com.obretec.smartedu.aiclass.app2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.example.edcationcloud.ccs.remote.RemoteConnectServerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyMdmManagerTest {
    static final String HOST = "com.example.edcationcloud";

    /** The device-management host as AppSdk expects it: a system app with a launcher entry, its service bindable. */
    public static void installHost(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = HOST;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HOST;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = HOST;
        launcher.activityInfo.name = HOST + ".MainActivity";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        Intent bind = new Intent().setComponent(new ComponentName(HOST, RemoteConnectServerService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(RemoteConnectServerService.class).onBind(bind));
    }

    @Test
    public void initAndLockReachTheHostServiceAndTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        installHost(app);
        ThirdPartyMdmManager.getInstance().initHzLib(app);
        shadowOf(getMainLooper()).idle();
        // The host's device id came back through ReplyHandler (4010 -> 3027) and was stored.
        assertNotNull(app.getSharedPreferences("HZ_SharedPreferences", 0).getString("extra.device.id.result", null));

        ThirdPartyMdmManager.getInstance().controlSysNavTools(app, true);
        shadowOf(getMainLooper()).idle();
        assertTrue(RemoteConnectServerService.backButtonHidden);
        assertTrue(RemoteConnectServerService.homeButtonHidden);

        ThirdPartyMdmManager.getInstance().controlSysNavTools(app, false);
        shadowOf(getMainLooper()).idle();
        assertFalse(RemoteConnectServerService.backButtonHidden);
        assertFalse(RemoteConnectServerService.homeButtonHidden);

        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher3".equals(intent.getPackage())) {
                actions.add(intent.getAction());
            }
        }
        assertEquals(Arrays.asList("com.linspirer.edu.disableback", "com.linspirer.edu.disablehome", "com.linspirer.edu.disablerecent",
                "com.linspirer.edu.enableback", "com.linspirer.edu.enablehome", "com.linspirer.edu.enablerecent"), actions);
    }
}

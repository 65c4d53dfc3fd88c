/*
 * Initializes the app at process start in two stages. onCreate installs the custom init callback
 * before the base class runs, then, only in the main process, runs initSdks: base init, log flags,
 * X5 kernel setup and the UMConfigure pre-init. The second stage, the public
 * initMainProcessAfterAgree, sets up the OkGo client with device headers, the full UMConfigure
 * init, the MDM library and the download manager. onCreate runs it only when the saved
 * "privacyPolicy" value is "1".
 */
package cn.com.obretec.smartedu.aiclass.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import cn.com.obretec.smartedu.aiclass.app2.ThirdPartyMdmManager;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager;

import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.init.ICustomInitCallble;
import com.v.service.lib.base.init.InitManager;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.utils.NetworkUtil;

/**
 * 初始化App
 */
public class AiclassApplication extends VLibBaseApplication {

    /**
     * False until the X5 callback reports its result; it is written from that callback, possibly
     * after onCreate has returned.
     */
    public static boolean x5Initialized = false;

    /**
     * 初始化 定制
     */
    private ICustomInitCallble customInitCallback = new ICustomInitCallble() {
        @Override
        public boolean isNeedDefaultInit() {
            return true;
        }

        @Override
        public boolean isNeedDefaultPreInit() {
            return true;
        }

        @Override
        public void modifyDefaultConfig() {
            BaseDefaultConfig.defaultProjectName.setDefaultValue("AIketang");
        }

        @Override
        public void customPreInit() {

        }

        @Override
        public void customInit() {

        }
    };

    /**
     * Finds this process by matching its pid in the running-process list. Returns null when no
     * entry matches or the lookup throws, which makes the main-process check in onCreate fail.
     */
    private String getCurrentProcessName(Context context) {
        try {

            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Header values are read once here, so the network header reflects the state at startup only.
     */
    private void initOkHttp() {
        HttpHeaders httpHeaders = new HttpHeaders();
        String version_code = "" + ProcessServiceFactory.getProcessService().getVersionCode();
        String version_name = ProcessServiceFactory.getProcessService().getVersionName();
        String model = Build.MODEL;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String network = "" + NetworkUtil.getNetworkState(this);

        httpHeaders.put("platform", "android");
        httpHeaders.put("model", model);
        httpHeaders.put("sdk", sdk);
        httpHeaders.put("release", release);
        httpHeaders.put("version", version_code);
        httpHeaders.put("version_name", version_name);
        httpHeaders.put("device_id", DeviceInfoUtil.getDeviceId(this));
        httpHeaders.put("appId", ProcessServiceFactory.getProcessService().getPackageName());
        httpHeaders.put("network", network);

        Log.i("AiclassApplication", "initOkHttp headers--->" + httpHeaders.toString());

        //必须调用初始化
        OkGo.getInstance();
        // Init must run before the shared instance is configured below.
        OkGo.init(this);
        // 重试次数、缓存模式和公共请求头
        OkGo httpClient = OkGo.getInstance();
        httpClient.setRetryCount(1);
        // One retry per request, and when a request fails the cached response is read.
        httpClient.setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        httpClient.addCommonHeaders(httpHeaders);
    }

    private void initX5() {
        // x5内核初始化接口
        try {
            // X5 setup completes asynchronously; onViewInitFinished reports whether it succeeded.
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

                @Override
                public void onViewInitFinished(boolean arg0) {
                    // x5内核初始化完成的回调
                    Log.i("AiclassApplication", "X5加载 onViewInitFinished--->" + arg0);
                    x5Initialized = arg0;
                }

                @Override
                public void onCoreInitFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdks() {
        InitManager.getInstance().init();
        Logger.setPrintLogFlag(false);
        Logger.setSaveLogFlag(true);

        // 初始化X5内核
        initX5();
        UMConfigure.preInit(VLibBaseApplication.getInstance(), null, null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //分包
        if (Build.VERSION.SDK_INT <= 21) {
            // attachBaseContext runs before onCreate, so secondary dex files are loaded before any
            // init code needs them.
            MultiDex.install(base);
        }
    }

    /**
     * 同意了隐私政策后的初始化
     */
    public void initMainProcessAfterAgree() {
        Log.i("AiclassApplication", "initWithMainProcessAfterAgree start...");
        initOkHttp();

        // 初始化友盟
        UMConfigure.init(VLibBaseApplication.getInstance(), 1, null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M, the verifier hook is installed only when Build.BRAND equals the
            // checked value.
            if ("HUAWEI".equals(Build.BRAND)) {
                LoadedApkHuaWei.hookHuaWeiVerifier(this);
            }
        }
        ThirdPartyMdmManager.getInstance().initHzLib(this);

        Log.i("AiclassApplication", "initWithMainProcessAfterAgree end...");

        // 初始化下载管理
        DownloadManager.getInstance();
    }

    @Override
    public void onCreate() {
        // Must come before super.onCreate so that the base class's init reads this callback.
        InitManager.getInstance().setCustomInitCallable(customInitCallback);
        super.onCreate();

        //判断是主进程
        //防止被初始化多次
        if (getApplicationInfo().packageName.equals(getCurrentProcessName(getApplicationContext()))) {
            try {
                initSdks();

                // 一个APP里面可能会有多个进程，只有在主进程中才去初始化第三方sdk，其它的进程就不初始化了，以免资源浪费
                // 判断是否同意隐私政策
                String privacyPolicy = SharedPrefsCache.getInstance(getApplicationContext()).getString("privacyPolicy");
                // Only the exact string "1" counts as agreement; otherwise just initSdks has run.
                if (!TextUtils.isEmpty(privacyPolicy) && "1".equals(privacyPolicy)) {
                    initMainProcessAfterAgree();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Process-wide entry point that turns request calls into integer commands for a remote service,
 * sent through RemoteClient, with replies arriving later on the caller's Handler via ReplyHandler.
 * init must run first. It builds the single instance, which opens PrefsStore, decides once whether
 * the SDK is enabled, hands the Handler to RemoteClient and registers RefreshReceiver, whose
 * broadcasts call back into this instance. While disabled, a request never contacts the service.
 * If a Handler is set, the request is answered synchronously: requestDeviceId replies with code
 * 3027 and an empty string, and every other request method replies with code 3029 and int 0.
 */
package com.hz.hzlib;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.hz.hzlib.receiver.RefreshReceiver;
import com.hz.hzlib.remote.PrefsStore;
import com.hz.hzlib.remote.RemoteClient;
import com.hz.hzlib.remote.SdkUtils;

/**
 * 用暴露的方法向远程发送消息
 */
public class AppSdk {

    /**
     * Checked by RefreshReceiver, which ignores every broadcast while it is true; the constructor
     * resets it to false.
     */
    public static boolean disabled = false;

    /**
     * Fixed in the constructor and consulted by every request method; false routes the call to the
     * fallback reply.
     */
    private boolean enabled = false;

    private Context context = null;
    private Handler handler = null;
    private RemoteClient remote = null;
    /**
     * Volatile so a thread reading it outside the lock in init sees a fully built instance.
     */
    private static volatile AppSdk instance = null;//Singleton

    /**
     * Read by ReplyHandler on a 4019 reply: when that reply carries code 0 and this is true,
     * restoreDevice is called.
     */
    public boolean needsRestore = false;//退货成功后是否恢复出厂设置

    private AppSdk(Context context, Handler handler) {
        this.context = context;
        this.disabled = false;//默认是可用的
        PrefsStore.init(context);
        //只有远程应用可从桌面启动且是系统应用时才可用
        enabled = SdkUtils.areLauncherApps(context, new String[]{"com.example.edcationcloud"});
        // Both checks must pass; a package with a launcher entry that is not a system app leaves
        // this false.
        enabled = enabled && SdkUtils.isSystemApp(context, "com.example.edcationcloud");
        // Must follow the context assignment, because the first setHandler creates RemoteClient
        // with this context.
        setHandler(handler);
        //注册刷新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hzlib.broadcast.action_refresh_wifi");
        intentFilter.addAction("com.hzlib.broadcast.action_refresh_battery");
        intentFilter.addAction("com.hzlib.broadcast.action_refresh_app");
        intentFilter.addAction("com.hzlib.broadcast.action_refresh_user_info");
        this.context.registerReceiver(new RefreshReceiver(), intentFilter);
    }

    private void sendToRemote(int what) {
        if (remote != null) {
            remote.sendCommand(what);
        }
    }

    public static AppSdk getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("~~请先初始SDK~~");
        }
        return instance;
    }

    /**
     * Later calls ignore their arguments and return the existing instance; use setHandler to
     * redirect replies.
     */
    public static AppSdk init(Context context, Handler handler) {
        if (instance == null) {
            synchronized (AppSdk.class) {
                if (instance == null) {
                    instance = new AppSdk(context, handler);
                }
            }
        }
        return instance;
    }

    //向远程发送获取桌面已安装App的命令
    public void refreshApps() {
        if (enabled) {
            sendToRemote(3017);
        } else if (handler != null) {
            //不可用时回复 3029，数据 0 表示未知
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    /**
     * 查询用户设备是否可以被管理，结果以 3029 消息经 Handler 返回。
     * 数据：0 未知，1 表示是，2 表示否
     */
    public void queryHatState() {
        if (enabled) {
            sendToRemote(3029);
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    public void queryTableState() {
        if (enabled) {
            sendToRemote(3038);
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    //获取DeviceId
    public void requestDeviceId() {
        if (enabled) {
            sendToRemote(3027);
        } else if (handler != null) {
            // Uses the same code as a successful id reply, so the caller must read an empty string
            // as no id.
            Message msg = SdkUtils.createStringMessage(3027, "");
            handler.handleMessage(msg);
        }
    }

    public void refreshUserInfo() {
        if (enabled) {
            sendToRemote(3018);
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    public void restoreDevice() {
        if (enabled) {
            sendToRemote(3040);
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        if (remote == null) {
            remote = RemoteClient.getInstance(context, handler);
        } else {
            remote.setHandler(handler);
        }
    }


    public void setBackButtonHidden(boolean hidden) {
        if (enabled) {
            hidden = !hidden;
            if (remote != null) {
                remote.sendBoolean(3001, "extra.hide.back.button", hidden);
            }
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

    public void setHomeButtonHidden(boolean hidden) {
        if (enabled) {
            hidden = !hidden;
            if (remote != null) {
                remote.sendBoolean(3002, "extra.hide.home.button", hidden);
            }
        } else if (handler != null) {
            handler.handleMessage(SdkUtils.createIntMessage(3029, 0));
        }
    }

}

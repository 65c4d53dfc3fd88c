/*
 * Runs the framework's start-up steps around an optional ICustomInitCallble hook held by a lazily
 * created singleton. preInit lets the hook adjust the default config first. Unless the hook opts
 * out, it then initialises LogManager, starts the log worker and initialises the process service,
 * and finally runs the hook's own pre-init. init only consults and runs the hook. release stops
 * the log worker and drops the hook, so the hook must be set again before another init cycle can
 * use it.
 */
package com.v.service.lib.base.init;

import android.util.Log;

import com.v.service.lib.base.log.LogManager;
import com.v.service.lib.base.process.ProcessServiceFactory;

/**
 * 框架中需要初始化的处理类 initManager
 * 
 */
public class InitManager {
    private static final String TAG = "InitManager";
    private ICustomInitCallble customInitCallback;
    private boolean isNeedDefaultInit = true;
    private boolean isNeedDefaultPreInit = true;
    private static InitManager initManager = null;

    private InitManager() {
    }

    public static synchronized InitManager getInstance() {
        if (initManager == null) {
            initManager = new InitManager();
        }
        return initManager;
    }

    /**
     * 初始化入口
     *
     */
    public void init() {
        try {
            // Without a callback set, init does nothing.
            if (customInitCallback != null) {
                isNeedDefaultInit = customInitCallback.isNeedDefaultInit();
            }
            if (customInitCallback != null) {
                customInitCallback.customInit();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "init exception....");
        }
    }

    /**
     *
     * 修改一下默认配置
     *
     */
    public void preInit() {
        try {
            // modifyDefaultConfig runs before any default step in this method, so the hook's
            // changes come before the log and process service initialisation below.
            if (customInitCallback != null) {
                customInitCallback.modifyDefaultConfig();
            }

            if (customInitCallback != null) {
                isNeedDefaultPreInit = customInitCallback.isNeedDefaultPreInit();
            }
            // An exception from any default step jumps to the catch, so customPreInit is then
            // skipped.
            if (isNeedDefaultPreInit) {
                // 加载日志初始化
                LogManager.getInstance().init();
                // 开始启动日志记录线程
                LogManager.getInstance().startLogService();
                // 初始化进程服务
                ProcessServiceFactory.getProcessService().init();
            }
            if (customInitCallback != null) {
                customInitCallback.customPreInit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 回收线程
     *
     */
    public void release() {
        try {
            // 回收日志线程
            LogManager.getInstance().stopLogService();
            customInitCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "release exception....");
        }
    }

    public void setCustomInitCallable(ICustomInitCallble custom) {
        this.customInitCallback = custom;
    }
}

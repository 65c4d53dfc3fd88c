package com.v.service.lib.base.app;

/**
 * 崩溃监听，由 CrashHandler 在未捕获异常时回调
 */
public interface ICrashListener {

    /** 崩溃报告：标题与正文（应用、版本、设备信息及堆栈） */
    void onDefaultCrashMailMsg(String title, String msg);

    /** 自定义崩溃处理，可在其中调用 CrashHandler.callDefaultCrashHandler() */
    void onCustCrash(Throwable throwable);
}

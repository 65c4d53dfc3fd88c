/*
 * Installs itself as the process-wide uncaught-exception handler and remembers the handler it
 * replaced. On a crash it gathers app identity from the process service and device data from
 * Build, then builds a title and a report that includes the stack trace. It logs the report, hands
 * the title and report to the listener, and stores the thread and throwable. The replaced handler
 * receives them only when callDefaultCrashHandler is called.
 */
package com.v.service.lib.base.app;

import android.os.Build;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.process.ProcessServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * APP崩溃监听器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler crashHandler;
	private Thread.UncaughtExceptionHandler defaultCrashHandler;
	private ICrashListener crashListener;
	private String appName;
	private String packageName;
	private String versionName;
	/**
	 * A value of -1 marks the version code as not yet fetched. Like the other identity fields, it
	 * is fetched on the first crash and then cached.
	 */
	private int versionCode = -1;
	private Thread curThread;
	private Throwable curThrowable;

	private CrashHandler() {
		// 私有构造函数
	}

	public static CrashHandler getInstance() {
		if (crashHandler == null) {
			crashHandler = new CrashHandler();
		}
		return crashHandler;
	}

	/**
	 * 调用系统默认的异常处理器，就是默认处理过程
	 */
	public void callDefaultCrashHandler(){
		if(defaultCrashHandler != null) {
			// Before any crash both stored fields are null, so calling this early passes nulls to
			// the previous handler.
			defaultCrashHandler.uncaughtException(curThread, curThrowable);
		}
	}

	/***
	 * 初始化并设置未捕获异常处理器
     */
	public void init(ICrashListener crashListener) {
		this.crashListener = crashListener;
		// The old handler is captured before being replaced, which keeps a path back to the
		// platform's default crash behaviour.
		this.defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		throwable.printStackTrace(new PrintStream(stream));
		if(this.appName == null) {
			this.appName = ProcessServiceFactory.getProcessService().getAppName();
		}
		if(this.packageName == null) {
			this.packageName = ProcessServiceFactory.getProcessService().getPackageName();
		}
		if(this.versionName == null) {
			this.versionName = ProcessServiceFactory.getProcessService().getVersionName();
		}
		if(this.versionCode == -1) {
			this.versionCode = ProcessServiceFactory.getProcessService().getVersionCode();
		}

		// The title joins app name, version, brand, model, OS release and the exception message
		// with underscores. A null message appears as the text null.
		String mailTitle = this.appName + "_" + this.versionName + "_" + Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + throwable.getLocalizedMessage();
		StringBuilder mailMsg = new StringBuilder();
		mailMsg.append("AppName = " + this.appName).append("\n")
				.append("PackageName = " + this.packageName).append("\n")
				.append("VersionName = " + this.versionName).append("\n")
				.append("VersionCode = " + this.versionCode).append("\n")
				.append("Brand = " + Build.BRAND).append("\n")
				.append("Model = " + Build.MODEL).append("\n")
				.append("OSVersion = " + Build.VERSION.RELEASE).append("\n")
		        .append(stream.toString());
		try {
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String msg = mailMsg.toString();
		Logger.e(TAG, msg);
		if(this.crashListener != null) {
			this.crashListener.onDefaultCrashMailMsg(mailTitle, msg);
		}


		this.curThread = thread;
		this.curThrowable = throwable;
		if(this.crashListener != null) {
			this.crashListener.onCustCrash(throwable);
		}
	}
}

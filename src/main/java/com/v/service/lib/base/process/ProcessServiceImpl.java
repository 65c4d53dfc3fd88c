/*
 * Keeps the app's own record of open activities and wraps ActivityManager and the app's
 * PackageInfo for process, task, service, memory and version queries. init must run first: it
 * fetches activityManager and packageInfo from VLibBaseApplication, and every
 * ActivityManager-based method reads that field. addActivity and removeActivity keep activityList
 * ordered oldest to newest, with lastActivity pointing at its tail. realExitProcess walks that
 * list backwards, finishing each activity, before killing the process.
 */
package com.v.service.lib.base.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.v.service.lib.base.app.VLibBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessServiceImpl implements IProcessService {
	private static final String TAG = ProcessServiceImpl.class.getSimpleName();

	// 当前应用包信息
	private PackageInfo packageInfo;

	private ActivityManager activityManager;
	// 最大数量值
	private int MAX_NUM = 1000;
	/**
	 * A CopyOnWriteArrayList lets callers iterate the list from getActivityList while activities
	 * add or remove themselves. getActivityList returns this same list object.
	 */
	private List<Activity> activityList = null;
	/**
	 * Mirrors the last element of activityList; addActivity and removeActivity update both
	 * together.
	 */
	private Activity lastActivity;

	public ProcessServiceImpl() {
		activityList = new CopyOnWriteArrayList<Activity>();
	}

	@Override
	public void addActivity(Activity activity) {
		Log.i(TAG, "Manage activity addActivityObject object = " + activity);
		if (activityList != null) {
			// An activity already tracked is moved to the end rather than added twice, so each
			// activity appears once, ordered by most recent add; e.g. [A,B] plus A gives [B,A].
			if (activityList.contains(activity)) {
				activityList.remove(activity);
				activityList.add(activity);
			} else {
				activityList.add(activity);
			}
			lastActivity = activity;
			Log.i(TAG, "Manage activity size = " + activityList.size());
		}
	}

	// 获取当前Activity栈
	@Override
	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * 获取系统服务
	 */
	@Override
	public ActivityManager getActivityManager() {
		return activityManager;
	}

	// 获取当前应用名称
	@Override
	public String getAppName() {
		String label = null;
		// Returns null until init has loaded packageInfo, or if no package manager is available
		// for the label lookup.
		if (packageInfo != null && packageInfo.applicationInfo != null) {
			PackageManager packageManager = VLibBaseApplication.getInstance().getPackageManager();
			if (packageManager != null) {
				// 获得当前应用名称
				label = packageInfo.applicationInfo.loadLabel(VLibBaseApplication.getInstance().getPackageManager()).toString();
			}
		}
		return label;
	}

	/**
	 * 获取最后一个Activity对象
	 */
	@Override
	public synchronized Activity getLastActivity() {
		return lastActivity;
	}

	/**
	 * 返回系统剩余内存。
	 */
	@Override
	public long getMemorySize() {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		long availMem = outInfo.availMem;
		Log.i(TAG, " memory size : " + availMem);
		return availMem;
	}

	@Override
	public String getPackageName() {
		// Prefers the application's own package name and falls back to the one in packageInfo only
		// when that is null.
		String packageName = VLibBaseApplication.getInstance().getPackageName();
		if (packageName == null && packageInfo != null) {
			packageName = packageInfo.packageName;
		}
		return packageName;
	}

	/**
	 * 获取进程号
	 */
	@Override
	public int getPid(String processName) {
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		// -1 signals a null name, no process list, or no match.
		if (processName == null || appProcessInfos == null || appProcessInfos.isEmpty()) {
			return -1;
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			// Exact match only; getPidListByProcessName does prefix matching instead.
			if (processName.equals(appProcessInfo.processName)) {
				return appProcessInfo.pid;
			}
		}
		return -1;
	}

	/**
	 * 获取进程名以指定前缀开头的进程号集
	 */
	@Override
	public List<Integer> getPidListByProcessName(String processName) {
		List<Integer> processList = new ArrayList<>();
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if (appProcessInfos == null || appProcessInfos.isEmpty()) {
			return processList;
		}
		for (RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			// Prefix match, so "com.x" collects the pids of both "com.x" and "com.x:remote".
			if (appProcessInfo.processName.startsWith(processName)) {
				processList.add(appProcessInfo.pid);
			}
		}
		return processList;
	}

	/**
	 * 判断服务是否在运行
	 * 
	 * @return RunningServiceInfo
	 */
	@Override
	public RunningServiceInfo getRunningServiceInfo(String serviceName) {
		List<RunningServiceInfo> mServiceList = activityManager.getRunningServices(MAX_NUM);
		RunningServiceInfo result = null;
		for (int i = 0; i < mServiceList.size(); i++) {
			// getShortClassName leaves a leading dot when the class sits inside the component's
			// package, so serviceName must be given in that same form. The first match wins, and
			// the result is null if none matches.
			String itemServiceName = mServiceList.get(i).service.getShortClassName();
			Log.i(TAG, "itemSeriviceName = " + itemServiceName);
			if (itemServiceName.equals(serviceName)) {
				result = mServiceList.get(i);
				break;
			}
		}
		return result;
	}

	@Override
	public int getVersionCode() {
		// -1 here and null in getVersionName mean init has not loaded packageInfo.
		return packageInfo != null ? packageInfo.versionCode : -1;
	}

	@Override
	public String getVersionName() {
		return packageInfo != null ? packageInfo.versionName : null;
	}

	@Override
	public void init() {
		// 获取系统服务
		try {
			// Each lookup has its own try block, so a failure here still lets packageInfo load and
			// leaves activityManager null.
			activityManager = (ActivityManager) VLibBaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			Log.i(TAG, TAG + " init activityManager success.....");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, TAG + " init activityManager exception.....");
		}

		try {
			// 获得apk的包信息
			packageInfo = VLibBaseApplication.getInstance().getPackageManager().getPackageInfo(VLibBaseApplication.getInstance().getPackageName(), 0);
			Log.i(TAG, TAG + " init packageMamager success.....");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG, TAG + " init packageMamager exception.....");
		}
	}

	/**
	 * 判断栈顶Activity属于指定包名的任务是否在运行
	 */
	@Override
	public boolean isRunningTasks(String className) {
		// 获取所有正在运行的任务集
		List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(MAX_NUM);
		if (className == null || taskInfos == null || taskInfos.isEmpty()) {
			return false;
		}
		for (RunningTaskInfo taskInfo : taskInfos) {
			// Compares the top activity's package name exactly with the argument. The first
			// running task in list order that matches returns true.
			if (taskInfo.topActivity.getPackageName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测任务堆栈
	 * 
	 * @param className
	 *            指定包名前缀
	 * @return true 为找到并移至到栈顶，false 为没找到
	 */
	@Override
	public boolean moveTaskToFront(String className) {
		boolean ret = false;
		try {
			// 获取所有正在运行的任务集
			List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(MAX_NUM);
			if (className == null || taskInfos == null || taskInfos.isEmpty()) {
				return ret;
			}
			for (RunningTaskInfo taskInfo : taskInfos) {
				// Prefix match on the top activity's package, and only the first matching task is
				// moved. An exception while fetching or moving tasks leaves the result false.
				if (taskInfo.topActivity.getPackageName().startsWith(className)) {
					activityManager.moveTaskToFront(taskInfo.id, 0);
					Log.i(TAG, "Move Task To Front : taskid = " + taskInfo.id + " , processName = " + className);
					ret = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 模拟系统API真实退出进程
	 */
	@Override
	public void realExitProcess() {
		// 销毁所有Activity
		if (activityList != null && !activityList.isEmpty()) {
			// Walks from newest to oldest so the most recent activity finishes first. Each element
			// has its own try block, so one failure doesn't stop the rest.
			for (int i = activityList.size() - 1; i >= 0; i--) {
				try {
					Object activity = activityList.get(i);
					if (activity != null) {
						if (activity instanceof Activity) {
							// Activities already finishing are skipped, so finish is not called on
							// them again.
							if (!((Activity) activity).isFinishing()) {
								((Activity) activity).finish();
							}
						} else {
							if (activity instanceof Dialog && !((Dialog) activity).isShowing()) {
								((Dialog) activity).dismiss();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// 杀掉进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeActivity(Activity activity) {
		Log.i(TAG, "Manage activity removeActivityObject object = " + activity);
		if (activityList != null) {
			activityList.remove(activity);
			int size = activityList.size();
			if (size > 0) {
				// After removal, lastActivity becomes the newest remaining entry; e.g. removing C
				// from [A,B,C] makes it B. An empty list clears it to null.
				lastActivity = activityList.get(size - 1);
			} else {
				lastActivity = null;
			}
			Log.i(TAG, "Manage activity size = " + activityList.size());
		}
	}

}

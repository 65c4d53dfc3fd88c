/*
 * Contract for tracking activities through addActivity and removeActivity, plus queries about the
 * app, its memory, processes, running services and tasks; ProcessServiceFactory hands out one
 * shared implementation.
 */
package com.v.service.lib.base.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;

import java.util.List;

/**
 * 进程服务：Activity 列表、应用版本信息、进程与任务查询
 */
public interface IProcessService {

    void addActivity(Activity activity);

    List<Activity> getActivityList();

    ActivityManager getActivityManager();

    String getAppName();

    Activity getLastActivity();

    long getMemorySize();

    String getPackageName();

    int getPid(String processName);

    List<Integer> getPidListByProcessName(String processName);

    RunningServiceInfo getRunningServiceInfo(String serviceName);

    int getVersionCode();

    String getVersionName();

    void init();

    boolean isRunningTasks(String className);

    boolean moveTaskToFront(String className);

    void realExitProcess();

    void removeActivity(Activity activity);
}

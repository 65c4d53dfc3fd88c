/*
 * Background thread that drains a queue of LogInfo entries into LogManager and periodically
 * deletes old log files. getInstance creates and starts the single instance. Logger feeds it
 * through addLogInfo, and run saves entries one at a time in queue order. Clearing the running
 * flag stops the loop at its next check and makes addLogInfo drop new entries.
 */
package com.v.service.lib.base.log;

import java.util.concurrent.LinkedBlockingQueue;

/** 日志线程，负责保存日志、删除过期日志 */
public class LogRunnableTask extends Thread {
    private volatile boolean isRunning = true;
    /**
     * Unbounded queue, so add never blocks or fails for lack of capacity, and entries wait in
     * memory until the thread saves them.
     */
    private LinkedBlockingQueue<LogInfo> logInfoQueue = new LinkedBlockingQueue<LogInfo>();
    private long lastDeleteTime = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day between clean-ups.
     */
    private static final long DELETE_DELAY_TIME = 24 * 60 * 60 * 1000;
    private static LogRunnableTask logRunnableTask = null;

    /**
     * 删除日志文件
     */
    private void deleteLogFile() {
        try {
            // Normal and warning directories use the 7-day retention and the error directory 30
            // days; a failure is printed and the thread keeps going.
            LogManager.getInstance().deleteLogFile(LogManager.getInstance().getLogDirPath(),
                    LogManager.saveLogDate);
            LogManager.getInstance().deleteLogFile(LogManager.getInstance().getWarnLogDirPath(),
                    LogManager.saveLogDate);
            LogManager.getInstance().deleteLogFile(LogManager.getInstance().getErrorLogDirPath(),
                    LogManager.saveErrorLogDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized LogRunnableTask getInstance() {
        if (logRunnableTask == null) {
            logRunnableTask = new LogRunnableTask();
            logRunnableTask.start();
        }
        return logRunnableTask;
    }

    /**
     * 添加日志
     * 
     * @param logInfo
     *            LogInfo 日志数据
     */
    public void addLogInfo(LogInfo logInfo) {
        if (logInfoQueue != null && isRunning()) {
            logInfoQueue.add(logInfo);
        }
    }

    public void cancelLog() {
        setRunning(false);
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        // 线程启动先删除掉 过期日志
        this.deleteLogFile();
        lastDeleteTime = System.currentTimeMillis();
        LogInfo logInfo = null;
        while (isRunning()) {
            try {
                // take blocks until an entry arrives, so the time check below runs only after each
                // entry; with no logging, no clean-up happens beyond the one at start.
                logInfo = logInfoQueue.take(); // 从队列中取出日志对象
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (logInfo != null) {
                LogManager.getInstance().saveLogInfo(logInfo);// 保存日志对象
            }
            long myCurrentTime = System.currentTimeMillis();// 获取此刻当前时间
            long deferTime = myCurrentTime - lastDeleteTime;

            if (deferTime > DELETE_DELAY_TIME) {
                // 距上次删除超过24小时，再次删除过期日志
                this.deleteLogFile();
                lastDeleteTime = myCurrentTime;
            }
        }
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

}

/*
 * Static front end for app logging: each call may print to Android's Log and may queue the entry
 * for the log worker, which writes it to file through LogManager. Three static flags, all off by
 * default, control this. Printing needs isPrintLogFlag, saving needs isSaveLogFlag, and
 * isRemoteDebugLogFlag forces both. The queued entry carries the level, the message and a
 * timestamp taken at the call, not at the time of writing.
 */
package com.v.service.lib.base.log;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 日志工具类，主要用于在App打印出日志、记录日志 */
public class Logger {
    // 判断当前是否应该打印日志
    private static boolean isPrintLogFlag = false;
    // 判断是否保存日志
    private static boolean isSaveLogFlag = false;
    // 是否开启远程Debug
    private static boolean isRemoteDebugLogFlag = false;

    /**
     * 添加日志队列数据到 日志队列
     * 
     * @param logLevel
     *            LogLevel 日志级别
     * @param content
     *            String 日志内容
     */
    private static void addLogInfoTask(LogLevel logLevel, String content) {
        // Calling this creates and starts the log worker thread through getInstance if it has not
        // been created yet.
        LogInfo logInfo = new LogInfo();
        logInfo.setLogLevel(logLevel);
        logInfo.setRecordTime(getFormatTime(System.currentTimeMillis()));
        logInfo.setLogMsg(content);
        LogRunnableTask.getInstance().addLogInfo(logInfo);
    }

    /**
     * 记录debug级别的log
     * 
     * @param tag
     *            String
     * @param content
     *            String
     * @param save
     *            boolean true：保存 ，false不保存
     */
    public static void d(String tag, String content, boolean save) {
        // Printing depends only on the flags, not on save.
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            // Only the printed text goes through nullToEmpty; the queued entry keeps a null
            // message as is.
            Log.d(tag, nullToEmpty(content));
        }
        // With remote debug on, the entry is queued even when save is false.
        if ((isSaveLogFlag && save) || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Debug, content);
        }
    }

    /**
     * 记录Error级别的log
     * 
     * @param tag
     *            String
     * @param content
     *            String
     * @param save
     *            boolean true：保存 ，false不保存
     */
    public static void e(String tag, String content, boolean save) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.e(tag, nullToEmpty(content));
        }
        if ((isSaveLogFlag && save) || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Error, content);
        }
    }

    /**
     * 日志记录的时间
     * 
     * @param longTime
     *            long
     * @return 格式为 yyyy-MM-dd HH:mm:ss 的时间
     */
    private static String getFormatTime(long longTime) {
        Date mDate = new Date(longTime);
        // A new formatter is made per call, since SimpleDateFormat instances are not safe to share
        // between threads.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = mSimpleDateFormat.format(mDate);
        return time;
    }

    /**
     * 记录Info级别的log
     * 
     * @param tag
     *            String
     * @param content
     *            String
     * @param save
     *            boolean true：保存 ，false不保存
     */
    public static void i(String tag, String content, boolean save) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.i(tag, nullToEmpty(content));
        }
        if ((isSaveLogFlag && save) || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Info, content);
        }
    }

    /**
     * 程序运行时是否打印出log
     * 
     * @param printLogFlag
     *            boolean
     */
    public static void setPrintLogFlag(boolean printLogFlag) {
        Logger.isPrintLogFlag = printLogFlag;
    }

    /**
     * 是否开启远程Debug
     * 
     * @param flag
     */
    public static void setRemoteDebugLogFlag(boolean flag) {
        // Turning this on makes every call both print and queue, whatever the other two flags say.
        Logger.isRemoteDebugLogFlag = flag;
    }

    /**
     * 是否在程序中写入log并保存在应用的log文件夹中
     * 
     * @param saveLogFlag
     *            boolean
     */
    public static void setSaveLogFlag(boolean saveLogFlag) {
        // Saving also depends on the log worker, which LogManager.startLogService or the first
        // queued entry starts.
        Logger.isSaveLogFlag = saveLogFlag;
    }

    /**
     * 记录Verbose级别的log
     * 
     * @param tag
     *            String
     * @param content
     *            String
     * @param save
     *            boolean true：保存 ，false不保存
     */
    public static void v(String tag, String content, boolean save) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.v(tag, nullToEmpty(content));
        }
        if ((isSaveLogFlag && save) || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Verbose, content);
        }
    }

    /**
     * 记录Warn级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     * @param save
     *            boolean true：保存 ，false不保存
     */
    public static void w(String tag, String logMsg, boolean save) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.w(tag, nullToEmpty(logMsg));
        }
        if ((isSaveLogFlag && save) || isRemoteDebugLogFlag) {
            // LogManager writes Warn entries both to the warning file and to the normal log.
            addLogInfoTask(LogLevel.Warn, logMsg);
        }
    }

    /**
     * 记录debug级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void d(String tag, String logMsg) {
        // The two-argument d, i and v pass save as false, so they queue only when remote debug is
        // on.
        d(tag, logMsg, false);
    }

    /**
     * 记录Error级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void e(String tag, String logMsg) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.e(tag, nullToEmpty(logMsg));
        }
        // Unlike the two-argument d, i and v, this overload saves whenever isSaveLogFlag is set,
        // with no per-call switch.
        if (isSaveLogFlag || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Error, logMsg);
        }
    }

    /**
     * 记录Info级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void i(String tag, String logMsg) {
        i(tag, logMsg, false);
    }

    /**
     * 记录Verbose级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void v(String tag, String logMsg) {
        v(tag, logMsg, false);
    }

    /**
     * 记录Warn级别的log
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void w(String tag, String logMsg) {
        if (isPrintLogFlag || isRemoteDebugLogFlag) {
            Log.w(tag, nullToEmpty(logMsg));
        }
        if (isSaveLogFlag || isRemoteDebugLogFlag) {
            addLogInfoTask(LogLevel.Warn, logMsg);
        }
    }

    /**
     * 记录异常信息
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void e(String tag, String logMsg, Throwable targetEx) {
        if (targetEx != null) {
            if (isPrintLogFlag || isRemoteDebugLogFlag) {
                Log.e(tag, nullToEmpty(logMsg), targetEx);
            }
            // With an exception, the saved entry is the full stack trace text from
            // printStackTrace; logMsg is printed but not saved.
            String errorMsg = null;
            if (isSaveLogFlag || isRemoteDebugLogFlag) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                targetEx.printStackTrace(ps);
                errorMsg = baos.toString();
                addLogInfoTask(LogLevel.Error, errorMsg);
            }
        } else {
            // A null exception makes this behave like the two-argument e.
            if (isPrintLogFlag || isRemoteDebugLogFlag) {
                Log.e(tag, nullToEmpty(logMsg));
            }
            if (isSaveLogFlag || isRemoteDebugLogFlag) {
                addLogInfoTask(LogLevel.Error, logMsg);
            }
        }
    }

    /**
     * 记录异常信息
     * 
     * @param tag
     *            String
     * @param logMsg
     *            String
     */
    public static void w(String tag, String logMsg, Throwable targetEx) {
        if (targetEx != null) {
            if (isPrintLogFlag || isRemoteDebugLogFlag) {
                Log.w(tag, nullToEmpty(logMsg), targetEx);
            }
            String errorMsg = null;
            // As in the Throwable form of e, the stored text is the stack trace and logMsg goes
            // only to Android's Log, here at Warn level.
            if (isSaveLogFlag || isRemoteDebugLogFlag) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                targetEx.printStackTrace(ps);
                errorMsg = baos.toString();
                addLogInfoTask(LogLevel.Warn, errorMsg);
            }
        } else {
            if (isPrintLogFlag || isRemoteDebugLogFlag) {
                Log.w(tag, nullToEmpty(logMsg));
            }
            if (isSaveLogFlag || isRemoteDebugLogFlag) {
                addLogInfoTask(LogLevel.Warn, logMsg);
            }
        }
    }

    /**
     * Returns the same string when it is not null; used only for printing.
     */
    private static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }
}

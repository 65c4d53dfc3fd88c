/*
 * Writes log entries to per-day files in three directories: one for all entries, one for warnings
 * and one for errors. It also removes files older than a given number of days. A lazily created
 * singleton holds the three directory paths and the file in use for each; init creates the
 * directories and looks up the current files. saveLogInfo, run from the log worker thread, picks
 * each target file under the instance lock. It moves to a new numbered file when one reaches the
 * size limit, looks files up again when the calendar day changes, and then appends the formatted
 * text.
 */
package com.v.service.lib.base.log;

import android.util.Log;

import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.config.BaseDefaultConfigUtil;
import com.v.service.lib.base.utils.FileOperateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日志管理类 数据记录日志文件 日志文件相关规范：
 * 格式：20120304(1).log、20120305.log 命名规范： 20120304(1).log、20120305.log 单个文件默认最大：10M
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private String logDirPath;
    /**
     * Retention in days for the normal and warning directories, passed by the log worker to
     * deleteLogFile; 0x1E below is the 30-day retention for the error directory.
     */
    public static final Integer saveLogDate = 0x7; // 7天
    public static final Integer saveErrorLogDate = 0x1E; // 30天
    private static LogManager logManager = null;
    /**
     * Set on first use and replaced when the day changes, so file names follow the current date.
     */
    private Date logDate = null;
    /**
     * Roll-over threshold in bytes, 10 * 1024 * 1024 = 10,485,760 by default; init(String, long)
     * replaces it.
     */
    private Long logFileMaxSize = 10 * 1024 * 1024L;
    private String warnLogDirPath;
    private String errorLogDirPath;
    /**
     * Current target file for each directory; null means the next saveLogInfo must look it up
     * again with getLogFile.
     */
    private File logFile;
    private File warnLogFile;
    private File errorLogFile;

    /**
     * Paths come from the default configuration at the first getInstance call; init(String, long)
     * and the setters can replace them afterwards.
     */
    private LogManager() {
        // 根据默认配置拼接各日志目录路径
        String rootDirPath = BaseDefaultConfig.appExternalFilesPath.getDefaultValue() + File.separator
                + BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.logRootDirName);
        logDirPath = rootDirPath + File.separator
                + BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.normalLogDirName);
        warnLogDirPath = rootDirPath + File.separator
                + BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.warnLogDirName);
        errorLogDirPath = rootDirPath + File.separator
                + BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.errorLogDirName);
    }

    /**
     * 检测日志文件大小是否超过允许
     * 
     * @param currentFile
     *            File 当前日志文件
     * @return 未超过返回 true
     */
    private boolean checkFileSize(File currentFile) {
        // A file that does not exist yet reports length 0, so it counts as having room.
        if (currentFile.length() >= logFileMaxSize) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 创建下一个日志文件
     * 
     * @param currentFile
     *            File 当前日志文件 如：20120304(1).log
     * @return 返回新日志文件 如：20120304(2).log
     */
    private File createNextFile(File currentFile, String logDirPath) {
        // 20120304(1).log
        String name = currentFile.getName();
        // Expects the name to begin with the eight-digit yyyyMMdd date; a shorter name makes
        // substring throw.
        String dateStr = name.substring(0, 8);
        int index1 = name.indexOf("(");
        int number = 0;
        // A name without a number counts as 0, so 20120304.log becomes 20120304(1).log and
        // 20120304(1).log becomes 20120304(2).log; only a File object is built, nothing is created
        // on disk.
        if (index1 != -1) {
            int index2 = name.indexOf(")");
            number = Integer.parseInt(name.substring(index1 + 1, index2));
        }
        number += 1;
        String path = logDirPath + "/" + dateStr + "(" + number + ")" + ".log";
        return new File(path);
    }

    private static String getCurDateStr(Date logDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String format = sdf.format(logDate);
        return format;
    }

    private Date getDateObject() {
        Date now = new Date();
        // Days are compared as yyyyMMdd strings, so going from 23:59 to 00:00 counts as a new day;
        // clearing the three files forces fresh lookups for that day.
        if (logDate == null || !getCurDateStr(logDate).equals(getCurDateStr(now))) {
            this.logDate = now;
            logFile = null;
            warnLogFile = null;
            errorLogFile = null;
        }
        return logDate;
    }

    public static synchronized LogManager getInstance() {
        if (logManager == null) {
            logManager = new LogManager();
        }
        return logManager;
    }

    /**
     * 获取当前日志文件
     * 
     * @param logDate
     * @param logDirPath
     * @return 当前日志文件，多个文件中都没有序号时为 null
     */
    private static File getLogFile(Date logDate, String logDirPath) {

        File logDir = new File(logDirPath);
        // listFiles gives null when the directory is missing or unreadable, which is treated like
        // an empty directory and leads to a new dateStr.log path.
        File[] files = logDir.listFiles();
        List<File> list = new ArrayList<File>();
        // 当前日期日志字符串
        String dateStr = getCurDateStr(logDate);
        if (files != null) {
            for (File file : files) {
                // Matches on the date prefix only, so any file whose name starts with the date
                // counts, whatever follows it.
                if (file.getName().startsWith(dateStr)) {
                    list.add(file);
                }
            }
        }
        // 20120304(1).log
        // 判断数组中存放的日期格式的文件的个数
        File logFile = null;
        // One match is returned as is. With several, the numbered file with the highest number
        // wins. Several matches with no number yield null.
        if (list.size() > 0) {
            // 文件个数为1则直接放回当前日志文件
            if (list.size() == 1) {
                logFile = list.get(0);
            } else {
                // 文件个数多于1的时候，返回序号最大的日志文件
                // /20120304(1).log
                int maxNumber = -1;
                // Example: 20120304.log, 20120304(1).log and 20120304(3).log give 20120304(3).log;
                // the unnumbered file is never chosen when other files match, and the parse
                // expects digits between the brackets.
                for (File file : list) {
                    String name = file.getName();
                    int index1 = name.indexOf("(");
                    if (index1 != -1) {
                        int index2 = name.indexOf(")");
                        int number = Integer.parseInt(name.substring(index1 + 1, index2));
                        if (number > maxNumber) {
                            maxNumber = number;
                            logFile = file;
                        }
                    }
                }
            }

        } else {
            // No file for today yet: returns the path for dateStr.log without creating it.
            logFile = new File(logDirPath + File.separator + dateStr + ".log");
        }

        return logFile;
    }

    /**
     * 判断文件最后修改时间 是否在用户指定时间之前
     * 
     * @param logFile
     * @param deleteTime
     * @return
     */
    private boolean isBeforeDateCreate(File logFile, Date deleteTime) {
        // Age is judged by last-modified time, not by the date in the file name; a missing file
        // reports 0 and so counts as old.
        Date date = new Date(logFile.lastModified());
        if (date.before(deleteTime)) {
            return true;
        }
        return false;
    }

    /**
     * 创建目录
     * 
     * @param strDirName
     */
    private void makeDir(String strDirName) {
        File f = new File(strDirName);
        if (f.exists()) {
            Log.i(TAG, " logDirPath:" + strDirName + "   " + "已经存在,不需要创建日志文件目录.");
        } else {
            boolean bCreateSuccess = f.mkdirs();
            if (bCreateSuccess) {
                Log.i(TAG, " logDirPath:" + strDirName + "  " + "创建日志文件目录成功 >_<！");
            } else {
                Log.i(TAG, " logDirPath:" + strDirName + "  " + "创建日志文件目录失败 ！！！");
            }
        }
    }

    /**
     * Any exception from the write is printed and turned into false, so the caller decides from
     * the return value.
     */
    private boolean saveLogInfoToFile(String content, File file) {
        try {
            FileOperateUtil.writeToFile(file.getPath(), content, "utf-8");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取满足条件的文件列表
     * 
     * @param dir
     * @param deleteTime
     * @return
     */
    private File[] searchFilelist(File dir, Date deleteTime) {
        File[] files = dir.listFiles();
        List<File> filelist = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (isBeforeDateCreate(file, deleteTime)) {
                    filelist.add(file);
                }
            }
        }
        // Only the top level of dir is examined; both files and sub-directories older than the
        // cutoff are returned.
        return filelist.toArray(new File[filelist.size()]);
    }

    /**
     * 删除文件，目录则递归删除其中的文件
     * 
     * @param files
     * @return 删除成功的文件列表
     */
    public List<File> deleteFiles(File[] files) {
        List<File> filelist = new ArrayList<File>();

        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (file.delete()) {
                        Log.i(TAG, TAG + " " + file.getName() + " " + "删除成功.", null);
                        filelist.add(file);
                    } else {
                        Log.i(TAG, TAG + " " + file.getName() + " " + "删除失败.", null);
                    }
                } else if (file.isDirectory()) {
                    Log.i(TAG, TAG + " " + "正常情况不会进入这个分支.", null);
                    // Everything inside a sub-directory is deleted without an age check, and the
                    // sub-directory itself is kept.
                    deleteFiles(file.listFiles());
                }
            }
        }
        Log.i(TAG, TAG + " delete file List:" + filelist + ".", null);
        return filelist;
    }

    /**
     * 删此刻之前的日志文件，如：deleteTime=3，表示删除3天-1天之前的文件
     * 
     * @param logRootPath
     *            String：表示要删除哪个目录 如果直接上层目录 直接调用这个函数没问题，如果是内部目录则不行
     * @param deleteTime
     *            int 单位天 表示要删除多少天前的日志文件 如：deleteTime=3，
     *            表示删除3天-1天之前的文件
     */
    public synchronized void deleteLogFile(String logRootPath, int deleteTime) {
        Calendar c = Calendar.getInstance();// 将当前时间来转换为日期
        long myCurrentTime = new Date().getTime();// 获取此刻当前时间

        c.setTime(new Date(myCurrentTime));
        // The cutoff is now minus (deleteTime - 1) days: deleteTime 7 keeps files modified in the
        // last 6 days, and 30 keeps the last 29; Calendar handles crossing a year boundary.
        c.add(Calendar.DAY_OF_YEAR, -(deleteTime - 1));
        // 得到需要删除的时间
        Date myDeleteTime = c.getTime();
        // 表示文件的 File
        File root = new File(logRootPath);
        File[] files = searchFilelist(root, myDeleteTime); // 获取满足条件的文件列表并删除
        deleteFiles(files);
    }

    public String getErrorLogDirPath() {
        return errorLogDirPath;
    }

    public String getLogDirPath() {
        return logDirPath;
    }

    public String getWarnLogDirPath() {
        return warnLogDirPath;
    }

    /**
     * 参数为日志根目录和单个日志文件最大大小
     * 
     * @param logDirPath
     * @param logFileMaxSize
     */
    public void init(String logDirPath, long logFileMaxSize) {
        // The size limit is set even when logDirPath is null, in which case the existing paths are
        // kept.
        this.logFileMaxSize = logFileMaxSize;
        if (logDirPath != null) {
            // Both branches give each directory path a trailing separator, e.g. root /data/app
            // gives /data/app/log/, /data/app/warn/ and /data/app/error/.
            if (logDirPath.endsWith("/")) {
                this.logDirPath = logDirPath + "log" + File.separator;
                this.warnLogDirPath = logDirPath + "warn" + File.separator;
                this.errorLogDirPath = logDirPath + "error" + File.separator;
            } else {
                this.logDirPath = logDirPath + File.separator + "log" + File.separator;
                this.warnLogDirPath = logDirPath + File.separator + "warn" + File.separator;
                this.errorLogDirPath = logDirPath + File.separator + "error" + File.separator;
            }
        }
        makeDir(this.logDirPath);
        makeDir(this.warnLogDirPath);
        makeDir(this.errorLogDirPath);
        logFile = getLogFile(getDateObject(), this.logDirPath);
        errorLogFile = getLogFile(getDateObject(), this.errorLogDirPath);
        warnLogFile = getLogFile(getDateObject(), this.warnLogDirPath);
    }

    /**
     * 记录日志，格式为：时间 级别 --> 日志信息
     * 
     * @param logInfo
     *            LogInfo 日志数据
     */
    public boolean saveLogInfo(LogInfo logInfo) {
        if (logInfo == null) {
            Log.i(TAG, "logInfo=null,存入日志文件失败.", null);
            return false;
        }
        synchronized (this) {
            // Called first so that a new day clears the current files before the null checks
            // below.
            getDateObject();
            if (logInfo.getLogLevel() == LogLevel.Error) {
                if (errorLogFile == null) {
                    errorLogFile = getLogFile(getDateObject(), this.errorLogDirPath);
                } else {
                    // logFile存在的情况下
                    boolean checkFileSize = checkFileSize(errorLogFile);
                    // Roll-over happens before writing: the entry that finds the file at or over
                    // the limit goes into the next numbered file.
                    if (!checkFileSize) {
                        // 生成下一个日志
                        errorLogFile = createNextFile(errorLogFile, this.errorLogDirPath);
                    }
                }
            } else if (logInfo.getLogLevel() == LogLevel.Warn) {
                if (warnLogFile == null) {
                    warnLogFile = getLogFile(getDateObject(), this.warnLogDirPath);
                } else {
                    // logFile存在的情况下
                    boolean checkFileSize = checkFileSize(warnLogFile);
                    if (!checkFileSize) {
                        // 生成下一个日志
                        warnLogFile = createNextFile(warnLogFile, this.warnLogDirPath);
                    }
                }
            } else {
                if (logFile == null) {
                    logFile = getLogFile(getDateObject(), this.logDirPath);
                } else {
                    // logFile存在的情况下
                    boolean checkFileSize = checkFileSize(logFile);
                    if (!checkFileSize) {
                        // 生成下一个日志
                        logFile = createNextFile(logFile, this.logDirPath);
                    }
                }
            }
            // Every level is also written to the normal log, so its file is needed even when the
            // branch above handled the error or warning file.
            if (logFile == null) {
                logFile = getLogFile(getDateObject(), this.logDirPath);
            }
        }
        boolean saved = true;
        // Error and Warn entries are written twice, to their own file and to the normal log, as
        // text like 2012-03-04 10:00:00 Error --> message; a null message appears as null.
        if (logInfo.getLogLevel() == LogLevel.Error) {
            saved = saveLogInfoToFile(
                    logInfo.getRecordTime() + " " + logInfo.getLogLevel().name() + " --> " + logInfo.getLogMsg(),
                    errorLogFile);
        } else if (logInfo.getLogLevel() == LogLevel.Warn) {
            saved = saveLogInfoToFile(
                    logInfo.getRecordTime() + " " + logInfo.getLogLevel().name() + " --> " + logInfo.getLogMsg(),
                    warnLogFile);
        }
        saved &= saveLogInfoToFile(
                logInfo.getRecordTime() + " " + logInfo.getLogLevel().name() + " --> " + logInfo.getLogMsg(), logFile);
        // Returns true only when every write succeeded.
        return saved;
    }

    /**
     * The setters change only the path; the current File objects stay until a roll-over or a day
     * change makes saveLogInfo pick files under the new path.
     */
    public void setErrorLogDirPath(String errorLogDirPath) {
        this.errorLogDirPath = errorLogDirPath;
    }

    public void setLogDirPath(String logDirPath) {
        this.logDirPath = logDirPath;
    }

    public void setWarnLogDirPath(String warnLogDirPath) {
        this.warnLogDirPath = warnLogDirPath;
    }

    public void startLogService() {
        // getInstance creates and starts the worker thread on its first call; later calls only
        // return it.
        LogRunnableTask.getInstance();
    }

    public void stopLogService() {
        // Cancelling only clears the worker's running flag; it does not interrupt a worker waiting
        // on its queue.
        if (LogRunnableTask.getInstance() != null && LogRunnableTask.getInstance().isRunning()) {
            LogRunnableTask.getInstance().cancelLog();
        }
    }

    /**
     * 框架初始化的时候 创建日志目录和日志文件
     */
    public void init() {
        // Uses the paths set by the constructor or the setters, unlike init(String, long), and
        // keeps the current size limit.
        makeDir(this.logDirPath);
        makeDir(this.warnLogDirPath);
        makeDir(this.errorLogDirPath);
        logFile = getLogFile(getDateObject(), this.logDirPath);
        errorLogFile = getLogFile(getDateObject(), this.errorLogDirPath);
        warnLogFile = getLogFile(getDateObject(), this.warnLogDirPath);
    }

}

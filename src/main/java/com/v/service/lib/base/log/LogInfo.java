/*
 * Serializable value object for one log entry, holding a timestamp string, the message and a
 * LogLevel; Logger queues it and LogManager writes it to file.
 */
package com.v.service.lib.base.log;

import java.io.Serializable;

/** 日志对象信息 */
public class LogInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Already formatted text: Logger fills it as yyyy-MM-dd HH:mm:ss, and LogManager writes it
     * unchanged at the start of each entry.
     */
    private String recordTime; // 日志记录时间
    private String logMsg; // 日志信息
    private LogLevel logLevel; // 日志级别

    /** 获取日志级别 */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /** 获取日志信息 */
    public String getLogMsg() {
        return logMsg;
    }

    /** 获取日志记录时间 */
    public String getRecordTime() {
        return recordTime;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        return "LogInfo [recordTime=" + recordTime + ", logMsg=" + logMsg + ", logLevel=" + logLevel + "]";
    }

}

/*
 * Declared order fixes each ordinal, from Debug 0 through Error 4.
 */
package com.v.service.lib.base.log;

/** 日志级别，name() 写入日志行 */
public enum LogLevel {
    Debug, Info, Verbose, Warn, Error
}

package com.v.service.lib.base.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void set(LogManager manager, String field, Object value) throws Exception {
        Field f = LogManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(manager, value);
    }

    @Test
    public void entriesGoToDatedFilesByLevelAndRotateAtTheSizeLimit() throws Exception {
        LogManager manager = LogManager.getInstance();
        String root = new File(manager.getLogDirPath()).getParent();
        manager.init(root, 100);
        Logger.setSaveLogFlag(true);
        try {
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            Logger.i("LoggerTest", "first entry, long enough to take this log file past its limit of 100 bytes on its own", true);
            Logger.i("LoggerTest", "second entry", true);
            Logger.w("LoggerTest", "warn entry");
            Logger.e("LoggerTest", "error entry");
            File first = new File(manager.getLogDirPath(), day + ".log");
            File next = new File(manager.getLogDirPath(), day + "(1).log");
            for (int i = 0; i < 50 && !read(next).contains("error entry"); i++) {
                Thread.sleep(100);
            }
            assertTrue(read(first).contains("Info --> first entry"));
            assertFalse(read(first).contains("second entry"));
            assertTrue(read(next).contains("Info --> second entry"));
            String warn = read(new File(manager.getWarnLogDirPath(), day + ".log"));
            String error = read(new File(manager.getErrorLogDirPath(), day + ".log"));
            assertTrue(warn.contains("Warn --> warn entry") && !warn.contains("error entry"));
            assertTrue(error.contains("Error --> error entry") && !error.contains("warn entry"));

            // a process started yesterday writes today's entries to today's files
            String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
            set(manager, "logDate", new Date(System.currentTimeMillis() - 86400000L));
            set(manager, "logFile", new File(manager.getLogDirPath(), yesterday + ".log"));
            set(manager, "errorLogFile", new File(manager.getErrorLogDirPath(), yesterday + ".log"));
            Logger.e("LoggerTest", "after midnight");
            for (int i = 0; i < 50 && !read(next).contains("after midnight"); i++) {
                Thread.sleep(100);
            }
            assertTrue(read(next).contains("Error --> after midnight"));
            assertTrue(read(new File(manager.getErrorLogDirPath(), day + ".log")).contains("Error --> after midnight"));
        } finally {
            Logger.setSaveLogFlag(false);
            manager.init(root, 10 * 1024 * 1024L);
        }
    }
}

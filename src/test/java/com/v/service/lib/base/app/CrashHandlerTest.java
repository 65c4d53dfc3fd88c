/*
 * Installs CrashHandler with a listener that records what it is given, lets a thread die with an
 * uncaught IllegalStateException, and checks the report's title and body and the throwable passed
 * to the listener. The previous default handler is restored in a finally block.
 */
package com.v.service.lib.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that a crash reaches both listener methods.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionReachesTheListenerWithTheReport() throws Exception {
        // Arrays let the anonymous listener store values that the test reads after the thread
        // ends.
        final String[] report = new String[2];
        final Throwable[] crash = new Throwable[1];
        // Saved because init replaces the JVM's default uncaught exception handler for every later
        // test.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.getInstance().init(new ICrashListener() {
            public void onDefaultCrashMailMsg(String title, String msg) { report[0] = title; report[1] = msg; }
            public void onCustCrash(Throwable throwable) { crash[0] = throwable; }
        });
        try {
            Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so join returns only
            // after the listener has been called.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The title starts with the app label and version "1.0.0" and ends with the exception
        // message.
        assertTrue(report[0], report[0].startsWith("AI课堂_1.0.0_") && report[0].endsWith("_boom"));
        // The body lists the version name and version code on consecutive lines.
        assertTrue(report[1].contains("VersionName = 1.0.0\nVersionCode = 1"));
        assertTrue(report[1].contains("IllegalStateException: boom"));
        assertEquals("boom", crash[0].getMessage());
    }
}

/*
 * Checks the side effects the library's start-up leaves once Robolectric has created the app's
 * Application: the application instance is registered, the default project name is set, the error
 * log directory exists and a log task thread is running.
 */
package com.v.service.lib.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.log.LogManager;
import com.v.service.lib.base.log.LogRunnableTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Observes state only; nothing here calls init itself.
 */
@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {

    @Test
    public void applicationOnCreateRunsPreInitWithTheAppCallback() {
        // The app's Application (AiclassApplication) hooks its ICustomInitCallble into preInit.
        assertSame(RuntimeEnvironment.getApplication(), VLibBaseApplication.getInstance());
        // The default value comes from BaseDefaultConfig, not from anything set in this test.
        assertEquals("AIketang", BaseDefaultConfig.defaultProjectName.getDefaultValue());
        // The directory must already exist on disk after start-up.
        assertTrue(new File(LogManager.getInstance().getErrorLogDirPath()).isDirectory());
        // A LogRunnableTask thread must be among the JVM's live threads.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof LogRunnableTask));
    }
}

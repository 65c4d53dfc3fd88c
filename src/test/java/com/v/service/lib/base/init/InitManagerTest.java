package com.v.service.lib.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.v.service.lib.base.app.TestVLibApplication;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.log.LogManager;
import com.v.service.lib.base.log.LogRunnableTask;
import com.v.service.lib.base.process.ProcessServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestVLibApplication.class)
public class InitManagerTest {

    @Test
    public void applicationOnCreateRunsPreInitWithTheAppCallback() {
        TestVLibApplication app = (TestVLibApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VLibBaseApplication.getInstance());
        assertEquals("AIketang", BaseDefaultConfig.defaultProjectName.getDefaultValue());
        // customPreInit runs only after the default steps (log dirs, log thread, process service) succeeded
        assertTrue(app.customPreInitRan);
        assertTrue(new File(LogManager.getInstance().getErrorLogDirPath()).isDirectory());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof LogRunnableTask));
        assertEquals("1.0.0", ProcessServiceFactory.getProcessService().getVersionName());
    }
}

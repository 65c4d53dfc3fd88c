package com.v.service.lib.base.app;

import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.init.ICustomInitCallble;
import com.v.service.lib.base.init.InitManager;

import java.lang.reflect.Field;

/** Hooks an ICustomInitCallble into VLibBaseApplication the way AiclassApplication does. */
public class TestVLibApplication extends VLibBaseApplication {
    public boolean customPreInitRan;

    @Override
    public void onCreate() {
        try {
            // Robolectric builds an Application per test in one process; Android builds it once.
            Field instance = VLibBaseApplication.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        InitManager.getInstance().setCustomInitCallable(new ICustomInitCallble() {
            public boolean isNeedDefaultInit() { return true; }
            public boolean isNeedDefaultPreInit() { return true; }
            public void modifyDefaultConfig() { BaseDefaultConfig.defaultProjectName.setDefaultValue("AIketang"); }
            public void customPreInit() { customPreInitRan = true; }
            public void customInit() { }
        });
        super.onCreate();
    }
}

package com.v.service.lib.base.process;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.v.service.lib.base.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    public static class ScreenActivity extends BaseActivity {
        protected void onCreateTaskAddView() { }
        protected void onCreateTaskLoadData() { }
        protected void onCreateFindView(Bundle savedInstanceState) { }
        protected void onCreateAddListener(Bundle savedInstanceState) { }
        protected void onCreateInitData(Bundle savedInstanceState) { }
    }

    @Test
    public void keepsTheBaseActivities() {
        IProcessService service = ProcessServiceFactory.getProcessService();
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        assertTrue(service.getActivityList().contains(screen.get()));
        assertSame(screen.get(), BaseActivity.getLastActivity());
        screen.destroy();
        assertFalse(service.getActivityList().contains(screen.get()));
    }
}

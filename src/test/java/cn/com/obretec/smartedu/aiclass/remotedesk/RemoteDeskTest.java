package cn.com.obretec.smartedu.aiclass.remotedesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.com.obretec.smartedu.aiclass.view.svnc.StudentSvncView;
import teacherpc.RemoteDeskServer;

/** The teacher's screen broadcast: StudentSvncView → StudentRemoteView → RemoteDeskManager → RemoteNative. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeskTest {
    private RemoteDeskServer pc;

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
    }

    @Test
    public void framesAreDrawnIntoTheBitmapAndThePcClosingFinishesTheView() throws Exception {
        pc = new RemoteDeskServer(0, 64, 48);
        pc.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StudentSvncView view = new StudentSvncView(activity, activity);
        CountDownLatch finished = new CountDownLatch(1);
        view.setSvncFinishListener(finished::countDown);
        view.startRemoteView("127.0.0.1", pc.getPort(), "42");

        await(() -> pc.connections == 1);
        assertTrue(pc.identity, pc.identity.endsWith("_42"));
        assertTrue(pc.resolutionAccepted);
        pc.sendFrame(0xF800);
        await(() -> pc.acks == 1);
        assertEquals(Color.RED, RemoteDeskProvider.getRemoteDesk().getFrame().getPixel(10, 10));

        // a message of an unknown type drops the connection and the view connects again
        pc.sendMessage(9, new byte[4]);
        await(() -> pc.connections == 2);

        pc.sendClose();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertFalse(view.isActive());
    }
}

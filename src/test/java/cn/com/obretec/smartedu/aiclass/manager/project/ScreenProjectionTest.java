package cn.com.obretec.smartedu.aiclass.manager.project;

import static cn.com.obretec.smartedu.aiclass.remotedesk.RemoteDeskTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.view.Surface;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import cn.com.obretec.smartedu.aiclass.manager.project.model.ProjectionState;
import cn.com.obretec.smartedu.aiclass.manager.project.util.ProjectionUtil;
import teacherpc.ProjectionReceiver;

/** Screen projection: ProjectionUtil → ScreenProjector → ProjectionEncoder → ProjectSocketClient → the teacher PC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenProjectionTest.ShadowSurfaceEncoder.class)
public class ScreenProjectionTest {

    /** The encoder's input surface, which the virtual display draws into; the test queues the "drawn" frames. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceEncoder extends ShadowMediaCodec {
        static volatile MediaCodec codec;
        @RealObject MediaCodec real;

        @Implementation
        protected Surface createInputSurface() {
            return new Surface();
        }

        @Implementation
        @Override
        protected void native_start() {
            super.native_start();
            codec = real;
        }
    }

    static MediaProjection grantedProjection(Context context) throws Exception {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? new Binder() : type == boolean.class ? false : type == int.class ? 0 : null;
                });
        Constructor<MediaProjection> constructor = MediaProjection.class.getDeclaredConstructor(Context.class, IMediaProjection.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context, impl);
    }

    @Test
    public void screenFramesReachThePcUntilItSendsQuit() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        Context context = RuntimeEnvironment.getApplication();
        ProjectionState.mediaProjection = grantedProjection(context);
        ProjectionReceiver pc = new ProjectionReceiver(0);
        pc.start();

        ProjectionUtil.startProjection(context, "127.0.0.1", pc.getPort(), "7", 2);
        await(() -> ShadowSurfaceEncoder.codec != null && pc.sizes[4] != 0);
        assertEquals("7_2", pc.userInfo);
        for (int i = 0; i < 3; i++) {
            MediaCodec codec = ShadowSurfaceEncoder.codec;
            int index = codec.dequeueInputBuffer(1000000);
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.put(new byte[]{0, 0, 0, 1, 0x65, (byte) i});
            codec.queueInputBuffer(index, 0, 6, i, 0);
        }
        await(() -> pc.frames == 3);
        assertEquals(18, new File(pc.outputFile).length());

        pc.sendQuit();
        await(() -> pc.lastEnd != null);
        assertTrue(new File(pc.outputFile).delete());
        pc.close();
    }
}

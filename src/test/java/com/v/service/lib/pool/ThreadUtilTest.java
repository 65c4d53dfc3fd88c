package com.v.service.lib.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.v.service.lib.pool.interfaces.ICallableExecuteWork;
import com.v.service.lib.pool.interfaces.IRunnableExecuteWork;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtilTest {

    @Test
    public void runsRunnableAndCallableWorkOnThePool() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ThreadUtil.execute((IRunnableExecuteWork) ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(42), ThreadUtil.execute((ICallableExecuteWork<Integer>) () -> 6 * 7).get());
    }
}

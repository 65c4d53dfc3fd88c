/*
 * Keeps one ThreadPoolExecutor per distinct IPoolParameter, created on first use and looked up
 * under a lock on the map. When a pool has no free thread and no queue room, its rejection handler
 * puts the ServiceTask on a shared overflow queue instead of failing. A single scheduler thread
 * wakes every 50 ms, takes at most one task from that queue and submits it again, and after 2000
 * ticks (about 100 s) logs each pool. removeTask looks in the overflow queue first and then in the
 * pool's own queue.
 */
package com.v.service.lib.pool.core;

import android.util.Log;

import com.v.service.lib.pool.interfaces.IPoolParameter;
import com.v.service.lib.pool.interfaces.IThreadPoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager implements IThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";

    private final Map<IPoolParameter, ServiceThreadPool> threadPoolMap = new HashMap<IPoolParameter, ServiceThreadPool>();

    private static ThreadPoolManager instance;
    private final LinkedBlockingQueue<ServiceTask<?>> serviceTaskQueue = new LinkedBlockingQueue<ServiceTask<?>>();
    private final ScheduledExecutorService scheduler;
    /**
     * Runs on the thread that called execute; only ServiceTask instances are queued, any other
     * rejected Runnable is dropped without running.
     */
    private final RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable task,
                                      ThreadPoolExecutor executor) {
            if (task instanceof ServiceTask<?>) {
                Log.i(TAG, "task is runnableTask,task = " + task);
                serviceTaskQueue.offer((ServiceTask<?>) task);
            }
        }
    };
    private static final int TASK_QOS_PERIOD = 50;

    /**
     * 异步任务定时器
     */
    private final Runnable runTaskThread = new Runnable() {
        // Touched only by the single scheduler thread, so it needs no synchronization.
        private int count = 0;
        public void run() {
            ServiceTask<?> futureTask = serviceTaskQueue.poll();
            if (futureTask != null) {
                Log.i(TAG, "task is runnableTaskQueue poll futureTask = " + futureTask);
                // If the pool is still saturated, the task is rejected again and goes to the tail
                // of the overflow queue; with one task per tick, a backlog of 40 takes at least 2
                // seconds to drain.
                execute(futureTask);
            }
            count++;
            if (count > 2000)//100s输出一次日志
            {
                logRunningThreadsInfo();
                count = 0;
            }
        }
    };
    private final ScheduledFuture<?> taskHandler;

    private ThreadPoolManager() {
        // One scheduler thread, started here with no initial delay.
        scheduler = Executors.newScheduledThreadPool(1);
        taskHandler = scheduler.scheduleAtFixedRate(runTaskThread, 0L, TASK_QOS_PERIOD,
                TimeUnit.MILLISECONDS);
    }

    private ServiceThreadPool createOrGetThreadPool(IPoolParameter poolParameter) {
        synchronized (threadPoolMap) {
            // Lookup relies on the parameter's equals and hashCode; the shared
            // DefaultPoolParameter instance sends every default task to one pool.
            ServiceThreadPool threadPool = threadPoolMap.get(poolParameter);
            if (null == threadPool) {
                threadPool = new ServiceThreadPool(poolParameter);
                threadPoolMap.put(poolParameter, threadPool);
            }
            return threadPool;
        }
    }

    public synchronized static IThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    private class ServiceThreadPool extends ThreadPoolExecutor {
        public ServiceThreadPool(IPoolParameter poolParameter) {
            super(poolParameter.getCorePoolSize(), poolParameter
                    .getMaximumPoolSize(), poolParameter.getKeepAliveTime(),
                    TimeUnit.MILLISECONDS, poolParameter.getPoolQueueSize() == 0 ? new SynchronousQueue<Runnable>()
                    : new ArrayBlockingQueue<Runnable>(poolParameter.getPoolQueueSize()),
                    new CommonThreadFactory(String.valueOf(poolParameter)), handler);
            this.allowCoreThreadTimeOut(poolParameter
                    .isAllowCoreThreadTimeOut());
        }
    }

    private void logRunningThreadsInfo() {
        synchronized (threadPoolMap) {
            Set<IPoolParameter> set = threadPoolMap.keySet();
            Log.i(TAG, "threadPoolMap info start ==>");
            for (IPoolParameter type : set) {
                ServiceThreadPool pool = threadPoolMap.get(type);
                Log.i(TAG, "pool : " + pool + ";" + "type : " + type);
            }
            Log.i(TAG, "threadPoolMap info end ==>");
        }
    }

    public <T> void execute(ServiceTask<T> futureTask) {
        if (null != futureTask) {
            // The pool is chosen by the task's own parameter, so tasks with equal parameters share
            // threads.
            createOrGetThreadPool(futureTask.getPoolParameter()).execute(
                    futureTask);
        }
    }

    public <T> boolean removeTask(ServiceTask<T> futureTask) {

        if (futureTask == null) {
            Log.w(TAG, "execute mothod removeTask task is null.");
            return true;
        }
        boolean result = false;
        ThreadPoolExecutor threadPool;
        synchronized (threadPoolMap) {
            threadPool = threadPoolMap.get(futureTask.getPoolParameter());
        }
        // Returns false when no pool exists yet for the task's parameter.
        if (threadPool != null) {
            // A task waiting in the overflow queue is in no executor queue, so it must be removed
            // from there.
            if (serviceTaskQueue.contains(futureTask)) {
                result = this.serviceTaskQueue.remove(futureTask);
            } else {
                result = threadPool.remove(futureTask);
            }
        }
        return result;
    }
}

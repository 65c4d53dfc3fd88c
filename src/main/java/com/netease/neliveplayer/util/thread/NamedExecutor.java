/*
 * Wraps a bounded ThreadPoolExecutor whose threads are named after a caller-given prefix, and also
 * offers a pass-through executor that runs tasks on the calling thread. The constructor builds the
 * pool once from a PoolConfig, using NamedThreadFactory for non-daemon, normal-priority threads
 * and a discard policy for overflow. execute then forwards each task under the instance lock, or
 * drops it if there is no live pool.
 */
package com.netease.neliveplayer.util.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可命名的通用线程池
 */
public final class NamedExecutor implements Executor {

    /**
     * Runs each task synchronously on the caller's thread, so any exception from the task reaches
     * the caller directly.
     */
    public static final Executor DIRECT_EXECUTOR = new Executor() {

        @Override
        public final void execute(final Runnable runnable) {

            runnable.run();
        }
    };

    /**
     * 线程池参数配置
     */
    public static final class PoolConfig {

        public int corePoolSize = 4;

        public int maximumPoolSize = 4;

        /**
         * This value is in milliseconds and is passed with TimeUnit.MILLISECONDS, so the default
         * of 10 * 1000 lets idle threads exit after 10 seconds, core threads included when
         * allowCoreThreadTimeOut is true.
         */
        public int keepAliveTime = 10 * 1000;

        public boolean allowCoreThreadTimeOut = true;

    }

    static final class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private final String namePrefix;

        NamedThreadFactory(final String threadName) {

            final SecurityManager s = System.getSecurityManager();
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = threadName + "#";
        }

        @Override
        public final Thread newThread(final Runnable r) {

            // Numbering starts at 1, so a prefix "io" yields threads named io#1, io#2 and so on. A
            // stack size of 0 leaves the choice to the platform.
            final Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    private ExecutorService executor;

    // 线程名
    private final String threadName;

    private final PoolConfig poolConfig;

    public NamedExecutor(String threadName, PoolConfig config) {

        this.threadName = threadName;
        this.poolConfig = config;
        synchronized (this) {
            if (this.executor == null || this.executor.isShutdown()) {
                final ThreadFactory factory = new NamedThreadFactory(this.threadName);
                // With the default config, 4 running tasks plus 20 queued ones are accepted. A
                // 25th task submitted while all of them are busy is silently dropped by
                // DiscardPolicy.
                final RejectedExecutionHandler policy = new ThreadPoolExecutor.DiscardPolicy();
                ThreadPoolExecutor pool = null;
                PoolConfig c = this.poolConfig;
                pool =
                        new ThreadPoolExecutor(c.corePoolSize, c.maximumPoolSize, c.keepAliveTime, TimeUnit.MILLISECONDS,
                                new LinkedBlockingQueue<Runnable>(20), factory, policy);

                pool.allowCoreThreadTimeOut(c.allowCoreThreadTimeOut);
                this.executor = pool;
            }
        }
    }

    @Override
    public final void execute(final Runnable runnable) {

        synchronized (this) {
            if (this.executor == null || this.executor.isShutdown())
                return;
            this.executor.execute(runnable);
        }
    }

}

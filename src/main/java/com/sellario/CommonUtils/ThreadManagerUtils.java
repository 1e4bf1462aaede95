/*
 * Runs background tasks on one shared fixed-size pool of daemon threads, with at least two threads
 * and otherwise one per processor. Extra tasks wait in an unbounded queue. Idle threads, core ones
 * included, end after 30 seconds and are recreated on demand.
 */
package com.sellario.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池
 */
public final class ThreadManagerUtils {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ThreadPoolExecutor EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger();
        EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadManager-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive once the other threads have ended.
                thread.setDaemon(true);
                return thread;
            }
        });
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private ThreadManagerUtils() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

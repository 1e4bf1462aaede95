/*
 * Lazily creates one shared executor with three fixed threads for image work and hands it out
 * through getPoolProxy.
 */
package com.sellario.ImageLib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Function: 图片库的后台线程池
 */
public class ImageThreadPool {

    private static PoolProxy poolProxy;

    /**
     * synchronized so that two first callers cannot each build a pool.
     */
    public static synchronized PoolProxy getPoolProxy() {
        if (poolProxy == null) {
            poolProxy = new PoolProxy(3);
        }
        return poolProxy;
    }

    public static class PoolProxy {
        private final ExecutorService executor;

        PoolProxy(int threadCount) {
            executor = Executors.newFixedThreadPool(threadCount);
        }

        public void execute(Runnable task) {
            executor.execute(task);
        }
    }
}

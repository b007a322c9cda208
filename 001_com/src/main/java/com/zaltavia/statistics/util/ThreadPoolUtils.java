/*
 * Builds ThreadPoolExecutors whose keep-alive is measured in seconds, with an unbounded queue and
 * the abort rejection policy.
 */
package com.zaltavia.statistics.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    public static ThreadPoolExecutor createThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // With an unbounded LinkedBlockingQueue the pool never starts more than corePoolSize
        // threads, so extra tasks wait in the queue; AbortPolicy only rejects after shutdown.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolExecutor createSingleThreadPool(int keepAliveTime) {
        return createThreadPool(1, 1, keepAliveTime);
    }
}

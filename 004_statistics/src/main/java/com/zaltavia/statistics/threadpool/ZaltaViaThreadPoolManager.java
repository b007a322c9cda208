/*
 * Keeps a single, lazily created pool instance of size three, which is reached only through the
 * getInstance accessor.
 */
package com.zaltavia.statistics.threadpool;

public class ZaltaViaThreadPoolManager extends ThreadPool {
    private static final int POOL_SIZE = 3;
    private static ZaltaViaThreadPoolManager sInstance = null;

    private ZaltaViaThreadPoolManager() {
        super(POOL_SIZE);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot both see null and
     * build two pools.
     */
    public synchronized static ZaltaViaThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZaltaViaThreadPoolManager();
        }
        return sInstance;
    }
}

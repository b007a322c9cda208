/*
 * Runnable that is posted to the write thread while a caller on another thread waits in
 * awaitResult for its loadData value. Both sides share one ReentrantLock: run stores the result
 * and signals. The done flag lets awaitResult return at once if run has already finished. The
 * waiter rechecks every 5 seconds and prints a timeout trace each time the job is still not done.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class BlockingJob<T> implements Runnable {
	final EventStorage storage;
	private T result;
	private Lock lock;
	private Condition condition;
	private volatile boolean done;
	private int waitCount;

	BlockingJob(EventStorage eventStorage) {
		storage = eventStorage;
		result = null;
		lock = new ReentrantLock();
		condition = lock.newCondition();
		done = false;
		waitCount = 0;
	}

	public T awaitResult() {
		try {
			lock.lockInterruptibly();
			while (true) {
				if (done) {
					return result;
				}
				condition.await(5, TimeUnit.SECONDS);
				waitCount = 1 + waitCount;
				if (!done) {
					new RuntimeException("time out" + waitCount).printStackTrace();
				}
			}
		} catch (Exception e) {
			LogUtils.error("getdata", e.toString());
		} finally {
			lock.unlock();
		}
		return result;
	}

	public abstract T loadData();

	@Override
	public void run() {
		try {
			lock.lockInterruptibly();
			result = loadData();
			condition.signalAll();
		} catch (Exception e) {
			LogUtils.error("GetDataJob", "getData", e);

		} finally {
			// Set in finally so a loadData that throws still releases the waiter, which then gets
			// null.
			done = true;
			lock.unlock();
		}
	}
}

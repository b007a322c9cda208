/*
 * Runnable base whose run calls doWork and then cleanup, printing and swallowing any Throwable
 * from either, so the running thread never receives one.
 */
package com.zaltavia.statistics.task;

public abstract class AsyncJob implements Runnable {

	@Override
	public void run() {
		try {
			doWork();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			finishJob();
		}
	}

	private void finishJob() {
		try {
			cleanup();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected abstract void doWork();

	protected void cleanup() {
	}
}

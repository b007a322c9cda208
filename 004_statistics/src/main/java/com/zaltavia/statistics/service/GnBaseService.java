/*
 * Base for the executor-backed task services: add records a tag in a shared set and hands the
 * command to the subclass's executor, while remove, removeAll and isExist edit or query that set
 * under the instance lock.
 */
package com.zaltavia.statistics.service;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public abstract class GnBaseService {
	/**
	 * Assigned by each subclass constructor.
	 */
	protected ExecutorService mExecutorService = null;
	protected Set<String> mTaskSet = new HashSet<String>();

	public void add(GnCommand command, String taskTag) {
		synchronized (this) {
			mTaskSet.add(taskTag);

			mExecutorService.execute(command);
		}
	}

	public void remove(String taskTag) {
		synchronized (this) {
			mTaskSet.remove(taskTag);
		}
	}

	public void removeAll() {
		synchronized (this) {
			mTaskSet.clear();
		}
	}

	public boolean isExist(String taskTag) {
		synchronized (this) {
			return mTaskSet.contains(taskTag);
		}
	}

	public void shutdown() {
		
	}

}

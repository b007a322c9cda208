/*
 * Runnable type accepted by the task services' add method.
 */
package com.zaltavia.statistics.service;

public interface GnCommand extends Runnable {
	void run();
}

/*
 * Pausing only sets a flag under pauseLock. Each worker checks it in beforeExecute, just before
 * running its next task, and blocks on the unpaused condition until restart clears the flag and
 * signals. Tasks already running are never interrupted, and new tasks keep queuing while the pool
 * is paused.
 */
package com.dradelin.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool whose workers wait before each task while it is paused.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	/**
	 * Read and written only while pauseLock is held.
	 */
	private boolean isPaused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition unpaused = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// A loop rather than a single check, because await can return without a signal.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException e) {
			// Restores the worker's interrupt flag, which await cleared, and lets the task go
			// ahead.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void restart() {
		pauseLock.lock();
		try {
			isPaused = false;
			// signalAll, so every worker waiting to start a task resumes, not just one.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}

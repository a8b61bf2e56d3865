/*
 * Runs a callback while holding a lock, waiting a bounded time to take it; a timeout or an
 * interrupted wait goes to the callback's failure hook instead, and the lock is released after
 * onLocked even if it throws.
 */
package com.talvizo.qunimei.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

final class TimedLockTask implements Runnable {
	final Lock lock;
	final long timeout;
	final ThreadUtils.LockCallback callback;

	TimedLockTask(Lock lock, ThreadUtils.LockCallback callback) {
		super();
		this.lock = lock;
		// Sixty thousand milliseconds: run waits at most one minute for the lock.
		this.timeout = 60 * 1000;
		this.callback = callback;
	}

	@Override
	public final void run() {
		boolean acquired = false;
		try {
			acquired = lock.tryLock(this.timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!acquired) {
			AssertLogger.fail();
			callback.onLockFailed();
			return;
		}

		try {
			callback.onLocked();
		} finally {
			lock.unlock();
		}
	}
}

/*
 * Starts runnables on new named threads. lockWithCallback wraps the lock and callback in a
 * TimedLockTask and runs it that way, so the caller returns immediately.
 */
package com.talvizo.qunimei.util;

import java.util.concurrent.locks.Lock;

public final class ThreadUtils {

	public static interface LockCallback {
		void onLocked();

		void onLockFailed();
	}
	
	public static void startNamedThread(Runnable runnable, String threadName) {
		Thread thread = new Thread(runnable);
		thread.setName(threadName);
		thread.start();
	}

	public static void lockWithCallback(Lock lock, LockCallback callback, String threadName) {
		startNamedThread(new TimedLockTask(lock, callback), threadName);
	}
}

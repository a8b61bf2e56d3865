/*
 * Routes assertion failures and runtime exceptions either to a throw or to StatisticsManager error
 * reporting, depending on a debug flag that is set to false the first time it is read. Reported
 * exceptions are wrapped in the private NewsAssertException, and its message constructor adds a
 * fixed prefix. fail and failWithMessage build a new exception and pass it to throwOrReport.
 * logException and failIfDebug act only in debug mode, while reportException reports
 * unconditionally.
 */
package com.talvizo.qunimei.util;

import com.talvizo.qunimei.core.assist.StatisticsManager;

public final class AssertLogger {

	private static final class NewsAssertException extends RuntimeException {
		private static final long serialVersionUID = -4828281209930552818L;
		
		public NewsAssertException(String message) {
			super("[NewsAssert]"+message);
		}
		
		public NewsAssertException(RuntimeException e) {
			super(e);
		}
		
	}
	
	private static Boolean debugEnabled;
	
	private static boolean isDebug() {
		if (debugEnabled == null){
			debugEnabled = false;
		}
		return debugEnabled;
	}
	
	public static void failIfDebug() {
		if (isDebug()) {
			failWithMessage("");
		} 
	}
	
	public static void logException(RuntimeException e) {
		if (isDebug()) {
			throwOrReport(e);
		} 
	}

	public static void fail() {
		failWithMessage("");
	}
	
	public static void reportException(RuntimeException e) {
		StatisticsManager.getInstance().reportError(new NewsAssertException(e));
	}

	public static void failWithMessage(String message) {
		throwOrReport(new NewsAssertException(message));
	}

	public static void throwOrReport(RuntimeException e) {
		if (isDebug()) {
			throw e;
		} else {
			// An exception that is already a NewsAssertException is reused rather than wrapped
			// again, so reports carry one level of wrapping.
			NewsAssertException eReport = e instanceof NewsAssertException ? (NewsAssertException) e : new NewsAssertException(e);
			StatisticsManager.getInstance().reportError(eReport);
		}
	}

}

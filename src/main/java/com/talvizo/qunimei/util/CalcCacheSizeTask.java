/*
 * Runnable that posts a reset event and computes the total cache size. From a finally block it
 * posts that size in a TimestampEvent, which is 0 if the calculation failed.
 */
package com.talvizo.qunimei.util;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.event.TimestampEvent;
import com.talvizo.qunimei.event.CacheSizeResetEvent;

final class CalcCacheSizeTask implements Runnable {
	@Override
	public void run() {
		NewsApplication.postEvent(new CacheSizeResetEvent());
		long cacheSize = 0;
		try {
			cacheSize = CacheManager.calcCacheSize();
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		} finally {
			NewsApplication.postEvent(new TimestampEvent(cacheSize));
		}
	}
}

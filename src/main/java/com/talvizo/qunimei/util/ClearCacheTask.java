/*
 * Runnable that deletes every collected cache file in list order. It posts a start event, then
 * IntPair(done, total) after each file whether or not the delete succeeded, e.g. (3, 10) after the
 * third of ten. A cleared event follows from a finally block. A failed delete is reported, and the
 * loop continues.
 */
package com.talvizo.qunimei.util;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.event.CacheClearedEvent;
import com.talvizo.qunimei.event.IntPair;
import com.talvizo.qunimei.event.ClearCacheStartEvent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

final class ClearCacheTask implements Runnable {

	@Override
	public void run() {
		NewsApplication.postEvent(new ClearCacheStartEvent());
		try {
			List<File> filesToDelete = new LinkedList<File>();
			CacheManager.collectCacheFiles(filesToDelete);

			for (int i = 0; i < filesToDelete.size(); i++) {
				File f = filesToDelete.get(i);
				boolean result = f.delete();
				if (!result) {
					AssertLogger.failWithMessage("");
				}
				NewsApplication.postEvent(new IntPair(i + 1, filesToDelete.size()));
			}
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		} finally {
			NewsApplication.postEvent(new CacheClearedEvent());
		}
	}

}

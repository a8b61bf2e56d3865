/*
 * Measures and clears the app's cache directories and reports how much external storage is free.
 * collectCacheFiles gathers the files under the internal cache dir, plus the external one when it
 * is mounted, into one list. calcCacheSize sums that list, and ClearCacheTask deletes it. The
 * start methods run those tasks on new named threads, so their results arrive as posted events.
 */
package com.talvizo.qunimei.util;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.assist.StatisticsManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class CacheManager {

	static long calcCacheSize() {
		List<File> files = new LinkedList<File>();
		collectCacheFiles(files);
		long cacheSize = 0L;
		for (File f : files) {
			cacheSize += f.length();
		}
		return cacheSize;
	}

	public static void reportStorageLevel() {
		long avalibleSize = CommonUtils.getAvailableExternalBytes();
		StatisticsManager.EventName event;
		// Unmounted storage yields -1, which falls into the small band, and the MB division is
		// skipped for non-positive values, so -1.0 is reported. With 45 MB free the medium event
		// is sent with 45.0.
		if (avalibleSize <= MB_30) {
			event = StatisticsManager.EventName.AVALIBLE_EXTERNAL_STORAGE_SMALL;
		} else if (avalibleSize <= MB_60) {
			event = StatisticsManager.EventName.AVALIBLE_EXTERNAL_STORAGE_MEDIUM;
		} else if (avalibleSize < MB_100) {
			event = StatisticsManager.EventName.AVALIBLE_EXTERNAL_STORAGE_LARGE;
		} else {
			return;
		}
		double sizeInMB = avalibleSize > 0 ? avalibleSize / MBF : avalibleSize;
		StatisticsManager.getInstance().onEventWithParam(event, String.valueOf(sizeInMB));

	}

	public static long getCacheLimit() {
		long maxLimit = 0;
		if (CommonUtils.isExternalStorageMounted()) {
			long availableBytes = CommonUtils.getAvailableExternalBytes();
			// At or below 150 MB free the limit is 60% of the free space, so 100 MB gives 60 MB;
			// above 150 MB it is fixed at 100 MB.
			if (availableBytes <= MB_150) {
				float f = availableBytes * 0.6F;
				maxLimit = (long) f;
			} else {
				maxLimit = MB_100;
			}
		} else {
			// Without external storage the limit is 90% of free internal space, capped at 30 MB;
			// for example, 20 MB free gives 18 MB.
			float f = CommonUtils.getAvailableInternalBytes();
			maxLimit = (long) (f * 0.9F);
			if (maxLimit >= MB_30) {
				maxLimit = MB_30;
			}
		}
		return maxLimit;
	}

	public static boolean hasFreeExternalSpace() {
		return CommonUtils.isExternalStorageMounted() && CommonUtils.getAvailableExternalBytes() >= MB_10;
	}

	private static final long MB_10 = 1024 * 1024 * 10;
	private static final long MB_30 = 1024 * 1024 * 30;
	private static final long MB_60 = 1024 * 1024 * 60;
	private static final long MB_100 = 1024 * 1024 * 100;
	private static final long MB_150 = 1024 * 1024 * 150;
	private static final double MBF = 1024 * 1024;

	public static void startClearCache() {
		Thread t = new Thread(new ClearCacheTask());
		t.setName("thread-clearCache");
		t.start();
	}

	public static void startCalcCacheSize() {
		Thread t = new Thread(new CalcCacheSizeTask());
		t.setName("thread-calc-cache-size");
		t.start();
	}

	static void collectCacheFiles(List<File> filesToDelete) {
		File internalDir = NewsApplication.getInstance().getCacheDir();
		if (internalDir != null && internalDir.isDirectory()) {
			collectFiles(internalDir, filesToDelete);
		}
		if (CommonUtils.isExternalStorageMounted()) {
			File externalDir = NewsApplication.getInstance().getExternalCacheDir();
			if (externalDir != null && externalDir.exists()) {
				collectFiles(externalDir, filesToDelete);
			}
		}

	}

	private static void collectFiles(File dir, List<File> filesToDelete) {
		if (!dir.exists() || !dir.isDirectory()) {
			AssertLogger.failWithMessage("");
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A directory's contents are added before the directory itself, so deleting in list
			// order empties each directory before removing it; the root cache dirs are never
			// added.
			if (f.isDirectory()) {
				collectFiles(f, filesToDelete);
			}
			filesToDelete.add(f);
		}
	}

}

/*
 * Static helpers for file and stream I/O, connectivity and telephony queries, screen metrics, URL
 * and size formatting, hashing with XOR/Base64 encoding, storage space and publish-time text. Most
 * of them reach the system through the NewsApplication singleton, so the application must exist
 * before they are called. The stream readers close what they wrap through closeQuietly, which
 * hands close failures to AssertLogger. The two screen-size getters share one cached
 * DisplayMetrics.
 */
package com.talvizo.qunimei.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.config.AppSettings;
import com.umeng.socialize.net.utils.Base64;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class CommonUtils {

	/**
	 * Filled on the first getScreenWidth or getScreenHeight call and reused afterwards, so later
	 * display changes are not picked up.
	 */
	private static DisplayMetrics displayMetrics;
	private static byte[] xorKey = {};

	public static String readFileToString(File file) throws IOException {
		// The stream is closed by readStreamToString when it closes the reader that wraps it.
		InputStream in = new FileInputStream(file);
		return readStreamToString(in);
	}

	public static void writeFile(String content, File file) throws IOException {
		FileWriter out = null;
		try {
			// An existing file is overwritten from the start because FileWriter opens it without
			// append; a false result from createNewFile becomes an IOException.
			if (!file.exists()) {
				boolean created = file.createNewFile();
				if (!created) {
					throw new IOException("new file failed!");
				}
			}
			out = new FileWriter(file);
			out.write(content);
		} finally {
			closeQuietly(out);
		}
	}

	public static String readAssetAsString(String path) throws IOException {
		InputStream inputStream = NewsApplication.getInstance().getAssets().open(path);
		return readStreamToString(inputStream);
	}

	/**
	 * Decodes with the platform default charset and appends a newline after every line, including
	 * the last, so "a\r\nb" becomes "a\nb\n" and an empty stream gives an empty result.
	 */
	private static String readStreamToString(InputStream inputStream) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			StringBuilder content = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");

			}
			return content.toString();
		} finally {
			closeQuietly(reader);
		}
	}

	/**
	 * Null is ignored. A failed close goes to logException, which acts only in debug mode, and its
	 * stack trace is printed, so callers never receive the IOException.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			AssertLogger.logException(new RuntimeException(e));
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any exception during the lookup counts as no network, just like a missing or unavailable
		// one.
		try {
			final NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null && network.isAvailable()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isWifiConnected() {
		boolean isWifi = false;
		ConnectivityManager cm = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
			isWifi = true;
		}
		return isWifi;
	}

	public static String urlEncodeIfNeeded(String content) throws UnsupportedEncodingException {
		if (!TextUtils.isEmpty(content)) {
			// Encodes only when the default-charset byte count differs from the character count,
			// meaning some character needs several bytes: "abc" is returned as is, while two
			// Chinese characters are six UTF-8 bytes and get encoded. Pure ASCII input with spaces
			// or symbols stays unencoded.
			if (content.getBytes().length != content.length()) {
				return URLEncoder.encode(content, "UTF-8");
			}
		}
		return content;
	}

	public static int getScreenWidth() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) NewsApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);
		}
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) NewsApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);
		}

		return displayMetrics.heightPixels;
	}

	public static String getStringRes(int id) {
		return NewsApplication.getInstance().getResources().getString(id);
	}

	public static String addBaseUrl(String url) {
		// Anything starting with "http", including https URLs, is returned unchanged. Other paths
		// get the base host prepended, with a slash inserted if missing, so "a/b" and "/a/b" both
		// end in "/a/b".
		if (!url.startsWith("http")) {
			StringBuffer sb = new StringBuffer();
			sb.append("http://news.example");
			if (!url.startsWith("/")) {
				sb.append("/");
			}
			return sb.append(url).toString();
		}
		return url;
	}

	public static String formatFileSize(long size) {
		// Picks the unit by threshold: sizes of 1048576 bytes and up are passed as float
		// megabytes, sizes of 1024 and up as float kilobytes, and smaller sizes as the raw long.
		if (size >= 1048576L) {
			return String.format(Locale.CHINA, "", size / 1024.0f / 1024.0f);
		} else if (size >= 1024L) {
			return String.format(Locale.CHINA, "", size / 1024.0f);
		} else {
			return String.format(Locale.CHINA, "", size);
		}
	}

	/**
	 * Output is closed before input through nested finally blocks, and any exception, including
	 * one from close, propagates to the caller.
	 */
	public static void copyFile(File from, File to) throws IOException {
		InputStream input = null;
		try {
			input = new FileInputStream(from);
			OutputStream output = null;
			try {
				output = new FileOutputStream(to);
				copyStream(input, output);
			} finally {
				if (output != null) {
					output.close();
				}
			}
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then flushes, but leaves both streams open
	 * for the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int len = 0;
		while ((len = input.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
		output.flush();
	}

	/**
	 * Returns null for null or empty input and whenever hashing fails; otherwise it returns the
	 * hex digest of the UTF-8 bytes.
	 */
	public static String hashString(String content) {
		String hash = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				hash = hashBytes(content.getBytes("UTF-8"), "");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return hash;

	}

	private static String hashBytes(byte[] bytes, String algorithm) {
		String result = null;
		try {
			// Any exception from MessageDigest or the loop leaves result null.
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.reset();
			digest.update(bytes);
			byte[] md = digest.digest();

			StringBuilder hexString = new StringBuilder(md.length * 2);
			for (byte m : md) {
				// Each digest byte becomes two hex digits, high nibble first; masking with 0xFF
				// stops sign extension, so byte 0x0A yields "0a" and 0xF3 yields "f3".
				hexString.append(Integer.toHexString((m & 0x000000FF) >> 4));
				hexString.append(Integer.toHexString(m & 0x0000000F));
			}
			result = hexString.toString();
		} catch (Exception e) {
		}
		return result;
	}

	public static String getOperatorName() {
		TelephonyManager manager = (TelephonyManager) NewsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the first non-empty value among the network operator name, the numeric network
		// operator code and the SIM operator.
		String info = manager.getNetworkOperatorName();
		if (TextUtils.isEmpty(info)) {
			info = manager.getNetworkOperator();
		}
		if (TextUtils.isEmpty(info)) {
			info = manager.getSimOperator();
		}
		return info;
	}

	public static String getNetworkType() {
		ConnectivityManager conn = (ConnectivityManager) NewsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String info;
		// Wi-Fi takes precedence over mobile. The mobile branch maps the telephony network type,
		// and both an unlisted type and no connection give "none".
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			info = "wifi";
		} else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
			TelephonyManager manager = (TelephonyManager) NewsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			switch (manager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				info = "";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				info = "";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				info = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				info = "";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				info = "";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				info = "";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				info = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				info = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				info = "UMTS";
				break;
			default:
				info = "none";
			}
		} else {
			info = "none";
		}

		return info;
	}

	public static <T> void copyAll(List<T> source, List<T> target) {
		// Appends in source order without clearing target; a null or empty source or a null target
		// makes this a no-op.
		if (source != null && !source.isEmpty() && target != null) {
			for (T t : source) {
				target.add(t);
			}
		}
	}

	public static boolean shouldRestrictMobileData() {
		// True only when the smart no-image setting is on and Wi-Fi is not connected, whether or
		// not any other network is up.
		return AppSettings.getInstance().isSmartNoImageOn() && !isWifiConnected();
	}

	public static String getFileExtension(String path) {
		// Keeps everything after the last dot, so "a/b.tar.gz" gives "gz". With no dot,
		// lastIndexOf returns -1 and the whole path comes back.
		int start = path.lastIndexOf('.');
		return path.substring(start + 1);
	}

	public static boolean ensureDirectory(String dirPath) {
		File dir = new File(dirPath);
		// Returns true if anything already exists at the path, without checking that it is a
		// directory; otherwise it returns the mkdirs result.
		if (dir.exists()) {
			return true;
		}
		return dir.mkdirs();
	}

	public static File getDownloadDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	public static boolean ensureNetwork(Activity activity) {
		// Shows the no-network toast on the given activity before returning false, so callers only
		// need to stop their work.
		if (!isNetworkAvailable()) {
			ToastUtil.getInstance().showNoNetworkToast(activity);
			return false;
		}
		return true;
	}

	public static String xorBase64Encode(String strWithPlaceHolder) {
		// Hashes the input with hashString and takes the hex digest's UTF-8 bytes. Byte i is XORed
		// with key byte i % key length, and the result is Base64-encoded; a zero-length byte array
		// gives null.
		String str = hashString(strWithPlaceHolder);
		byte[] strBytes = null;
		try {
			strBytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		if (strBytes.length > 0) {
			byte[] src = new byte[strBytes.length]; // 源byte
			for (int i = 0; i < strBytes.length; i++) {// 循环对数据进行异或操作
				src[i] = (byte) (strBytes[i] ^ xorKey[i % xorKey.length]);
			}
			return Base64.encodeBase64String(src);
		}
		return null;

	}

	public static boolean isExternalStorageMounted() {
		// Only the fully mounted read-write state counts, so a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	protected static long getAvailableInternalBytes() {
		android.os.StatFs stat = new android.os.StatFs(Environment.getDataDirectory().getPath());
		// Block size and count are held as longs before multiplying, so the product of available
		// blocks and block size does not overflow int on large volumes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	protected static long getAvailableExternalBytes() {
		// The value -1 signals unmounted external storage; CacheManager places it in its lowest
		// storage band.
		long availableSpace = -1L;
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			android.os.StatFs stat = new android.os.StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSpace = availableBlocks * blockSize;
		}
		return availableSpace;
	}

	/**
	 * 根据发布时间 返回 刚刚，几分钟前，几小时前，否则返回日期
	 * 
	 * @param context
	 * @param articleTime 发布时间（秒）
	 * @return
	 */
	public static String formatRelativeTime(Context context, long articleTime) {
		StringBuffer result = new StringBuffer();
		// Works in seconds. A difference of 7500 s gives min = 125 and hour = floor(125 / 60) = 2,
		// so the hours text is used. A difference of zero or less, or of 19 hours or more,
		// switches to the formatted date.
		long currentTime = System.currentTimeMillis() / 1000;
		long diffTime = currentTime - articleTime;
		long min = (long) Math.floor(diffTime / 60f);
		long hour = (long) Math.floor(diffTime / 60L / 60f);
		if (diffTime <= 0 || hour >= 19L) {
			result.append(new SimpleDateFormat("", Locale.CHINA).format(articleTime * 1000L));
		} else if (hour >= 1L) {
			result.append(hour + context.getString(R.string.publish_hour_ago));
		} else if (min >= 1L) {
			result.append(min + context.getString(R.string.publish_minute_ago));
		} else
			result.append(context.getString(R.string.publish_just_now));

		return result.toString();
	}

	public static String formatDate(long articleTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// articleTime is in seconds and is scaled to milliseconds in long arithmetic before
		// formatting.
		return sdf.format(articleTime * 1000);
	}

	public static int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		float px = dp * r.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5 px, which becomes 5.
		return (int) (px + 0.5f);
	}

	private static boolean hasFraction(double f) {
		// For non-negative values this is true only when the fractional part exceeds 0.1, so 2.05
		// counts as whole and 2.5 as fractional.
		return (f - (long) f) > 0.1;
	}

	public static String formatFileSizeDetailed(long size) {

		String result = "";
		// Picks GB, MB or KB by threshold and passes a fractional value only when hasFraction
		// allows it. 1610612736 bytes is exactly 1.5 GB and goes as 1.5, while 1073741824 goes as
		// the whole number 1. Kilobytes use integer division, and sizes below 1024 leave result at
		// its initial value.
		if (size >= 1073741824L) {
			double f = size / 1024.0 / 1024.0 / 1024.0;
			if (hasFraction(f)) {
				result = String.format(Locale.CHINA, "", f);
			} else {
				result = String.format(Locale.CHINA, "", (long) f);
			}
		} else if (size >= 1048576L) {
			double f = size / 1024.0 / 1024.0;
			if (hasFraction(f)) {
				result = String.format(Locale.CHINA, "", f);
			} else {
				result = String.format(Locale.CHINA, "", (long) f);
			}
		} else if (size >= 1024L) {
			result = String.format(Locale.CHINA, "", size / 1024);
		}
		return result;
	}

	public static int getVersionCode() throws PackageManager.NameNotFoundException {

		NewsApplication context = NewsApplication.getInstance();
		String pkName = context.getPackageName();
		// Reads the versionCode of this app's own package, and NameNotFoundException passes to the
		// caller.
		return context.getPackageManager().getPackageInfo(pkName, 0).versionCode;

	}

}

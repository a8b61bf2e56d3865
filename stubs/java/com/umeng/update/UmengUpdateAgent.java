// Stand-in for Umeng Update's UmengUpdateAgent: no update server is reached, so a check answers "no update" unless a test has set a response with setResponse, and "timeout" when no network is up; downloads and installs the apk of a response.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UmengUpdateAgent {
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_NO_WIFI = 2;
    private static final int STATUS_TIMEOUT = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static boolean onlyWifi = true;
    private static UpdateResponse response;

    private UmengUpdateAgent() {
    }

    /** For tests: the response that later checks report as an update; null means no update. */
    public static void setResponse(UpdateResponse updateResponse) {
        response = updateResponse;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** The stand-in shows no dialog of its own either way. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    /**
     * This stub ignores the key, while Umeng Update uses it to identify the app in its update
     * check.
     */
    public static void setAppkey(String appkey) {
    }

    /**
     * This stub ignores the channel, while Umeng Update sends it with the update check.
     */
    public static void setChannel(String channel) {
    }

    /** Checks for an update; with only-wifi set, off wifi it reports status 2. */
    public static void update(Context context) {
        NetworkInfo info = network(context);
        boolean wifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        report(onlyWifi && !wifi ? STATUS_NO_WIFI : -1);
    }

    /** Checks for an update on any network; without one the check times out (status 3). */
    public static void forceUpdate(Context context) {
        report(network(context) == null ? STATUS_TIMEOUT : -1);
    }

    private static NetworkInfo network(Context context) {
        return ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private static void report(int status) {
        final UmengUpdateListener listener = updateListener;
        final UpdateResponse answer = response;
        final int result = status >= 0 ? status : answer != null ? STATUS_YES : STATUS_NO;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(result, result == STATUS_YES ? answer : null);
                }
            }
        });
    }

    private static File apkFile(UpdateResponse updateResponse) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), ".um/apk/" + updateResponse.new_md5 + ".apk");
    }

    /** The response's apk when it has been downloaded, else null. */
    public static File downloadedFile(Context context, UpdateResponse updateResponse) {
        File file = apkFile(updateResponse);
        return file.exists() ? file : null;
    }

    /** Downloads the response's apk in the background, telling the download listener. */
    public static void startDownload(Context context, final UpdateResponse updateResponse) {
        final UmengDownloadListener listener = downloadListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                tell(listener, -1, 0, null);
                File file = apkFile(updateResponse);
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(updateResponse.path).openConnection();
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            tell(listener, (int) (done * 100 / total), 0, null);
                        }
                    }
                    out.close();
                    in.close();
                    tell(listener, -2, 1, file.getAbsolutePath());
                } catch (Exception e) {
                    file.delete();
                    tell(listener, -2, 0, null);
                }
            }
        }, "umeng-update-download").start();
    }

    /** progress -1: start, -2: end with result and path, else progress in percent. */
    private static void tell(final UmengDownloadListener listener, final int progress,
                             final int result, final String path) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (progress == -1) {
                    listener.OnDownloadStart();
                } else if (progress == -2) {
                    listener.OnDownloadEnd(result, path);
                } else {
                    listener.OnDownloadUpdate(progress);
                }
            }
        });
    }

    /** Opens the package installer on the apk. */
    public static void startInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

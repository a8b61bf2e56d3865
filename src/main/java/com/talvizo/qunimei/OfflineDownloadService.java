/*
 * Runs offline downloading for the offline channel as a started, unbound service whose lifetime
 * follows the download. Static helpers send START or STOP intents to it. A START intent is sent
 * only on Wi-Fi with smart offline enabled, and only when nothing is downloading and the unread
 * cache has room. onStartCommand re-checks the channel before acting and stops the service once no
 * download is running. A listener registered in onCreate also stops it when the channel posts a
 * stop event.
 */
package com.talvizo.qunimei;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.util.CommonUtils;

public class OfflineDownloadService extends Service {

    /**
     * Created once per service instance in onCreate, then unregistered and cleared in onDestroy,
     * so it is registered at most once.
     */
    private DownloadStopListener downloadListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downloadListener == null) {
            downloadListener = new DownloadStopListener();
            NewsApplication.registerListener(downloadListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OfflineChannel channel = NewsApplication.getCore().getOfflineChannel();

        if (intent != null) {
            // Channel state is read again here because it can change between sending the intent
            // and its delivery.
            if ("com.oupeng.newsflow.START".equals(intent.getAction())) {
                if (!channel.isDownloading()) {
                    if (!channel.isUnreadCacheFull()) {
                        channel.startDownload();
                    }
                }
            } else if ("com.oupeng.newsflow.STOP".equals(intent.getAction())) {
                if (channel.isDownloading()) {
                    channel.stopDownload();
                }
            }
        }

        // This covers a refused START, a STOP and a null intent alike: with no download running,
        // the service has nothing to do and ends itself.
        if (!channel.isDownloading()) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadListener != null) {
            NewsApplication.unregisterListener(downloadListener);
            downloadListener = null;
        }
    }

    public static void requestStartDownload() {
        startDownloadIfAllowed();
    }

    public static void requestStopDownload() {
        sendStopIntent();
    }

    public static void startDownloadIfAllowed() {
        // Both Wi-Fi and the smart offline setting must hold; if either is missing, no intent is
        // sent at all.
        boolean canOffline = CommonUtils.isWifiConnected() && AppSettings.getInstance().isSmartOfflineOn();
        if (canOffline) {
            OfflineChannel channel = NewsApplication.getCore().getOfflineChannel();
            if (!channel.isDownloading()) {
                if (!channel.isUnreadCacheFull()) {
                    Intent startIntent = new Intent(NewsApplication.getInstance(),
                            OfflineDownloadService.class);
                    startIntent.setAction("com.oupeng.newsflow.START");
                    NewsApplication.getInstance().startService(startIntent);
                }
            }
        }
    }

    public static void sendStopIntent() {
        Intent stopIntent = new Intent(NewsApplication.getInstance(), OfflineDownloadService.class);
        stopIntent.setAction("com.oupeng.newsflow.STOP");
        // Sent without any checks. If the service was not running it is created, finds no download
        // and stops itself.
        NewsApplication.getInstance().startService(stopIntent);
    }

    public final class DownloadStopListener {
        public final void onEventMainThread(OfflineChannel.OnStopEvent event) {
            stopSelf();
        }
    }
}

/*
 * Runs as a started service that stays alive only while push items are loading. onStartCommand
 * either toggles push through PushNotificationManager or parses a message and starts one named
 * background thread per item, counting each in pendingLoads. PushEventSubscriber, registered in
 * onCreate and unregistered in onDestroy, receives NewsKeyEvent and ArticleKeyEvent, posts the
 * notification and lowers the count. When the count reaches zero the service stops itself.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvizo.qunimei.ArticleContentActivity;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.NewsContentActivity;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.event.ArticleKeyEvent;
import com.talvizo.qunimei.event.NewsKeyEvent;
import com.talvizo.qunimei.http.HttpClient;
import com.talvizo.qunimei.http.HttpRequest;
import com.talvizo.qunimei.http.HttpResponse;
import com.talvizo.qunimei.util.ThreadUtils;
import com.talvizo.qunimei.view.ActionBarController;

import java.util.Locale;

/**
 * The push service. At app launch it turns push on or off from the setting, and when the setting
 * is switched on it turns push on. A push message names a news item or an article by type and id,
 * {"type":"news"|"tuwen","id":"..."}; the item is loaded from the server and shown as a
 * notification that opens its page with the "push" extra. A newer notification replaces the last.
 */
public class DisplayNotificationService extends Service {

    /**
     * Extra that holds the raw push text; onStartCommand reads it back under the same key.
     */
    static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String ITEM_URL = "http://api.newsfeed.example/v1/item/%s/%s";
    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 1;

    private PushEventSubscriber subscriber;
    /**
     * Number of item loads that have started but not yet been reported back; it changes only in
     * onStartCommand's message path and in onLoadFinished.
     */
    private int pendingLoads;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        subscriber = new PushEventSubscriber();
        // Registered before any command is handled, so no load result can arrive while nothing is
        // listening.
        NewsApplication.registerListener(subscriber);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, goes straight to the stop check.
        if (intent != null) {
            if (intent.getBooleanExtra("EXTRA_APPLAUNCH_RUN", false)) {
                if (AppSettings.getInstance().isReceivePushOn()) {
                    PushNotificationManager.getInstance().enablePush();
                } else {
                    PushNotificationManager.getInstance().disablePush();
                }
            } else if (intent.getBooleanExtra("EXTRA_SETTINGENABLE_RUN", false)) {
                PushNotificationManager.getInstance().enablePush();
            } else if (intent.getStringExtra(EXTRA_MESSAGE) != null) {
                loadMessage(intent.getStringExtra(EXTRA_MESSAGE));
            }
        }
        // This check runs after every command. A start that only toggles push stops the service at
        // once. With loads pending it keeps running: two messages give a count of 2, and the
        // service stops after the second event.
        if (pendingLoads == 0) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewsApplication.unregisterListener(subscriber);
    }

    /**
     * Called with the custom text of a push message.
     */
    static void startWithMessage(String custom) {
        // Uses the application context, so any component can call this without holding an
        // activity.
        Intent intent = new Intent(NewsApplication.getInstance(), DisplayNotificationService.class);
        intent.putExtra(EXTRA_MESSAGE, custom);
        NewsApplication.getInstance().startService(intent);
    }

    /**
     * A message that is not of this form, or names another type, shows nothing.
     */
    private void loadMessage(String custom) {
        try {
            // Malformed JSON, a root that is not an object, or a missing type or id (get returns
            // null, then a NullPointerException) all throw RuntimeExceptions, which the catch
            // below handles.
            JsonObject message = new JsonParser().parse(custom).getAsJsonObject();
            String type = message.get("type").getAsString();
            String id = message.get("id").getAsString();
            if (Entry.TYPE.NEWS.getTypeName().equals(type)) {
                // The count rises before the thread starts, so the stop check in onStartCommand
                // sees this load as pending.
                pendingLoads++;
                ThreadUtils.startNamedThread(new NewsLoadTask(this, id), "thread-push-news-" + id);
            } else if (Entry.TYPE.TUWEN.getTypeName().equals(type)) {
                pendingLoads++;
                ThreadUtils.startNamedThread(new ArticleLoadTask(this, id), "thread-push-article-" + id);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    static News fetchNews(String id) throws Exception {
        JsonObject item = fetchItem(Entry.TYPE.NEWS, id);
        // The channel is looked up by the item's own channelid; a missing channelid throws, and
        // the caller sees it as the declared Exception.
        return News.fromJson(item, NewsApplication.getCore().findChannel(item.get("channelid").getAsString()));
    }

    static Article fetchArticle(String id) throws Exception {
        JsonObject item = fetchItem(Entry.TYPE.TUWEN, id);
        return Article.fromJson(item, NewsApplication.getCore().findChannel(item.get("channelid").getAsString()));
    }

    /**
     * The item is one entry object as in the channel lists, plus the "channelid" of its channel.
     * The response passes the same checks as a list download.
     */
    private static JsonObject fetchItem(Entry.TYPE type, String id) throws Exception {
        // ITEM_URL takes the type name first and the id second.
        HttpRequest request = new HttpRequest(String.format(Locale.CHINA, ITEM_URL, type.getTypeName(), id));
        request.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = HttpClient.execute(request);
        if (response.getStatusCode() != 200 ||
                response.getContent().length() <= 0 ||
                !"application/octet-stream".equalsIgnoreCase(response.getContentType())) {
            throw new ArticleListFetcher.FetchException(response);
        }
        // Unlike list downloads, the body must be one JSON object; any other root makes Gson throw
        // IllegalStateException.
        return new JsonParser().parse(response.getContent()).getAsJsonObject();
    }

    private void showNotification(String text, Intent intent) {
        intent.putExtra("push", true);
        // Needed because the activity is started from a service, outside any existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a newer notification for the same activity
        // class replaces the extras of the earlier pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from Android O; creating a channel that already exists
        // is allowed and keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setAutoCancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void onLoadFinished() {
        pendingLoads--;
        if (pendingLoads == 0) {
            stopSelf();
        }
    }

    /**
     * An item that failed to load shows nothing.
     */
    public final class PushEventSubscriber {
        public final void onEventMainThread(NewsKeyEvent event) {
            News news = event.getNews();
            // A null item still counts as finished, so a failed load does not keep the service
            // running.
            if (news != null) {
                Intent intent = new Intent(DisplayNotificationService.this, NewsContentActivity.class);
                intent.putExtra("news", news);
                showNotification(news.getTitle(), intent);
            }
            onLoadFinished();
        }

        public final void onEventMainThread(ArticleKeyEvent event) {
            Article article = event.getArticle();
            if (article != null) {
                Intent intent = new Intent(DisplayNotificationService.this, ArticleContentActivity.class);
                intent.putExtra("article", article);
                // The notification text for an article is the title of its share content.
                showNotification(ActionBarController.createArticleTarget(article).buildShareContent().title, intent);
            }
            onLoadFinished();
        }
    }
}

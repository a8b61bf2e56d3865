/*
 * Keeps a local store of articles, filled over Wi-Fi, for offline reading and serves it as an
 * article channel. Articles sit in the cache database's offline table under rising integer indices
 * from mMinIdx to mMaxIdx. mReadingStartIdx splits them into read history (at or below it) and
 * unread stock (above it), and refresh moves that split up to mMaxIdx. A background download run
 * fetches article lists in batches, stores each new article at the next index and caches its
 * images under the external cache directory, while tryShrinkDB trims old history together with its
 * image files. Reading positions persist in a private preferences file, and the lists loaded by
 * open, refresh and loadMore reach the base class as bus events that EventHandler takes on the
 * main thread.
 */
package com.talvizo.qunimei.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.assist.ArticleListFetcher;
import com.talvizo.qunimei.core.assist.CacheDatabaseHelper;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CacheManager;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.EditorCompat;
import com.talvizo.qunimei.util.ProxyUtils;
import com.talvizo.qunimei.util.ReadOnlyIterator;
import com.talvizo.qunimei.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

public class OfflineChannel extends AbsChannel {

    /**
     * Created and registered on the first open after a close, and dropped by close, so repeated
     * open calls register it only once.
     */
    private EventHandler mEventHandler;
    /**
     * Set only at the end of init; most public operations report a failure and return while it is
     * false.
     */
    private boolean mIsInit;

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Read progress saved with the other positions; set to 0 by refresh.
     */
    private int mReadPos;
    /**
     * Highest stored index; it is raised only after the database accepts a new entry, so
     * doDownload can use it to detect a round that stored nothing.
     */
    private volatile int mMaxIdx;
    /**
     * Lowest index still counted as present; tryShrinkDB raises it before the rows are actually
     * deleted.
     */
    private volatile int mMinIdx;
    private volatile int mLastVisiblePosition;
    /**
     * Top of the reading window: indices above it are unread, indices at or below it are history.
     */
    volatile long mReadingStartIdx;
    /**
     * Reading start before the last refresh; the gap up to mReadingStartIdx is the number of
     * entries that refresh revealed.
     */
    private volatile long mLastReadStartIdx;
    CacheDatabaseHelper mDBHelper;

    private static final String SP_FILE_NAME = "OfflineChannel";
    private static final String SP_READ_POS = "read_pos_idx";
    private static final String SP_READING_POS = "reading_pos_idx";
    private static final String SP_READING_START_IDX = "reading_start_idx";
    private static final String SP_LASTREAD_START_IDX = "last_read_start_idx";

    public static final String OFFLINE_CHANNEL_ID = "Offline-Channel";

    /**
     * Takes the entry limit, then the seed.
     */
    private static final String OFFLINE_CHANNEL_URL = "http://news.example/v2/random/limit/%d/seed/%d";


    @Override
    public String getID() {
        return OFFLINE_CHANNEL_ID;
    }

    @Override
    public String getName() {
        return getID();
    }

    @Override
    public Type getType() {
        return Type.ARTICLE;
    }

    @Override
    public String getAlias() {
        return getID();
    }

    @Override
    public void init() {
        if (isInit()) {
            AssertLogger.fail();
            return;
        }
        // Assigned only here, so the download, load and shrink code all need init to have run
        // first.
        mDBHelper = NewsApplication.getCacheDatabase();
        mDBHelper.createOfflineTable();
        mMaxIdx = mDBHelper.getMaxOfflineIdx();
        mMinIdx = mDBHelper.getMinOfflineIdx();

        SharedPreferences preferences = NewsApplication.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // With no saved value, the reading start defaults to mMaxIdx, which counts every
            // stored entry as read.
            mReadingStartIdx = preferences.getLong(SP_READING_START_IDX, mMaxIdx);
            mLastReadStartIdx = preferences.getLong(SP_LASTREAD_START_IDX, 0);
            mLastVisiblePosition = preferences.getInt(SP_READING_POS, 0);
            mReadPos = preferences.getInt(SP_READ_POS, 0);
        }
        // Clamps saved positions against the table: a reading start above mMaxIdx drops to it, and
        // a last-read start below mMinIdx resets to 0.
        if (mReadingStartIdx > mMaxIdx) mReadingStartIdx = mMaxIdx;
        if (mLastReadStartIdx < mMinIdx) mLastReadStartIdx = 0;

        // Not reference counted, so one release frees the lock however often acquire ran.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) NewsApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            mWakeLock.setReferenceCounted(false);
        }

        // Writes the clamped values back at once.
        save();
        mIsInit = true;
    }

    @Override
    public void open(final boolean loadprogress) {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            NewsApplication.registerListener(mEventHandler);
        }
        // The database read runs off the calling thread; its result comes back through
        // EventChannelOpened.
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                openSync(loadprogress);
            }
        }, "t-channel-" + getID() + "-doOpen");
    }

    final void openSync(boolean loadProgress) {
        // Without loadProgress the window is LOAD_LIMIT entries; with it, the window covers the
        // last visible position plus a margin, never fewer than 200 / 10 = 20.
        long range = LOAD_LIMIT;
        if (loadProgress) {
            range = getLastVisiblePosition() + READ_PROGRESS_RESTORE_LOAD_MARGIN;
            range = Math.max(range, SHOWING_MAX_COUNT / 10);
        }
        // The end index is range - 1 below the start, so the span counts range indices; for
        // example, start 150 and range 20 give 150 down to 131.
        List<Entry> list = getOfflineEntrys(mReadingStartIdx, mReadingStartIdx - range + 1);
        NewsApplication.postEvent(new AbsChannel.EventChannelOpened(OfflineChannel.this, list, null));
    }

    @Override
    public void close() {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        if (mEventHandler != null) {
            NewsApplication.unregisterListener(mEventHandler);
            mEventHandler = null;
        }
    }

    /**
     * Set by startDownload and cleared by stopDownload, by Wi-Fi loss in downloadOnce, and by the
     * finally block of the latest run.
     */
    volatile boolean mIsDownloading;

    /**
     * The thread of the latest download run. startDownload clears it, so a stopped run whose thread
     * is still winding down goes no further and leaves the new run's flag and wake lock alone.
     */
    private volatile Thread mDownloadThread;

    public boolean isDownloading() {
        return mIsDownloading;
    }

    private boolean isLatestRun() {
        return mDownloadThread == Thread.currentThread();
    }

    /**
     * Checked before each list entry, each image and each 4 KiB chunk, so a stop or a newer run
     * ends this one at the next such step.
     */
    private boolean isRunning() {
        return mIsDownloading && isLatestRun();
    }

    /**
     * Cap on unread entries: downloading stops once mMaxIdx is this far above the reading start.
     */
    public static final int UNREAD_MAX_COUNT = 100;
    /**
     * Most history entries kept at or below the reading start before tryShrinkDB deletes the
     * oldest ones.
     */
    private static final int SHOWING_MAX_COUNT = 200;

    public void startDownload() {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        // Checked again in downloadOnce before and during each round.
        if (!CommonUtils.isWifiConnected()) {
            AssertLogger.fail();
            return;
        }
        if (isDownloading()) {
            AssertLogger.failIfDebug();
            return;
        }

        // No run is started when 100 unread entries are already stored.
        if (isUnreadCacheFull()) return;

        log("startDownload");
        // Locked together with the finally block. Clearing mDownloadThread makes any older run's
        // isLatestRun false at once, even before the new thread sets itself.
        synchronized (this) {
            mIsDownloading = true;
            mDownloadThread = null;
        }
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            @SuppressLint("Wakelock")
            public void run() {
                // Set on the new thread itself; until then, no thread counts as the latest run.
                mDownloadThread = Thread.currentThread();
                NewsApplication.postEvent(new OnStartEvent(getUnreadCount(), UNREAD_MAX_COUNT));
                log("onOfflineDownloadStart");
                try {
                    // The lock is held for the whole download loop and released in finally.
                    // OnStopEvent is posted even after an exception, unless a newer run has
                    // begun: its own start and stop events tell of it.
                    mWakeLock.acquire(WAKELOCK_TIMEOUT);
                    doDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                    AssertLogger.failIfDebug();
                } finally {
                    if (isLatestRun()) {
                        NewsApplication.postEvent(new OnStopEvent(getUnreadCount(), UNREAD_MAX_COUNT));
                    }
                    log("onOfflineDownloadStop");

                    synchronized (OfflineChannel.this) {
                        // A newer run owns the flag and the wake lock; this stopped one leaves them.
                        if (isLatestRun()) {
                            try {
                                mWakeLock.release();
                            } catch (Exception e) {
                                AssertLogger.throwOrReport(new RuntimeException(e));
                            }
                            mIsDownloading = false;
                        }
                    }
                }
            }
        }, "thread-offline-download");
    }

    public void stopDownload() {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        log("stopDownload");
        // Only clears the flag. The running thread sees this at its next isRunning check, and an
        // image copy in progress throws and is dropped.
        mIsDownloading = false;
    }

    PowerManager.WakeLock mWakeLock;

    private static final String WAKELOCK_TAG = "OfflineChannel_wakelock";

    /**
     * One hour in milliseconds; acquiring with a timeout lets the lock lapse after that time even
     * if the loop is still going.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 60 * 1000;

    final void doDownload() {
        // The loop ends when stopDownload clears the flag, the unread cache reaches
        // UNREAD_MAX_COUNT, external space runs out, or a round stores no entry (the list fetch
        // failed or brought nothing storable), so a failing server is not asked again at once.
        while (isRunning() && !isUnreadCacheFull()) {
            if (!CacheManager.hasFreeExternalSpace()) {
                NewsApplication.postEvent(new OnNoEnoughSpaceEvent());
                break;
            }
            // If mMaxIdx is unchanged after the round, nothing was stored and the loop stops
            // rather than asking again.
            int maxIdx = mMaxIdx;
            downloadOnce();
            if (mMaxIdx == maxIdx) break;
        }
    }

    private static final int ONCE_DOWNLOAD_COUNT = 10;

    private void downloadOnce() {
        int count = ONCE_DOWNLOAD_COUNT;
        // For example, with 95 unread the round asks for min(5, 10) = 5 entries.
        count = Math.min(UNREAD_MAX_COUNT - getUnreadCount(), count);
        if (count <= 0) {
            AssertLogger.fail();
            return;
        }
        // Clearing the flag also makes isRunning false, which ends the doDownload loop.
        if(!CommonUtils.isWifiConnected()) {
            mIsDownloading = false;
            return ;
        }
        try {
            Iterator<Entry> it = downloadList(count).iterator();
            while (isRunning() && it.hasNext()) {
                if (!CommonUtils.isWifiConnected()) {
                    mIsDownloading=false;
                    return;
                }
                Entry entry = it.next();
                // A null from the parser fails this test too and is skipped.
                if (!(entry instanceof Article)) continue;
                Article article = (Article) entry;
                // Articles built from the offline table are owned by this channel, so they are not
                // stored a second time.
                if (article.getOwner() == this) {
                    log("already in offline db id=" + article.getID());
                    continue;
                }
                // Only DEFAULT articles are stored, each at mMaxIdx + 1, and mMaxIdx moves only
                // when the database accepts the row.
                if (article.getType() == Article.TYPE.DEFAULT
                        && mDBHelper.addOfflineEntry(article.getOwner().getID(), article, mMaxIdx + 1)) {
                    log("download an entry mMaxIdx=" + mMaxIdx);
                    mMaxIdx++;
                    // A mMinIdx of 0 is raised to 1 once an entry is stored, so getReadingCount
                    // and hasMoreEntry count from there.
                    if (mMinIdx == 0) mMinIdx = 1;
                    NewsApplication.postEvent(new OnProgressEvent(getUnreadCount(), UNREAD_MAX_COUNT));
                } else {
                    log("entry do not added id=" + article.getID());
                    continue;
                }
                // The entry is stored before its images, so a stop partway leaves it in the table
                // with only some of its images cached.
                ReadOnlyIterator<ArticleContent> contentIterator = article.getContentIterator();
                while (isRunning() && contentIterator.hasNext()) {
                    ArticleContent content = contentIterator.next();
                    if (content instanceof ArticleContentImage) {
                        ArticleContentImage image = (ArticleContentImage) content;
                        String url = image.getUrl();
                        if (TextUtils.isEmpty(url)) continue;
                        downloadImage(image.getUrl());
                        // For a gif, the preview image is fetched as well.
                        if (url.endsWith("gif") && isRunning())
                            downloadImage(image.getPreviewUrl());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends only this round; if nothing was stored, doDownload stops because
            // mMaxIdx did not move.
            e.printStackTrace();
        }
    }

    /**
     * Process-wide counter that starts at 0 in each process; each list request takes the next
     * value.
     */
    private static int SEED = 0;

    private static int getSeed() {
        return SEED++;
    }

    private List<Entry> downloadList(int count)
            throws ArticleListFetcher.FetchException, URISyntaxException, IOException,
            ArticleListFetcher.JsonFormatException {
        log("downloadList count=" + count + " unread count=" + getUnreadCount());
        // For example, count 5 and seed 3 fill the pattern as .../limit/5/seed/3.
        String url = String.format(Locale.CHINA, OFFLINE_CHANNEL_URL, count, getSeed());
        log("downloadList url=" + url);
        ArticleListFetcher.DownloadResult result = ArticleListFetcher.fetch(url, new ArticleListFetcher.JsonEntryParser() {
            // Looks up the owner channel from the element's "channelid" member; a missing member
            // or a non-object element throws, which is reported, and null is returned.
            private AbsChannel getChannelFromJson(JsonElement element) {
                AbsChannel ret = null;
                try {
                    JsonObject obj = element.getAsJsonObject();
                    String id = obj.get("channelid").getAsString();
                    ret = NewsApplication.getCore().findChannel(id);
                } catch (Exception e) {
                    AssertLogger.throwOrReport(new RuntimeException(e));
                }
                return ret;
            }

            private AbsChannel getChannelFromJson(String json){
                return getChannelFromJson(new JsonParser().parse(json));
            }

            @Override
            protected ArticleListFetcher.DownloadResult createResult() {
                return new ArticleListFetcher.DownloadResult(); // 返回 DownloadResult
            }

            @Override
            protected void parserContentInfo(JsonObject contentObject, ArticleListFetcher.DownloadResult r)
                    throws ArticleListFetcher.JsonFormatException {

            }

            @Override
            public Entry parserEntry(JsonElement element) {
                // Null when no channel matches or Article.fromJson throws; downloadOnce skips such
                // entries.
                Entry entry = null;
                AbsChannel channel = getChannelFromJson(element);
                if (channel != null) {
                    try {
                        entry = Article.fromJson(element, channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return entry;
            }

            @Override
            public Entry parserEntry(String json) {
                Entry entry = null;
                AbsChannel channel = getChannelFromJson(json);
                if (channel != null) {
                    try {
                        entry = Article.fromJson(json, channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return entry;
            }
        });

        // A short list is only reported in debug builds; the caller works with whatever came back.
        if (result.entryList.size() != count) {
            AssertLogger.failIfDebug();
        }
        return result.entryList;
    }

    private static final String IMAGE_OFFLINE_DOWNLOAD_DIR_IN_CACHE = "img";
    public static final String OFFLINE_DOWNLOAD_DIR_IN_CACHE = "offline";
    private static final String TEMP_IMAGE_POSTFIX = ".tmp";

    private void downloadImage(String url) {
        log("downloadImage url=" + url);
        String path = getImagePathInOfflineCache(url);
        // Null when there is no external cache directory, and then nothing is fetched.
        if (path == null) return;
        // The image is written to path + ".tmp" and renamed only after a full copy, so the final
        // path never holds a partial file; a failed copy leaves the temp file, which the next
        // attempt for the same URL deletes first.
        File tmpFile = new File(path + TEMP_IMAGE_POSTFIX);

        try {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tmpFile.createNewFile();
            if (!tmpFile.exists()) return;
            if (!downloadImageToFile(url, tmpFile)) return;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        } catch (URISyntaxException | IOException e) {
        }
    }

    private boolean downloadImageToFile(String url, File file) throws IOException, URISyntaxException {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection urlConnection = null;
        try {
            final URL imgUrl = new URL(url);
            Proxy proxy = ProxyUtils.getProxy(new URI(url));
            if (proxy != null) {
                urlConnection = (HttpURLConnection) imgUrl.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) imgUrl.openConnection();
            }

            if (urlConnection == null) {
                return false;
            }
            // 30 s to connect, 60 s between reads.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(60000);
            int status = urlConnection.getResponseCode();
            String contentType = urlConnection.getContentType();
            if (status != HttpURLConnection.HTTP_OK || contentType == null || !contentType.startsWith("image/")) {
                return false;
            }
            String contentEncoding = urlConnection.getContentEncoding();

            // A gzip content encoding is unwrapped before the bytes are written.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                in = new GZIPInputStream(urlConnection.getInputStream());
            } else {
                in = urlConnection.getInputStream();
            }
            if (in == null) return false;
            out = new BufferedOutputStream(new FileOutputStream(file), 16384);
            final byte[] data = new byte[4096];
            int len;
            while ((len = in.read(data)) != -1) {
                // When the run is stopped, this exception ends the copy; downloadImage catches it,
                // and the temp file is not renamed.
                if (!isRunning()) {
                    throw new IOException("wifi unconnected");
                }
                out.write(data, 0, len);
            }
            out.flush();
            return true;
        } finally {
            // Runs on every exit path, including the stop exception, so the streams close and the
            // connection is released.
            CommonUtils.closeQuietly(in);
            CommonUtils.closeQuietly(out);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    /**
     * Page size for refresh and loadMore.
     */
    private static final int ONCE_OFFLINE_COUNT = 20;

    /**
     * Entries at or below the reading start; for example, start 250 and min 1 give 250.
     */
    private long getReadingCount() {
        return mReadingStartIdx - mMinIdx + 1;
    }

    final void tryShrinkDB() {
        if (getReadingCount() > SHOWING_MAX_COUNT) {
            log("tryShrinkDB");
            // Example: reading count 250 and mMinIdx 1 give startIdx 50 + 0 = 50, so indices 1 to
            // 50 go, mMinIdx becomes 51, and 200 entries remain.
            int startIdx = (int) (getReadingCount() - SHOWING_MAX_COUNT);
            startIdx += mMinIdx - 1;//idxs are integer type actually
            final int endIdx = mMinIdx;
            final int onceIdx = startIdx;
            // Raised on the calling thread before the worker deletes the rows, so getReadingCount
            // and hasMoreEntry already leave them out.
            mMinIdx = startIdx + 1;
            ThreadUtils.startNamedThread(new Runnable() {
                @Override
                public void run() {
                    final LinkedList<Article> list = new LinkedList<>();
                    mDBHelper.loadOfflineRange(onceIdx, endIdx, new CacheDatabaseHelper.LoadCallback() {
                        @Override
                        public void onLoad(String channelId, long idx, String jsonStr) {
                            Article article = null;
                            try {
                                // Parsed against the default channel only to read the image URLs.
                                article = Article.fromJson(jsonStr, NewsApplication.getCore().getDefaultChannel());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (article != null) list.add(article);
                        }
                    }, false);
                    for (final Article article : list) {
                        ReadOnlyIterator<ArticleContent> contentIterator = article.getContentIterator();
                        while (contentIterator.hasNext()) {
                            ArticleContent content = contentIterator.next();
                            if (content instanceof ArticleContentImage) {
                                ArticleContentImage image = (ArticleContentImage) content;
                                // The same URL maps to the same path that downloadImage wrote, so
                                // the cached file is found.
                                String path = getImagePathInOfflineCache(image.getUrl());
                                if (TextUtils.isEmpty(path)) continue;
                                File file = new File(path);
                                if (file.exists()) {
                                    try {
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AssertLogger.failIfDebug();
                                    }
                                }
                            }
                        }
                    }
                    // Rows are removed only after their image files.
                    mDBHelper.deleteOfflineRange(onceIdx, endIdx);
                    log("remove entry from " + onceIdx + " to " + endIdx);
                }
            }, "thread-offline-shrink");
        }
    }

    /**
     * Runs on the calling thread; each row becomes an OfflineArticle that carries its index, and a
     * row that fails to parse is reported and skipped, so the list can be shorter than the span.
     */
    final List<Entry> getOfflineEntrys(final long beginIdx, final long endIdx) {
        final ArrayList<Entry> list = new ArrayList<>();
        mDBHelper.loadOfflineRange(beginIdx, endIdx, new CacheDatabaseHelper.LoadCallback() {
            @Override
            public void onLoad(String channelId, long idx, String jsonStr) {
                try {
                    Article article = Article.fromJson(jsonStr, OfflineChannel.this);
                    OfflineArticle offlineentry = new OfflineArticle(article, idx);
                    list.add(offlineentry);
                    // Returning here skips the failure report below for a row that parsed.
                    return;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                AssertLogger.fail();
            }
        }, true);
        return list;
    }

    public int getUnreadCapacity() {
        return OfflineChannel.UNREAD_MAX_COUNT;
    }

    public int getUnreadCount() {
        // For example, max 180 and reading start 150 give 30 unread.
        return (int) (mMaxIdx - mReadingStartIdx);
    }

    public int getLastRefreshEntryCount() {
        // For example, a refresh that moved the start from 120 to 150 gives 30.
        return (int) (mReadingStartIdx - mLastReadStartIdx);
    }

    @Override
    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    @Override
    public int getLastVisiblePosition() {
        return mLastVisiblePosition;
    }

    volatile boolean mIsRefreshing;
    volatile boolean mIsLoadingMore;

    public boolean hasUnreadCount() {
        return getUnreadCount() > 0;
    }

    public boolean isUnreadCacheFull() {
        // True at 100 unread; startDownload and doDownload both stop there.
        return getUnreadCount() >= UNREAD_MAX_COUNT;
    }

    @Override
    public void refresh() {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        if (isRefreshing()) {
            AssertLogger.failIfDebug();
            return;
        }
        // Taken before the reading start moves, so it equals the number of entries this refresh
        // reveals.
        final int oldCount = getUnreadCount();
        mIsRefreshing = true;
        // Moving the reading start to mMaxIdx makes every stored entry history and the unread
        // count 0.
        mLastReadStartIdx = mReadingStartIdx;
        mReadingStartIdx = mMaxIdx;

        mLastVisiblePosition = 0;
        mReadPos = 0;
        save();
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                // Loads from the new reading start down to 20 below it.
                List<Entry> list = getOfflineEntrys(mReadingStartIdx, mReadingStartIdx - ONCE_OFFLINE_COUNT);
                // Runs after the move, so the newly revealed entries count toward the 200-entry
                // limit.
                tryShrinkDB();
                mIsRefreshing = false;
                NewsApplication.postEvent(new AbsChannel.EventChannelRefreshFinish(AbsChannel.RESULT.SUCCESS, OfflineChannel.this, oldCount, list));
                // startDownload reports a failure without Wi-Fi, so Wi-Fi is checked first.
                if (!isDownloading()) {
                    if (CommonUtils.isWifiConnected()) startDownload();
                }
            }
        }, "offline-channel-refresh");

    }

    public boolean hasMoreEntry(long endIdx) {
        // True while stored entries remain below endIdx.
        return mMinIdx < endIdx;
    }

    @Override
    public void loadMore(final long firstIdx) {
        if (!isInit()) {
            AssertLogger.fail();
            return;
        }
        if (isLoadingMore()) {
            AssertLogger.failIfDebug();
            return;
        }
        // Starts one below firstIdx, so that entry is not loaded again; for example, firstIdx 131
        // loads 130 down to 111, 20 indices.
        final long startIdx = firstIdx - 1;
        mIsLoadingMore = true;
        final long endIdx = startIdx - ONCE_OFFLINE_COUNT + 1;
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                List<Entry> list = getOfflineEntrys(startIdx, endIdx);
                mIsLoadingMore = false;
                // The false tells listeners that nothing came from the network.
                NewsApplication.postEvent(new AbsChannel.EventChannelLoadMoreFinish(AbsChannel.RESULT.SUCCESS, OfflineChannel.this, false, list));
            }
        }, "offline-channel-loadmore");
    }

    @Override
    public void updateEntry(Entry entry) {
        // Writes the entry back to the offline table.
        this.mDBHelper.updateOfflineEntry(entry);
    }

    @Override
    public void updateBanner(Entry entry) {

    }

    @SuppressLint("CommitPrefEdits")
    private void save() {
        SharedPreferences preferences = NewsApplication.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong(SP_READING_START_IDX, mReadingStartIdx);
                editor.putLong(SP_LASTREAD_START_IDX, mLastReadStartIdx);
                editor.putInt(SP_READING_POS, mLastVisiblePosition);
                editor.putInt(SP_READ_POS, mReadPos);
                EditorCompat.applyOrCommit(editor);
            }
        }
    }

    @Override
    public void updateLastVisiblePosition(int position) {
        // Saved at once on each call.
        mLastVisiblePosition = position;
        save();
    }

    public int getLastReadProgress() {
        return mReadPos;
    }

    public void updateLastReadProgress(int position) {
        mReadPos = position;
        save();
    }

    /**
     * Every channel's events pass through the same bus, so each handler acts only on events whose
     * channel is this instance.
     */
    public class EventHandler {
        public void onEventMainThread(AbsChannel.EventChannelOpened event) {
            if (event.getChannel() == OfflineChannel.this) {
                List<Entry> entryList = event.getEntrys();
                // A null list is reported but still passed on.
                if (entryList == null) {
                    AssertLogger.fail();
                }
                OfflineChannel.this.onChannelOpened(entryList, null);
            }
        }

        public void onEventMainThread(AbsChannel.EventChannelRefreshFinish event) {
            if (event.getChannel() == OfflineChannel.this) {
                OfflineChannel.this.onRefreshFinish(event.isSuccess(), event.getDownloadCount(), event.getEntrys());
            }
        }

        public void onEventMainThread(AbsChannel.EventChannelLoadMoreFinish event) {
            if (event.getChannel() == OfflineChannel.this) {
                OfflineChannel.this.onLoadMoreFinish(event.isSuccess(), event.loadFromNetwork(), event.getEntrys());
            }
        }
    }

    public boolean hasEnoughOfflineEntrys() {
        int count = getUnreadCount();
        int size = getUnreadCapacity();
        // Integer percent of the capacity of 100: 9 unread gives 9 and false, 10 gives 10 and
        // true.
        int percentage = count * 100 / size;
        int minPercentage = 10;
        return percentage >= minPercentage;
    }

    public static String getImagePathInOfflineCache(final String url) {
        File cacheDir = getImageOfflineDownloadCachePath();
        if (cacheDir == null) return null;
        // Gives <external cache>/offline/img/<hash of url>.<extension of url>; the same URL always
        // yields the same name. Directories are created as a side effect.
        return cacheDir.getAbsolutePath() + "/" + CommonUtils.hashString(url) + "." + CommonUtils.getFileExtension(url);
    }

    public static File getImageOfflineDownloadCachePath() {
        File dir = getOfflineCacheDir();
        if (dir == null) return null;
        File res = new File(dir, IMAGE_OFFLINE_DOWNLOAD_DIR_IN_CACHE);
        if (!res.exists()) {
            res.mkdirs();
        }

        return res;
    }

    private static File getOfflineCacheDir() {
        File dir = null;
        // Without an external cache directory this returns null, and image caching is skipped.
        if (NewsApplication.getInstance().getExternalCacheDir() != null) {
            dir = new File(NewsApplication.getInstance().getExternalCacheDir().getAbsolutePath(), OFFLINE_DOWNLOAD_DIR_IN_CACHE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Carries the unread count and the capacity as they stood when the event was posted.
     */
    private static class BaseOfflineEvent {
        private int count;
        private int capacity;

        public BaseOfflineEvent(int count, int capacity) {
            this.count = count;
            this.capacity = capacity;
        }

        public int count() {
            return count;
        }

        public int capacity() {
            return capacity;
        }

    }

    public static class OnChangedEvent extends BaseOfflineEvent {
        public OnChangedEvent(int count, int capacity) {
            super(count, capacity);
        }
    }

    /**
     * Posted when a download run begins.
     */
    public static class OnStartEvent extends BaseOfflineEvent {
        public OnStartEvent(int count, int capacity) {
            super(count, capacity);
        }
    }

    /**
     * Posted after each entry that is stored.
     */
    public static class OnProgressEvent extends BaseOfflineEvent {
        public OnProgressEvent(int count, int capacity) {
            super(count, capacity);
        }
    }

    /**
     * Posted when the latest run ends, even after an exception.
     */
    public static class OnStopEvent extends BaseOfflineEvent {
        public OnStopEvent(int count, int capacity) {
            super(count, capacity);
        }
    }

    /**
     * Posted when external space runs out; it ends the download loop.
     */
    public static class OnNoEnoughSpaceEvent {
        public OnNoEnoughSpaceEvent() {
        }
    }

    /**
     * Wraps an Article with its offline table index and passes every Entry call to it; when
     * getOfflineEntrys builds it, the owner is this channel.
     */
    public static class OfflineArticle implements Entry {
        private Article mArticle;
        private long mIdx;

        public OfflineArticle(Article article, long idx) {
            mArticle = article;
            mIdx = idx;
        }

        public long getIdx() {
            return mIdx;
        }

        @Override
        public String toJson() {
            return mArticle.toJson();
        }

        @Override
        public JsonElement toJsonElement() {
            return mArticle.toJsonElement();
        }

        @Override
        public String getID() {
            return mArticle.getID();
        }

        @Override
        public long getSequenceNumber() {
            return mArticle.getSequenceNumber();
        }

        @Override
        public TYPE getEntryType() {
            return mArticle.getEntryType();
        }

        @Override
        public AbsChannel getOwner() {
            return mArticle.getOwner();
        }

        public Article getArticle() {
            return mArticle;
        }
    }
}

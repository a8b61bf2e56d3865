/*
 * Defines how a news channel is loaded and refreshed. A channel is built from JSON by reading its
 * type first and then deserialising the matching subclass. After init it keeps this channel's
 * entries and banners in the cache database and tracks which ranges are cached through
 * ChannelConfigure's showing segments. Public calls such as open, refresh, loadMore and the banner
 * methods each start a named background thread or a lock callback. That work fetches from a URL
 * the subclass builds, or reads from the database, and then posts an event. The inner EventHandler
 * receives those events and passes only this channel's ones on to the matching on...Finish or
 * on...Opened hook.
 */
package com.talvizo.qunimei.data;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.core.assist.ArticleListFetcher;
import com.talvizo.qunimei.core.assist.CacheDatabaseHelper;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ThreadUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Subclasses supply the presenting Fragment, every request URL and the entry and banner parsers.
 * This class owns the threading, locking, caching and event flow around them.
 */
public abstract class Channel extends AbsChannel {
    protected Channel() {}

    /**
     * Page size for the refresh URL, and the most entries reloaded from the database after a
     * refresh succeeds.
     */
    public static final int DOWNLOAD_LIMIT = 20;

    private static final int LOAD_LIMIT = 20;
    private static final int BANNER_LOAD_LIMIT = 20;
    private static final int BANNER_LIMIT = 3;
    /**
     * Integer arithmetic gives 20 / 10 = 2, then 2 * 3 = 6 extra entries loaded past a restored
     * read position.
     */
    private static final int READ_PROGRESS_RESTORE_LOAD_MARGIN = LOAD_LIMIT / 10 * 3;
    private static final String ENV_KEY_AUTO_REFRESH_TIME = "auto_refresh_time";
    public static final String ENV_KEY_UNREAD_RECORD = "unread_record";
    /**
     * Thirty minutes, or 1,800,000 ms. A successful refresh waits this long before an auto
     * refresh; a requested refresh waits a third of it (600,000 ms).
     */
    private static final long AUTOREFRESH_INTERVAL = 1000L * 60L * 30L;
    public static final long DIVISION_MAX = Long.MAX_VALUE;
    /**
     * The background threads wait up to 60,000 ms for mNewsDataAccessLock before giving up with
     * INTERNAL_ERROR.
     */
    private static final int MAX_DATA_ACCESS_LOCK_TIME = 60 * 1000;

    @Expose @SerializedName("id")
    private String mID;

    @Expose @SerializedName("name")
    private String mName;

    @Expose @SerializedName("type")
    private AbsChannel.Type mType;

    @Expose @SerializedName("alias")
    private String mAlias;

    @Expose @SerializedName("offlineable")
    private boolean mOfflineable;

    @Expose @SerializedName("supportbanner")
    private boolean mSupportBanner;

    /**
     * Filled lazily by getImageId. Zero means no drawable has been matched yet.
     */
    private int mImageId;

    /**
     * Registered in init and unregistered in close. Without it, the events the worker threads post
     * would never reach this channel's hooks.
     */
    private EventHandler mEventHandler;
    /**
     * Created in init, so every method that reads segments or read progress needs init to have run
     * first.
     */
    ChannelConfigure mChannelCfg;
    /**
     * In-memory per-channel values, such as the next auto-refresh time. They are not serialised
     * and resetEnv clears them.
     */
    private Map<String, Object> mEnvs = new HashMap<String, Object>();

    private boolean mIsInit;
    /**
     * Each flag marks one kind of background job as running. Most start methods refuse, with an
     * assertion failure, to start the same job again while the flag is set. The job's thread
     * clears the flag when it ends.
     */
    AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    AtomicBoolean mIsLoadingMore = new AtomicBoolean(false);
    AtomicBoolean mIsBannerRefreshing = new AtomicBoolean(false);
    AtomicBoolean mIsHistoryBannerOpening = new AtomicBoolean(false);
    AtomicBoolean mIsHistoryBannerLoadingMore = new AtomicBoolean(false);
    private CacheDatabaseHelper mDBHelper = NewsApplication.getCacheDatabase();

    /**
     * Held while entries are written to the database and showing segments change, and while open
     * or a database load-more reads them, so these steps never interleave across threads.
     */
    Lock mNewsDataAccessLock = new ReentrantLock();

    private static Gson gson;
    /**
     * Builds the shared Gson on first use; later calls reuse the same instance.
     */
    private static Gson getGson() {
        if(gson == null) {
            buildGson();
        }
        return gson;
    }

    /**
     * Needs init, because mChannelCfg is null before it.
     */
    final boolean isShowingSegmentEmpty() {
        return !mChannelCfg.hasShowingSegment();
    }

    /**
     * Callers check isShowingSegmentEmpty first when the list may be empty.
     */
    final NewsListSegment getFirstShowingSegment() {
        return mChannelCfg.getShowingSegment(0);
    }

    private static void buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();
    }

    /**
     * Parses the text into a tree and hands it to the JsonElement overload. If the parser yields
     * null, the text is reported and null is returned.
     */
    public static Channel fromJson(String json) throws JSONException, JsonSyntaxException {
        JsonElement element =  new JsonParser().parse(json);
        if(element == null) {
            AssertLogger.failWithMessage(json);
            return null;
        }
        return fromJson(element);
    }

    /**
     * Parses in two passes. First only the "type" field is read into JsonHelper to choose
     * NewsChannel, ArticleChannel, PhotoAlbumChannel or GameChannel. Then the whole tree is parsed
     * again as that class. A missing type or an unknown type reports a failure and returns null.
     * Missing id, name or alias makes checkData throw JSONException.
     */
    public static Channel fromJson(JsonElement json)
            throws JSONException, JsonSyntaxException {
        JsonHelper jsonHelper = getGson().fromJson(json, JsonHelper.class);
        Channel channel = null;

        if(jsonHelper == null || jsonHelper.type == null) {
            AssertLogger.fail();
        }
        else {
            Class<? extends Channel> channelClass = null;
            switch (jsonHelper.type) {

                case NEWS: channelClass = NewsChannel.class; break;
                case ARTICLE: channelClass = ArticleChannel.class; break;
                case PHOTOALBUM: channelClass = PhotoAlbumChannel.class; break;
                case GAME: channelClass = GameChannel.class; break;
                default: {
                    AssertLogger.fail();
                    return null;
                }
            }
            channel = getGson().fromJson(json, channelClass);
            // Rejects a channel whose id, name or alias is null or empty, so equals and hashCode,
            // which use the ID, have a value to work with.
            channel.checkData();
        }

        return channel;
    }

    /**
     * Holds only the type, so the first pass does not need to know the concrete class.
     */
    private static class JsonHelper {
        @Expose @SerializedName("type")
        AbsChannel.Type type;
    }

    private void checkData() throws JSONException {
        if(TextUtils.isEmpty(mID)
                || TextUtils.isEmpty(mName)
                || TextUtils.isEmpty(mAlias)) {
            throw new JSONException("json format for comment is error");
        }
    }

    /**
     * This base version only reports an assertion failure and returns false.
     */
    public boolean canLoadEntryUp(long sequence) {
        AssertLogger.fail();
        return false;
    }

    public void loadEntryUp(long sequence, int canLoad) {
        AssertLogger.fail();
    }

    /**
     * True while the given sequence is still above the first showing segment's end, meaning
     * loadMore can read further from the database. Once the sequence reaches that end, loadMore
     * goes to the network instead.
     */
    public boolean canLoadEntryDown(long sequence) {
        return sequence > getFirstShowingSegment().getEnd();
    }

    /**
     * Returns -1 before init. openSync treats -1 as no saved progress.
     */
    @Override
    public int getLastVisiblePosition() {
        if (!this.isInit()) {
            AssertLogger.fail();
            return -1;
        }

        return mChannelCfg.getLastReadProgress();
    }

    @Override
    public void updateLastVisiblePosition(int position) {
        // Needs init, since mChannelCfg is created there.
        mChannelCfg.updateLastReadProgress(position);
    }

    /**
     * The configured interval is in minutes and is turned into milliseconds. For example, with the
     * last refresh at T and an interval of 5, this returns true only once the clock passes T +
     * 300,000 ms.
     */
    public boolean canRefreshBanner() {
        if (!this.isInit()) {
            AssertLogger.fail();
            return false;
        }
        long now = System.currentTimeMillis();
        if(now > mChannelCfg.getBannerRefreshLastTime() +
                mChannelCfg.getBannerRefreshInterval() * 60L * 1000L) {
            return true;
        }
        return false;
    }

    @Override
    public String getID() {
        return mID;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getAlias() {
        return mAlias;
    }

    public boolean isOfflineable() {
        return mOfflineable;
    }

    public boolean supportBanner() {
        return mSupportBanner;
    }

    /**
     * Compares the name with five string resources and caches the matching drawable id. If none
     * match, the value stays 0 and the comparison runs again on the next call.
     */
    public int getImageId() {
        if(mImageId == 0) {
            if(CommonUtils.getStringRes(R.string.channel_sjb).equals(mName)) {
                mImageId = R.drawable.image_channel_title_sjb;
            } else if(CommonUtils.getStringRes(R.string.channel_nhd).equals(mName)) {
                mImageId = R.drawable.image_channel_title_nhd;
            } else if(CommonUtils.getStringRes(R.string.channel_mnk).equals(mName)) {
                mImageId = R.drawable.image_channel_title_mnk;
            } else if(CommonUtils.getStringRes(R.string.channel_yxm).equals(mName)) {
                mImageId = R.drawable.image_channel_title_yxm;
            } else if(CommonUtils.getStringRes(R.string.channel_dtd).equals(mName)) {
                mImageId = R.drawable.image_channel_title_dtd;
            }
        }
        return mImageId;
    }

    public abstract Class<? extends Fragment> getPresentFragmentClass();

    public String toJson() {
        return getGson().toJson(this);
    }

    public JsonElement toJsonElement() {
        return getGson().toJsonTree(this);
    }

    /**
     * Starts the network refresh thread, then moves the auto-refresh deadline ten minutes ahead,
     * then calls the start hook. The hook therefore runs before any result event arrives.
     */
    @Override
    public void refresh() {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("refresh");
        refreshFromNetwork();
        markRefreshRequested();
        this.onRefreshStart();
    }

    /**
     * The flag is set before choosing a path. If the given sequence is still inside the first
     * showing segment, the next page is read from the database under the lock. Otherwise it is
     * downloaded on a new thread. Both paths clear the flag when they finish.
     */
    @Override
    public void loadMore(final long sequence) {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("loadMore");
        if(mIsLoadingMore.get()){
            AssertLogger.fail();
            return;
        }
        mIsLoadingMore.set(true);
        if(canLoadEntryDown(sequence)) {
            loadMoreFromDB(sequence);
        } else {
        	ThreadUtils.startNamedThread(new Runnable() {
        		@Override
                public void run() {
        			loadMoreFromNetworkSync();
        			mIsLoadingMore.set(false);
        		}
        	}, "t-channel-" + this.getID() + "-loadmore-network");
        }
        this.onLoadMoreStart();
    }

    /**
     * Downloads banners on its own thread. refreshBannerSync posts the result event, and the flag
     * is cleared after it returns.
     */
    public void refreshBanner() {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("refreshBanner");
        if(mIsBannerRefreshing.get()) {
            AssertLogger.fail();
            return;
        }

        mIsBannerRefreshing.set(true);
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                refreshBannerSync();
                mIsBannerRefreshing.set(false);
            }
        }, "t-channel-" + this.getID() + "-refreshBanner-network");
    }

    /**
     * Keeps mIsHistoryBannerOpening set while the download and database reload run, so
     * isBannerOpening reports it.
     */
    public void openHistoryBannerWithType(final String type) {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("openHistoryBanner");
        mIsHistoryBannerOpening.set(true);
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                openHistoryBannerWithTypeSync(type);
                mIsHistoryBannerOpening.set(false);
            }
        }, "t-channel-" + this.getID() + "-openHistoryBanner-network");
    }

    /**
     * Reads the next page of history banners of the given type from the database first. Only when
     * that page is empty does it go to the network.
     */
    public void loadMoreHistoryBannerWithType(final String type, final long from) {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("loadmoreHistoryBanner");
        if(mIsHistoryBannerLoadingMore.get()){
            AssertLogger.fail();
            return;
        }
        mIsHistoryBannerLoadingMore.set(true);
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                List<Entry> entrys = loadHistoryBannersFromDB(type, from, BANNER_LOAD_LIMIT);
                if(entrys != null && entrys.size() > 0) {
                    // A database hit is posted with loadFromNetwork set to false, so the handler
                    // can tell it from a network page.
                    NewsApplication.postEvent(new EventChannelHistoryBannerLoadMoreFinish(
                            RESULT.SUCCESS, Channel.this, false, entrys));
                } else {
                    loadmoreHistoryBannerWithTypeSync(type, from);
                }
                mIsHistoryBannerLoadingMore.set(false);
            }
        }, "t-channel-" + this.getID() + "-loadmoreHistoryBanner");
    }

    /**
     * getNextAutoRefreshTime returns -1 when no deadline is stored, so a new channel, or one whose
     * env was reset, can auto refresh at once.
     */
    public boolean canAutoRefresh() {
        return System.currentTimeMillis() > getNextAutoRefreshTime();

    }

    public void markRefreshSuccess() {
        resetNextAutoRefreshTime(AUTOREFRESH_INTERVAL);
    }

    /**
     * Uses a third of the interval (10 minutes), so a refresh that was requested but never
     * succeeded allows a retry sooner than one that succeeded.
     */
    public void markRefreshRequested() {
        resetNextAutoRefreshTime(AUTOREFRESH_INTERVAL / 3);
    }

    private long getNextAutoRefreshTime() {
        Long nextAutoRefreshTime = (Long)getEnv(ENV_KEY_AUTO_REFRESH_TIME);
        if(nextAutoRefreshTime == null) {
            return -1;
        }
        return nextAutoRefreshTime.longValue();
    }

    /**
     * Only moves the deadline later. For example, after a success at 0 ms the deadline is
     * 1,800,000. A request at 300,000 ms computes 900,000, which is earlier, so the stored
     * deadline is kept.
     */
    private void resetNextAutoRefreshTime(long interval) {
        long now = System.currentTimeMillis();
        if(now + interval > getNextAutoRefreshTime()) {
            setEnv(ENV_KEY_AUTO_REFRESH_TIME, now + interval);
        }
    }

    /**
     * Stops this channel from receiving its events. The handler field is set to null so the
     * handler is not unregistered twice.
     */
    @Override
    public void close() {
        log("close");
        if (this.mEventHandler != null) {
            NewsApplication.unregisterListener(this.mEventHandler);
            this.mEventHandler = null;
        }
    }

    public void resetEnv() {
        mEnvs.clear();
    }

    private void setEnv(String key, Object value) {
        mEnvs.put(key, value);
    }

    private Object getEnv(String key) {
        if(mEnvs.containsKey(key)) {
            return mEnvs.get(key);
        }
        return null;
    }

    /**
     * Runs openSync once mNewsDataAccessLock is held. If the lock cannot be taken, an opened event
     * with null entries and banners is posted instead, which EventHandler reports as a failure.
     */
    @Override
    public void open(final boolean restoreReadProgress) {
        if (!this.isInit()) {
            AssertLogger.fail();
            return;
        }
        log("open");
        ThreadUtils.lockWithCallback(mNewsDataAccessLock, new ThreadUtils.LockCallback() {
            @Override
            public void onLocked() {
                openSync(restoreReadProgress);
            }

            @Override
            public void onLockFailed() {
                NewsApplication.postEvent(new AbsChannel.EventChannelOpened(
                        Channel.this, null, null));
            }
        }, "t-channel-" + this.getID() + "-doOpen");
    }

    /**
     * Reads at most count cached entries bounded by the segment. Its start is shifted by one
     * before being passed as startSeq.
     */
    final List<Entry> loadSegmentFromDB(NewsListSegment segment, int count) {
        return loadEntrysFromDB(segment.getStart() + 1, segment.getEnd(), count);
    }

    /**
     * Fetches the range for this channel's ID from the cache and turns each stored row into an
     * Entry with the subclass parsers.
     */
    final List<Entry> loadEntrysFromDB(long startSeq, long endSeq, int count) {
        return ArticleListFetcher.loadEntriesInRange(this.getID(), startSeq, endSeq, count,
                new ArticleListFetcher.EntryParser() {
            @Override
            public Entry parserEntry(String json) {
               return Channel.this.parserEntry(json);
            }

            @Override
            public Entry parserEntry(JsonElement json) {
                return Channel.this.parserEntry(json);
            }

        });
    }

    /**
     * Banners go through the banner parsers, not the entry parsers.
     */
    private List<Entry> loadBannersFromDB() {
        return ArticleListFetcher.loadLatestEntries(this.getID(), new ArticleListFetcher.EntryParser() {
            @Override
            public Entry parserEntry(String json) {
               return parserBannerEntry(json);
            }

            @Override
            public Entry parserEntry(JsonElement json) {
                return parserBannerEntry(json);
            }
        });
    }

    final List<Entry> loadHistoryBannersFromDB(String type, long from, int count) {
        return ArticleListFetcher.loadEntriesByType(this.getID(), type, from, count,
                new ArticleListFetcher.EntryParser() {
            @Override
            public Entry parserEntry(String json) {
               return parserBannerEntry(json);
            }

            @Override
            public Entry parserEntry(JsonElement json) {
                return parserBannerEntry(json);
            }
        });
    }

    /**
     * Adds to the fetched entries the channel id and gap flag that parserContentInfo reads from
     * the response.
     */
    public static class SegmentChannelDownloadResult extends ArticleListFetcher.DownloadResult {
        public boolean hasGap;
        public String channelID;
    }

    /**
     * Uses LOAD_LIMIT entries unless read progress is restored. With restore on and saved progress
     * 15, it loads 15 + 6 = 21 entries, so the saved position plus a margin is in the list. With
     * no showing segment, an empty list is sent instead of null, so the handler does not report a
     * failure.
     */
    protected void openSync(boolean restoreReadProgress) {
        log("openSync");

        int progress = getLastVisiblePosition();
        List<Entry> entrys = null;
        if(isShowingSegmentEmpty()) {
            entrys = new LinkedList<Entry>();
        }
        else
        {
            int openLimit = LOAD_LIMIT;
            NewsListSegment firstSegment = getFirstShowingSegment();
            if(restoreReadProgress && progress >= 0) {
                openLimit = progress + READ_PROGRESS_RESTORE_LOAD_MARGIN;
            }
            entrys = loadSegmentFromDB(firstSegment, openLimit);
        }
        List<Entry> banners = loadBannersFromDB();
        NewsApplication.postEvent(new AbsChannel.EventChannelOpened(this, entrys, banners));

    }

    /**
     * Two channels are equal when their IDs match, whatever their other fields or subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel)) {
            return false;
        }
        return this.getID().equals(((Channel)o).getID());
    }

    @Override
    public int hashCode() {
        return this.getID().hashCode();
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Steps run in order. The handler is registered so posted events arrive. The channel tables
     * are created, then trimmed. The configuration is built and initialised. Only then is mIsInit
     * set, so the guarded methods refuse to run until all of this is done. Calling init a second
     * time reports a failure and does nothing.
     */
    @Override
    public void init() {
        if (this.isInit()) {
            AssertLogger.fail();
            return;
        }
        if (this.mEventHandler == null) {
            this.mEventHandler = new EventHandler();
            NewsApplication.registerListener(this.mEventHandler);
        }
        createTableIfNotExist();

        keepEntryLimit();

        mChannelCfg = new ChannelConfigure(this);
        mChannelCfg.init();
        this.mIsInit = true;
    }

    private void keepEntryLimit() {
        mDBHelper.trimChannel(this.getID());
    }

    protected long getMinSeq() {
        return mDBHelper.getMinSeq(this.getID());
    }

    protected long getMaxSeq() {
        return mDBHelper.getMaxSeq(this.getID());
    }

    protected abstract String getRefreshUrl(long seq, int limit);

    /**
     * Downloads the newest page on a worker thread. On success, under the lock, it stores the
     * entries, adds them as a showing segment and posts a refresh-finish event built from the
     * database. Failures post the event with a result code and a count of -1.
     */
    private void refreshFromNetwork() {
        log("refreshFromNetwork");
        if(mIsRefreshing.get()) {
            AssertLogger.fail();
            return;
        }

        mIsRefreshing.set(true);
        ThreadUtils.startNamedThread(new Runnable() {
            @Override
            public void run() {
                RESULT rlt = RESULT.SUCCESS;
                // With no showing segment, -1 is passed as the sequence to getRefreshUrl.
                long maxSeq = isShowingSegmentEmpty() ? -1 :
                    getFirstShowingSegment().getStart();
                String refreshUrl = getRefreshUrl(maxSeq, DOWNLOAD_LIMIT);
                SegmentChannelDownloadResult result = null;
                try {
                    result = downloadNewsListSync(refreshUrl);
                    // A response for another channel's ID is treated as an internal error and
                    // nothing is stored.
                    if (!getID().equals(result.channelID)) {
                        AssertLogger.fail();
                        rlt = RESULT.INTERNAL_ERROR;
                    } else {
                        rlt = RESULT.SUCCESS;
                    }
                } catch (ArticleListFetcher.FetchException e) {
                    rlt = RESULT.HTTP_ERROR;
                } catch (ArticleListFetcher.JsonFormatException e) {
                    rlt = RESULT.HTTP_ERROR;
                } catch (URISyntaxException e) {
                    rlt = RESULT.HTTP_ERROR;
                } catch (IOException e) {
                    rlt = RESULT.HTTP_ERROR;
                } catch (Exception e) {
                    AssertLogger.throwOrReport(new RuntimeException(e));
                    rlt = RESULT.INTERNAL_ERROR;
                }

                if(rlt == RESULT.SUCCESS) {
                    boolean lockSuccess = false;
                    try {
                        // If the wait is interrupted, lockSuccess stays false and the refresh ends
                        // with INTERNAL_ERROR.
                        lockSuccess = mNewsDataAccessLock.tryLock(MAX_DATA_ACCESS_LOCK_TIME, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {}
                    if(!lockSuccess) {
                        AssertLogger.fail();
                        NewsApplication.postEvent(new AbsChannel.EventChannelRefreshFinish(
                                RESULT.INTERNAL_ERROR, Channel.this, -1, null));
                    } else {
                        try {
                            int downloadCount = 0;
                            if(!result.entryList.isEmpty()) {
                                addEntrysToDB(result.entryList);
                                // The new segment runs from the sequence of the first downloaded
                                // entry to that of the last one, with the list size as its count.
                                // For example, entries with sequences 120 to 101 give start 120,
                                // end 101 and count 20.
                                long start = result.entryList.get(0).getSequenceNumber();
                                long end = result.entryList.get(result.entryList.size() - 1).getSequenceNumber();
                                NewsListSegment segment = new NewsListSegment.Builder().
                                        start(start).end(end).count(result.entryList.size()).build();
                                // The third argument is true only when the response did not report
                                // a gap.
                                mChannelCfg.addShowingSegment(null, segment, !result.hasGap);
                                downloadCount = result.entryList.size();
                            }
                            if(isShowingSegmentEmpty()) {
                                NewsApplication.postEvent(new AbsChannel.EventChannelRefreshFinish(
                                       RESULT.SUCCESS, Channel.this, 0, null));
                            }
                            else
                            {
                                NewsListSegment segment = getFirstShowingSegment();
                                // The event carries the first segment re-read from the database,
                                // not only the download, so it can include entries that were
                                // already cached.
                                List<Entry> entrys = loadSegmentFromDB(segment, DOWNLOAD_LIMIT);
                                NewsApplication.postEvent(new AbsChannel.EventChannelRefreshFinish(
                                        RESULT.SUCCESS, Channel.this, downloadCount, entrys));
                            }
                        } finally {
                            mNewsDataAccessLock.unlock();
                        }
                    }
                } else {
                    NewsApplication.postEvent(new AbsChannel.EventChannelRefreshFinish(rlt, Channel.this, -1, null));
                }

                // Cleared on every path that reaches here, including failed ones.
                mIsRefreshing.set(false);
            }
        }, "t-channel-" + this.getID() + "-refresh");
    }


    protected abstract Entry parserEntry(String json);

    protected abstract Entry parserEntry(JsonElement json);

    protected abstract Entry parserBannerEntry(String json);

    protected abstract Entry parserBannerEntry(JsonElement json);

    /**
     * The cast is valid because createResult below makes the fetcher fill a
     * SegmentChannelDownloadResult.
     */
    final SegmentChannelDownloadResult downloadNewsListSync(String url)
            throws ArticleListFetcher.FetchException, ArticleListFetcher.JsonFormatException,
            URISyntaxException, IOException {
        return (SegmentChannelDownloadResult) ArticleListFetcher.fetch(url,
                new ArticleListFetcher.JsonEntryParser() {
            @Override
            public Entry parserEntry(JsonElement obj) {
                return Channel.this.parserEntry(obj);
            }

            @Override
            public Entry parserEntry(String json) {
                return Channel.this.parserEntry(json);
            }

            @Override
            protected void parserContentInfo(JsonObject obj, ArticleListFetcher.DownloadResult result)
                    throws ArticleListFetcher.JsonFormatException {
                SegmentChannelDownloadResult rlt = (SegmentChannelDownloadResult)result;
                // "channelid" must be present, must be a primitive and must not be empty;
                // otherwise a JsonFormatException carrying the parser's mContent is thrown.
                JsonElement element = obj.get("channelid");
                if(element == null) {
                    throw new ArticleListFetcher.JsonFormatException(mContent);
                }
                if(!element.isJsonPrimitive()) {
                    throw new ArticleListFetcher.JsonFormatException(mContent);
                }
                rlt.channelID = element.getAsString();
                if(TextUtils.isEmpty(rlt.channelID)) {
                    throw new ArticleListFetcher.JsonFormatException(mContent);
                }
                // "gap" is optional and defaults to false, but if present it must be a primitive.
                element = obj.get("gap");
                rlt.hasGap = false;
                if(element != null) {
                    if(!element.isJsonPrimitive()) {
                        throw new ArticleListFetcher.JsonFormatException(mContent);
                    }
                    rlt.hasGap = element.getAsBoolean();
                }
            }

            @Override
            protected ArticleListFetcher.DownloadResult createResult() {
                return new SegmentChannelDownloadResult();
            }
        });
    }

    protected abstract String getBannerRefreshUrl(long seq, int limit);
    protected abstract String getHistoryBannerRefreshWithTypeUrl(String type, long seq, int limit);
    protected abstract String getHistoryBannerLoadMoreWithTypeUrl(String type, long seq, int limit);
    protected abstract String getLoadMoreUrl(long loadedMaxSeq, long margin, int limit);

    private ArticleListFetcher.BannerDownloadResult downloadBannerSync(String url)
            throws ArticleListFetcher.FetchException, ArticleListFetcher.JsonFormatException,
            URISyntaxException, IOException {
        log("downloadBannerSync");
        return (ArticleListFetcher.BannerDownloadResult)ArticleListFetcher.fetch(url,
                new ArticleListFetcher.BannerParser() {

            @Override
            public Entry parserEntry(JsonElement json) {
                return parserBannerEntry(json);
            }

            @Override
            public Entry parserEntry(String json) {
                return parserBannerEntry(json);
            }
        });
    }

    private void loadMoreFromDB(final long sequence){
        ThreadUtils.lockWithCallback(mNewsDataAccessLock, new ThreadUtils.LockCallback() {
            @Override
            public void onLocked() {
                NewsListSegment segment = getFirstShowingSegment();
                List<Entry> entrys = loadEntrysFromDB(sequence, segment.getEnd(), LOAD_LIMIT);
                EventChannelLoadMoreFinish event = new EventChannelLoadMoreFinish(
                        RESULT.SUCCESS, Channel.this, false, entrys);
                NewsApplication.postEvent(event);
                mIsLoadingMore.set(false);
            }

            @Override
            public void onLockFailed() {
                EventChannelLoadMoreFinish event = new EventChannelLoadMoreFinish(
                        RESULT.INTERNAL_ERROR, Channel.this, false, null);
                NewsApplication.postEvent(event);
                mIsLoadingMore.set(false);
            }
        }, "t-channel-" + getID() + "-loadMore-db");
     }

    /**
     * Asks the server for the page after the first segment's end. When a second showing segment
     * exists, its start is passed as the margin; otherwise -1 is passed. Each exit posts one
     * load-more event with loadFromNetwork set to true, and the calling thread clears
     * mIsLoadingMore afterwards.
     */
    final void loadMoreFromNetworkSync() {
        log("loadMoreSync");

        // get min in first
        long first = getFirstShowingSegment().getEnd();
        long margin = -1;
        if(mChannelCfg.getShowingSegmentCount() > 1) {
            margin = mChannelCfg.getShowingSegment(1).getStart();
        }
        RESULT rlt = RESULT.INTERNAL_ERROR;
        List<Entry> entryList = null;

        EventChannelLoadMoreFinish event = null;
        try {
            String url = getLoadMoreUrl(first, margin, Channel.LOAD_LIMIT);
            SegmentChannelDownloadResult result = downloadNewsListSync(url);
            // A mismatched channel ID posts INTERNAL_ERROR and returns early, skipping the shared
            // failure event at the end.
            if (!getID().equals(result.channelID)) {
                AssertLogger.fail();
                event = new EventChannelLoadMoreFinish(RESULT.INTERNAL_ERROR, this, true, null);
                NewsApplication.postEvent(event);
                return;
            }
            entryList = result.entryList;
            rlt = RESULT.SUCCESS;
            boolean lockSuccess = false;
            try {
                lockSuccess = mNewsDataAccessLock.tryLock(MAX_DATA_ACCESS_LOCK_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {}
            if(!lockSuccess) {
                AssertLogger.fail();
                event = new EventChannelLoadMoreFinish(RESULT.INTERNAL_ERROR, this, true, null);
                NewsApplication.postEvent(event);
                return;
            }
            try {
                if(!result.entryList.isEmpty()) {
                    addEntrysToDB(result.entryList);
                    NewsListSegment nextBasicSegment = getFirstShowingSegment();
                    long start = result.entryList.get(0).getSequenceNumber();
                    long end = result.entryList.get(result.entryList.size() - 1).getSequenceNumber();
                    NewsListSegment segment = new NewsListSegment.Builder().
                            start(start).end(end).count(result.entryList.size()).build();
                    // The current first segment is passed as the segment the new page follows, so
                    // the configuration can join or order the two.
                    mChannelCfg.addShowingSegment(nextBasicSegment, segment, !result.hasGap);
                }
                // Unlike refresh, the event carries the downloaded list itself rather than a
                // reload from the database.
                EventChannelLoadMoreFinish event2 = new EventChannelLoadMoreFinish(
                        RESULT.SUCCESS, this, true, entryList);
                NewsApplication.postEvent(event2);
            } finally {
                mNewsDataAccessLock.unlock();
            }
            return;
        } catch (URISyntaxException e) {
            rlt = RESULT.HTTP_ERROR;
        } catch (IOException e) {
            log("loadFromNetworkSync IOException");
            rlt = RESULT.HTTP_ERROR;
        }  catch (ArticleListFetcher.FetchException e) {
            log("loadFromNetworkSync HttpExcetion http code: " + e.getStatusCode());
            rlt = RESULT.HTTP_ERROR;
        } catch (ArticleListFetcher.JsonFormatException e) {
            log("loadFromNetworkSync JsonFormatExcetion");
            rlt = RESULT.HTTP_ERROR;
        } catch (Exception e) {
            AssertLogger.throwOrReport(new RuntimeException(e));
            rlt = RESULT.INTERNAL_ERROR;
        }

        // Reached only through a caught exception, so the result code is one of the catch
        // branches.
        event = new EventChannelLoadMoreFinish(rlt, this, true, null);
        NewsApplication.postEvent(event);
    }

    /**
     * Asks for up to BANNER_LIMIT (3) banners newer than the highest cached banner sequence. It
     * stores and trims them, records the refresh interval the server returned, and then posts the
     * banners re-read from the database.
     */
    final void refreshBannerSync() {
        log("refreshBannerSync");
        long maxSeq = mDBHelper.getMaxBannerSeq(getID());
        RESULT rlt = RESULT.INTERNAL_ERROR;
        List<Entry> entryList = null;

        EventChannelBannerRefreshed event = null;
        try {
            String url = getBannerRefreshUrl(maxSeq, Channel.BANNER_LIMIT);
            ArticleListFetcher.BannerDownloadResult result = downloadBannerSync(url);
            if (!getID().equals(result.channelId)) {
                AssertLogger.fail();
                event = new EventChannelBannerRefreshed(RESULT.INTERNAL_ERROR, this, null);
                NewsApplication.postEvent(event);
                return;
            }
            entryList = result.entryList;
            rlt = RESULT.SUCCESS;
            if(!result.entryList.isEmpty()) {
                addBannerToDBWithLimit(result.entryList);
            }
            // Runs only on the success path. After a failure, the last-refresh time is not updated
            // here.
            mChannelCfg.updateLastRefreshBannerTime(result.refreshInterval);

            // Posts the cached banners, so the UI gets the trimmed set rather than just the new
            // ones.
            openBannerFromDB();
            return;
        } catch (URISyntaxException e) {
            rlt = RESULT.HTTP_ERROR;
        } catch (IOException e) {
            log("refreshBannerSync IOException");
            rlt = RESULT.HTTP_ERROR;
        }  catch (ArticleListFetcher.FetchException e) {
            log("refreshBannerSync HttpExcetion http code: " + e.getStatusCode());
            rlt = RESULT.HTTP_ERROR;
        } catch (ArticleListFetcher.JsonFormatException e) {
            log("refreshBannerSync JsonFormatExcetion");
            rlt = RESULT.HTTP_ERROR;
        } catch (Exception e) {
            AssertLogger.throwOrReport(new RuntimeException(e));
            rlt = RESULT.INTERNAL_ERROR;
        }

        event = new EventChannelBannerRefreshed(rlt, this, null);
        NewsApplication.postEvent(event);
    }


    private void openBannerFromDB() {
        List<Entry> entrys = loadBannersFromDB();
        EventChannelBannerRefreshed event = new EventChannelBannerRefreshed(RESULT.SUCCESS, this, entrys);
        NewsApplication.postEvent(event);
    }

    /**
     * Reads the first BANNER_LOAD_LIMIT (20) history banners of the type, passing -1 as the
     * starting point.
     */
    private void openHistoryBannerFromDB(String type) {
        List<Entry> entrys = loadHistoryBannersFromDB(type, -1, BANNER_LOAD_LIMIT);
        EventChannelHistoryBannerOpened event = new EventChannelHistoryBannerOpened(this, entrys);
        NewsApplication.postEvent(event);
    }

    /**
     * Fetches history banners of the type that are newer than the highest cached one. Every path,
     * whether success, channel mismatch or failure, ends by posting the opened event from the
     * database, so the caller always gets a result.
     */
    final void openHistoryBannerWithTypeSync(String type) {
        log("openBannerSync");
        long maxSeq = mDBHelper.getMaxSeqByType(this.getID(), type);

        try {
            String url = getHistoryBannerRefreshWithTypeUrl(type, maxSeq, BANNER_LOAD_LIMIT);
            ArticleListFetcher.BannerDownloadResult result = downloadBannerSync(url);
            if (!getID().equals(result.channelId)) {
                AssertLogger.fail();
                openHistoryBannerFromDB(type);
                return;
            }
            if(!result.entryList.isEmpty()) {
                // When the server reports a gap, all history banners of this channel are cleared
                // before the new ones are added.
                if(result.gap) {
                    deleteAllHistoryBanners();
                }
                addHistoryBannerToDB(result.entryList);
            }
            openHistoryBannerFromDB(type);
            return;
        } catch (URISyntaxException e) {
            log("openBannerSync URISyntaxException");
        } catch (IOException e) {
            log("openBannerSync IOException");
        } catch (ArticleListFetcher.FetchException e) {
            log("openBannerSync HttpExcetion http code: " + e.getStatusCode());
        } catch (ArticleListFetcher.JsonFormatException e) {
            log("openBannerSync JsonFormatExcetion");
        } catch (Exception e) {
            AssertLogger.throwOrReport(new RuntimeException(e));
        }

        openHistoryBannerFromDB(type);
    }

    /**
     * Downloads the page after from. On success it stores it and posts the downloaded list with
     * loadFromNetwork true; on failure it posts the result code and null.
     */
    final void loadmoreHistoryBannerWithTypeSync(String type, long from) {
        log("loadmoreBannerSync");
        RESULT rlt = RESULT.INTERNAL_ERROR;
        List<Entry> entryList = null;

        EventChannelHistoryBannerLoadMoreFinish event = null;
        try {
            String url = getHistoryBannerLoadMoreWithTypeUrl(type, from, BANNER_LOAD_LIMIT);
            ArticleListFetcher.BannerDownloadResult result = downloadBannerSync(url);
            if (!getID().equals(result.channelId)) {
                AssertLogger.fail();
                event = new EventChannelHistoryBannerLoadMoreFinish(RESULT.INTERNAL_ERROR, this, true, null);
                NewsApplication.postEvent(event);
                return;
            }
            entryList = result.entryList;
            rlt = RESULT.SUCCESS;
            if(!result.entryList.isEmpty()) {
                addHistoryBannerToDB(result.entryList);
            }
            event = new EventChannelHistoryBannerLoadMoreFinish(
                    RESULT.SUCCESS, this, true, result.entryList);
            NewsApplication.postEvent(event);
            return;
        } catch (URISyntaxException e) {
            rlt = RESULT.HTTP_ERROR;
        } catch (IOException e) {
            log("loadmoreBannerSync IOException");
            rlt = RESULT.HTTP_ERROR;
        }  catch (ArticleListFetcher.FetchException e) {
            log("loadmoreBannerSync HttpExcetion http code: " + e.getStatusCode());
            rlt = RESULT.HTTP_ERROR;
        } catch (ArticleListFetcher.JsonFormatException e) {
            log("loadmoreBannerSync JsonFormatExcetion");
            rlt = RESULT.HTTP_ERROR;
        } catch (Exception e) {
            AssertLogger.throwOrReport(new RuntimeException(e));
            rlt = RESULT.INTERNAL_ERROR;
        }

        event = new EventChannelHistoryBannerLoadMoreFinish(rlt, this, true, null);
        NewsApplication.postEvent(event);
    }

    @Override
    public boolean isRefreshing() {
        return mIsRefreshing.get();
    }

    @Override
    public boolean isLoadingMore() {
        return mIsLoadingMore.get();
    }

    public boolean isBannerRefreshing() {
        return mIsBannerRefreshing.get();
    }

    public boolean isBannerOpening(){
        return mIsHistoryBannerOpening.get();
    }

    public boolean isBannerLoadingMore(){
        return mIsHistoryBannerLoadingMore.get();
    }

    final void addEntrysToDB(List<Entry> entryList) {
        mDBHelper.addChannelEntries(this.getID(), entryList);
    }

    /**
     * Trims right after inserting, so the stored banner count stays bounded.
     */
    private void addBannerToDBWithLimit(List<Entry> entryList) {
        mDBHelper.addBanners(this.getID(), entryList);
        mDBHelper.trimBanner(this.getID());
    }

    private void addHistoryBannerToDB(List<Entry> entryList) {
        mDBHelper.addHistoryBanners(this.getID(), entryList);
    }

    private void deleteAllHistoryBanners() {
        mDBHelper.clearHistoryBanners(this.getID());
    }

    @Override
    public void updateBanner(Entry entry) {
        mDBHelper.updateHistoryBannerEntry(this.getID(), entry);
    }

    @Override
    public void updateEntry(Entry entry) {
        mDBHelper.updateChannelEntry(this.getID(), entry);
    }


    private void createTableIfNotExist() {
        mDBHelper.createChannelTables(getID());
    }

    /**
     * Each registered channel receives every channel's events. Each handler therefore compares the
     * event's channel with this instance by identity and ignores the rest.
     */
    public class EventHandler {
        public void onEventMainThread(EventChannelOpened event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            // A null entry list only comes from a failed open. It is reported, but the hook is
            // still called, so the UI is not left waiting.
            if(event.getEntrys() == null) {
                AssertLogger.fail();
            }
            onChannelOpened(event.getEntrys(), event.getBanners());
        }

        public void onEventMainThread(EventChannelRefreshFinish event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            onRefreshFinish(event.isSuccess(), event.getDownloadCount(), event.getEntrys());

        }

        public void onEventMainThread(EventChannelLoadMoreFinish event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            onLoadMoreFinish(event.isSuccess(), event.loadFromNetwork(),
                    event.getEntrys());
        }

        public void onEventMainThread(EventChannelBannerRefreshed event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            onBannerRefreshFinish(event.isSuccess(), event.getBanners());
        }

        public void onEventMainThread(EventChannelHistoryBannerOpened event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            onHistoryBannerOpenedFinish(event.getBanners());
        }

        public void onEventMainThread(EventChannelHistoryBannerLoadMoreFinish event) {
            if (event.getChannel() != Channel.this) {
                return;
            }
            onHistoryBannerLoadMoreFinish(event.isSuccess(), event.loadFromNetwork(),
                    event.getBanners());
        }
    }
}

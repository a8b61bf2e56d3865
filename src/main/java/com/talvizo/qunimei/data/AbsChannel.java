/*
 * Defines the base for a channel: a data source that subclasses open, refresh, page through and
 * close. Subclasses implement the abstract lifecycle and identity methods and report progress by
 * calling the protected on* methods. Each on* method forwards its arguments to every registered
 * Listener, in registration order, on the calling thread. The nested event classes bundle a source
 * channel with a result and entry lists, and reduce the RESULT to a success flag.
 */
package com.talvizo.qunimei.data;

import java.util.List;
import java.util.Vector;

public abstract class AbsChannel {
    /**
     * Outcome codes for channel operations. The event classes keep the code private and expose
     * only isSuccess, which is true for SUCCESS alone.
     */
    public enum RESULT {
        SUCCESS,
        NO_NETWORK,
        HTTP_ERROR,
        INTERNAL_ERROR;
    }

    public enum Type {
        NEWS, ARTICLE, PHOTOALBUM, GAME;
    }

    private static final String TAG = "Channel";
    private static final boolean LOG_ENABLE = true;
    /**
     * Registered listeners. Vector synchronizes add and remove, and keeps duplicates, so the same
     * listener added twice receives every event twice.
     */
    private Vector<Listener> mListeners = new Vector<Listener>();

    // 下载时每次加载的条目限制
    protected static final int DOWNLOAD_LIMIT = 20;
    // 每次加载的条目限制
    protected static final int LOAD_LIMIT = 20;
    protected static final int READ_PROGRESS_RESTORE_LOAD_MARGIN = 6;

    /**
     * Every dispatcher below follows one pattern: it walks the listener list and calls the
     * same-named Listener method with the arguments unchanged. With no listeners registered it
     * does nothing.
     */
    protected void onBannerRefreshFinish(boolean ret, List<Entry> allAreaEntrys) {
        for (Listener listener : mListeners) {
            listener.onBannerRefreshFinish(ret, allAreaEntrys);
        }
    }

    protected void onChannelOpened(List<Entry> entrys, List<Entry> allAreaEntrys) {
        for (Listener listener : mListeners) {
            listener.onChannelOpened(entrys, allAreaEntrys);
        }
    }

    protected void onRefreshStart() {
        for (Listener listener : mListeners) {
            listener.onRefreshStart();
        }
    }

    /**
     * downloadCount and entrys reach listeners as passed; this class neither checks nor copies
     * them.
     */
    protected void onRefreshFinish(boolean ret, int downloadCount, List<Entry> entrys) {
        for (Listener listener : mListeners) {
            listener.onRefreshFinish(ret, downloadCount, entrys);
        }
    }

    protected void onLoadMoreStart() {
        for (Listener listener : mListeners) {
            listener.onLoadMoreStart();
        }
    }

    /**
     * fromNetwork is passed through as given, so listeners can tell a network load from another
     * source.
     */
    protected void onLoadMoreFinish(boolean ret, boolean fromNetwork, List<Entry> entrys) {
        for (Listener listener : mListeners) {
            listener.onLoadMoreFinish(ret, fromNetwork, entrys);
        }
    }

    protected void onHistoryBannerOpenedFinish(List<Entry> entrys) {
        for (Listener listener : mListeners) {
            listener.onHistoryBannerOpenedFinish(entrys);
        }
    }

    protected void onHistoryBannerLoadMoreFinish(boolean ret, boolean fromNetwork, List<Entry> allAreaEntrys) {
        for (Listener listener : mListeners) {
            listener.onHistoryBannerLoadMoreFinish(ret, fromNetwork, allAreaEntrys);
        }
    }

    /**
     * No duplicate check: adding a listener twice makes it receive each callback twice.
     */
    public void addListener(Listener l) {
        mListeners.add(l);
    }

    /**
     * Vector.remove removes only the first matching occurrence and is a no-op when the listener is
     * absent.
     */
    public void removeListener(Listener l) {
        mListeners.remove(l);
    }

    public abstract Type getType();
    public abstract String getName();
    public abstract String getAlias();
    public abstract String getID();

    /**
     * Lifecycle operations left to subclasses. The protected on* methods above are the hooks a
     * subclass has for announcing the start and finish of these operations to listeners.
     */
    public abstract void init();
    public abstract void open(boolean keepAndRefresh);
    public abstract void refresh();
    public abstract void loadMore(long entryID);
    public abstract void close();
    public abstract boolean isLoadingMore();
    public abstract boolean isRefreshing();
    public abstract void updateEntry(Entry entry);
    public abstract void updateBanner(Entry banner);
    public abstract void updateLastVisiblePosition(int lastVisiblePosition);
    public abstract int getLastVisiblePosition();

    protected AbsChannel() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // utils
    ///////////////////////////////////////////////////////////////////////////
    protected void log(String msg) {
        if (LOG_ENABLE) {
            String content = "Channel id: " + getID() + " --- " + msg;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////
    public interface Listener {
        /**
         * Each method here is called by the same-named protected dispatcher in AbsChannel. For the
         * banner callbacks, the entrys argument is the list the dispatcher calls allAreaEntrys.
         */
        public void onRefreshStart();

        public void onChannelOpened(List<Entry> entrys, List<Entry> allAreaEntrys);

        public void onRefreshFinish(boolean ret, int downloadCount, List<Entry> entrys);

        public void onLoadMoreFinish(boolean ret, boolean fromNetwork, List<Entry> entrys);

        public void onLoadMoreStart();

        public void onHistoryBannerLoadMoreFinish(boolean ret, boolean fromNetwork, List<Entry> entrys);

        public void onHistoryBannerOpenedFinish(List<Entry> entrys);

        public void onBannerRefreshFinish(boolean ret, List<Entry> entrys);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event
    ///////////////////////////////////////////////////////////////////////////
    protected static abstract class BaseEvent {
        /**
         * Source channel, set once in the constructor and returned by getChannel.
         */
        private AbsChannel mChannel;

        public BaseEvent(AbsChannel channel) {
            this.mChannel = channel;
        }

        public AbsChannel getChannel() {
            return mChannel;
        }
    }

    protected static abstract class BaseDataEvent extends BaseEvent {
        /**
         * Stored as the reference passed in, with no copy, so later changes to that list show
         * through getEntrys.
         */
        private List<Entry> mEntrys;

        public BaseDataEvent(AbsChannel channel, List<Entry> entries) {
            super(channel);
            this.mEntrys = entries;
        }

        public List<Entry> getEntrys() {
            return this.mEntrys;
        }
    }

    protected static class EventChannelOpened extends BaseDataEvent {
        /**
         * Banner list held alongside the main entries; both are kept by reference.
         */
        private List<Entry> mBanners;

        public EventChannelOpened(AbsChannel channel, List<Entry> entrys, List<Entry> banners) {
            super(channel, entrys);
            mBanners = banners;
        }

        public List<Entry> getBanners() {
            return mBanners;
        }
    }

    protected static class EventChannelRefreshFinish extends BaseDataEvent {

        private int mDownloadCount;
        /**
         * Only isSuccess exposes this field, so a receiver cannot tell NO_NETWORK from HTTP_ERROR
         * or INTERNAL_ERROR.
         */
        private RESULT mRet;

        public EventChannelRefreshFinish(RESULT ret, AbsChannel channel, int downloadCount, List<Entry> entrys) {
            super(channel, entrys);
            mRet = ret;
            mDownloadCount = downloadCount;
        }

        public boolean isSuccess() {
            return mRet == RESULT.SUCCESS;
        }

        public int getDownloadCount() {
            return mDownloadCount;
        }
    }

    protected static class EventChannelLoadMoreFinish extends BaseDataEvent {
        private boolean mLoadFromNetwork;
        /**
         * Same reduction as the refresh event: any RESULT other than SUCCESS reads as failure.
         */
        private RESULT mRet;

        public EventChannelLoadMoreFinish(RESULT ret, AbsChannel channel, boolean loadFromNetwork, List<Entry> entrys) {
            super(channel, entrys);
            this.mRet = ret;
            mLoadFromNetwork = loadFromNetwork;
        }

        public boolean loadFromNetwork() {
            return mLoadFromNetwork;
        }

        public boolean isSuccess() {
            return mRet == RESULT.SUCCESS;
        }
    }

    protected static class EventChannelHistoryBannerLoadMoreFinish extends BaseDataEvent {

        private boolean mLoadFromNetwork;
        private RESULT mRet;
        private List<Entry> mBanners;

        public EventChannelHistoryBannerLoadMoreFinish(RESULT ret, AbsChannel channel, boolean loadFromNetwork, List<Entry> entrys) {
            // Null is passed up, so getEntrys returns null for this event; the loaded list is
            // reachable only through getBanners.
            super(channel, null);
            this.mRet = ret;
            mLoadFromNetwork = loadFromNetwork;
            mBanners = entrys;
        }

        public boolean loadFromNetwork() {
            return mLoadFromNetwork;
        }

        public boolean isSuccess() {
            return mRet == RESULT.SUCCESS;
        }

        public List<Entry> getBanners() {
            return mBanners;
        }
    }

    protected static class EventChannelHistoryBannerOpened extends BaseDataEvent {
        private List<Entry> mBanners;

        public EventChannelHistoryBannerOpened(AbsChannel channel, List<Entry> banners) {
            // Entries are null here as well; the banners are the event's only data.
            super(channel, null);
            mBanners = banners;
        }

        public List<Entry> getBanners() {
            return mBanners;
        }
    }

    protected static class EventChannelBannerRefreshed extends BaseDataEvent {
        private List<Entry> mBanners;
        private RESULT mRet;

        public EventChannelBannerRefreshed(RESULT ret, AbsChannel channel, List<Entry> banners) {
            // As with the other banner events, getEntrys returns null and the list travels in
            // mBanners.
            super(channel, null);
            this.mRet = ret;
            mBanners = banners;
        }

        public boolean isSuccess() {
            return mRet == RESULT.SUCCESS;
        }

        public List<Entry> getBanners() {
            return mBanners;
        }
    }
}

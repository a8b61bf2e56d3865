/*
 * Keeps one channel's list state in a private SharedPreferences file named after the channel ID:
 * the sequence-number segments being shown, the last read progress, and the banner refresh time
 * and interval. init loads these values and migrates from a legacy segment file and from
 * ReadProgress when keys are missing. It then reconciles the segments with the cache database.
 * init must run before any segment accessor, because mShowingSegments is null until then. Each
 * mutator changes memory first and then calls save, which rewrites all four values together.
 */
package com.talvizo.qunimei.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.config.ReadProgress;
import com.talvizo.qunimei.core.assist.CacheDatabaseHelper;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.EditorCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Vector;

public class ChannelConfigure {

    private static final String OLD_SEGMENT_FILE_PREFIX = "seg_";
    private static final String OLD_SEGMENT_DIR = "segments";
    private static final String SP_BANNER_REFRESH_LAST_TIME = "banner_refresh_last_time";
    private static final String SP_SHOWING_SEGMENTS_KEY = "segments";
    private static final String SP_READ_PROGRESS_KEY = "read_progress";
    private static final String SP_BANNER_REFRESH_INTERVAL = "banner_refresh_interval";
    private static final String SP_FILE_PREFIX = "channel_";
    /**
     * Both bounds are in minutes: 24 * 60 is one day, and 10 is the fallback interval.
     */
    private static final long MAX_BANNER_REFRESH_INTERVAL_MINUTE = 24 * 60;
    private static final long MIN_BANNER_REFRESH_INTERVAL_MINUTE = 10;
    private Channel mChannel;
    /**
     * Newer ranges come first: a range with no predecessor goes to index 0, and verifySegments
     * stops at the first segment that starts below the oldest cached sequence.
     */
    private List<NewsListSegment> mShowingSegments;
    private int mLastReadProgress;
    /**
     * Wall-clock milliseconds of the last banner refresh; 0 until one is recorded or loaded.
     */
    private long mBannerRefreshLastTime = 0;
    private long mBannerRefreshInterval = MIN_BANNER_REFRESH_INTERVAL_MINUTE;
    private static Gson gson = new Gson();

    private final static Gson getGson() {
        return gson;
    }

    public ChannelConfigure(Channel channel) {
        mChannel = channel;
    }

    /**
     * Brings the loaded segments in line with this channel's rows in the cache database. If no
     * rows are cached, the segments are dropped. Otherwise each segment is kept, clipped and
     * recounted, or discarded together with every segment after it. An empty list becomes one
     * segment that spans the whole cache.
     */
    private void verifySegments() {
        CacheDatabaseHelper database = NewsApplication.getCacheDatabase();
        // Arguments run from start down to end, so MAX_VALUE down to -1 counts every cached row of
        // the channel.
        int totalCount = database.countInRange(mChannel.getID(),  Long.MAX_VALUE, -1L);
        if (totalCount == 0) {
            if (!mShowingSegments.isEmpty()) {
                AssertLogger.fail();
                mShowingSegments.clear();
            }
        } else {
            long oldestSeq = database.getMinSeq(mChannel.getID());
            if (!mShowingSegments.isEmpty()) {
                List<NewsListSegment> tempSegments = new Vector<NewsListSegment>();
                // Example with oldestSeq 100: (500,300) is kept. (250,50) is clipped to (250,100)
                // and recounted. (90,10) starts below 100, so it and everything after it are
                // dropped.
                for (NewsListSegment segment : mShowingSegments) {
                    if (segment.getStart() >= oldestSeq) {
                        boolean needCountFix = false;
                        if (segment.getEnd() >= oldestSeq) {
                            if (segment.getCount() == 0) {
                                needCountFix = true;
                            }
                        } else {
                            // Rows below oldestSeq are gone, so the end moves up to it and the
                            // stored count no longer holds.
                            segment.fixEnd(oldestSeq);
                            needCountFix = true;
                        }
                        if (needCountFix) {
                            segment.fixCount(database.countInRange(mChannel.getID(), segment.getStart(), segment.getEnd()));
                        }
                        tempSegments.add(segment);
                    } else {
                        break;
                    }
                }
                mShowingSegments = tempSegments;
            } else {
                long newestSeq = database.getMaxSeq(mChannel.getID());
                mShowingSegments.add(new NewsListSegment.Builder().start(newestSeq).end(oldestSeq).count(totalCount).build());
            }
        }
    }

    /**
     * Empty input, or JSON that Gson reads as null, gives an empty Vector rather than null.
     */
    private List<NewsListSegment> createSegmentsFromJson(String jsonString) {
        List<NewsListSegment> segments = null;
        if (!TextUtils.isEmpty(jsonString)) {
            Type type = new TypeToken<Vector<NewsListSegment>>(){}.getType();
            segments = getGson().fromJson(jsonString, type);
        }
        if (segments == null)
            return new Vector<NewsListSegment>();
        return segments;
    }

    private String dumpSegmentsToJson(List<NewsListSegment> segments) {
        Type type = new TypeToken<List<NewsListSegment>>(){}.getType();
        return getGson().toJson(segments, type);
    }

    /**
     * A missing segments key reads the legacy file, which is then deleted. A missing progress key
     * asks ReadProgress. Either case sets needSave, so the migrated values are written once under
     * the new keys.
     */
    public void init() {
        Context context = NewsApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences(getSPFileName(), Context.MODE_PRIVATE);

        boolean needSave = false;
        if (sp != null) {
            String segmentJson;
            if (sp.contains(SP_SHOWING_SEGMENTS_KEY)) {
                segmentJson = sp.getString(SP_SHOWING_SEGMENTS_KEY, "");
            } else {
				// try to load old segments for upgrade
                segmentJson = loadSegmentJsonFromOldFile();
                needSave = true;
            }
            mShowingSegments = createSegmentsFromJson(segmentJson);
            verifySegments();

            if (sp.contains(SP_READ_PROGRESS_KEY)) {
                mLastReadProgress = sp.getInt(SP_READ_PROGRESS_KEY, -1);
            } else {
				// try to load old read progress for upgrade
	            mLastReadProgress = ReadProgress.getInstance().getProgress(NewsApplication.getInstance(), mChannel.getID());
                needSave = true;
            }
	        
	        if (sp.contains(SP_BANNER_REFRESH_LAST_TIME)) {
                mBannerRefreshLastTime = sp.getLong(SP_BANNER_REFRESH_LAST_TIME, -1);
            }
	        if (sp.contains(SP_BANNER_REFRESH_INTERVAL)) {
		        mBannerRefreshInterval = sp.getLong(SP_BANNER_REFRESH_INTERVAL, MIN_BANNER_REFRESH_INTERVAL_MINUTE);
	        }
        } else {
            AssertLogger.fail();
        }

        // Only migration triggers a write here; a normal load leaves the file as it was.
        if (needSave) {
            save();
        }
    }

    public int getLastReadProgress() {
        return mLastReadProgress;
    }

    public void updateLastReadProgress(int progress) {
        mLastReadProgress = progress;
        save();
    }

    public boolean hasShowingSegment() {
        return !mShowingSegments.isEmpty();
    }

    public NewsListSegment getShowingSegment(int index) {
        return mShowingSegments.get(index);
    }

    public int getShowingSegmentCount() {
        return mShowingSegments.size();
    }

    /**
     * With no followSegment, newSeg becomes the new head, or is unioned into the current head when
     * withMerge is set and a head exists. Otherwise newSeg is unioned into followSegment. With
     * withMerge, the segment after followSegment is also removed and unioned in, which closes the
     * gap between them. indexOf uses Object equality, so followSegment must be the same instance;
     * an unknown one logs a failure and saves nothing.
     */
    public void addShowingSegment(NewsListSegment followSegment, NewsListSegment newSeg, boolean withMerge) {
        if (followSegment == null) {
            if (mShowingSegments.isEmpty() || !withMerge) {
                mShowingSegments.add(0, newSeg);
            } else {
                NewsListSegment segment = mShowingSegments.get(0);
                segment.union(newSeg);
            }
        } else {
            int index = mShowingSegments.indexOf(followSegment);
            if (index >= 0) {
				if (withMerge) {
					if (index == (mShowingSegments.size() - 1)) {
						followSegment.union(newSeg);
					} else {
						NewsListSegment nextSegment = mShowingSegments.remove(index + 1);
						followSegment.union(newSeg).union(nextSegment);
					}
				} else {
					followSegment.union(newSeg);
				}
            } else {
                AssertLogger.fail();
                return;
            }
        }
        save();
    }

    /**
     * Reads files/segments/seg_ plus the channel ID and deletes it after a successful read, so the
     * migration happens once. A missing file or a read error gives an empty string, which becomes
     * an empty list.
     */
    private String loadSegmentJsonFromOldFile() {
        File segmentPath = new File(NewsApplication.getInstance().getFilesDir(), OLD_SEGMENT_DIR);
        if (!segmentPath.exists()) {
            segmentPath.mkdirs();
        }
        File segmentFile = new File(segmentPath, OLD_SEGMENT_FILE_PREFIX + mChannel.getID());
        if (segmentFile.exists()) {
            try {
                String content = CommonUtils.readFileToString(segmentFile);
                segmentFile.delete();
                return content;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * All four keys are written on every call, so changing one field rewrites the whole state. The
     * editor is then passed to EditorCompat.applyOrCommit.
     */
    @SuppressLint("CommitPrefEdits")
    private void save() {
        Context context = NewsApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences(getSPFileName(), Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            if (editor != null) {
				editor.putString(SP_SHOWING_SEGMENTS_KEY, dumpSegmentsToJson(mShowingSegments));
				editor.putInt(SP_READ_PROGRESS_KEY, mLastReadProgress);
				editor.putLong(SP_BANNER_REFRESH_LAST_TIME, mBannerRefreshLastTime);
				editor.putLong(SP_BANNER_REFRESH_INTERVAL, mBannerRefreshInterval);
				EditorCompat.applyOrCommit(editor);
            }
        }
    }

    /**
     * Gives channel_ followed by the channel ID, e.g. channel_42; init and save both depend on
     * this name.
     */
    private final String getSPFileName() {
        return  new StringBuilder("").append(SP_FILE_PREFIX).append(mChannel.getID()).toString();
    }
    
    public long getBannerRefreshLastTime() {
    	return mBannerRefreshLastTime;
    }
    
    public long getBannerRefreshInterval() {
    	return mBannerRefreshInterval;
    }

    /**
     * Stamps the current time and accepts refreshInterval in minutes only within 1..1440. For
     * example, 30 is kept, while 0, negatives or 2000 fall back to 10.
     */
    public void updateLastRefreshBannerTime(long refreshInterval) {
        mBannerRefreshLastTime = System.currentTimeMillis();
        if (refreshInterval > 0 && refreshInterval <= MAX_BANNER_REFRESH_INTERVAL_MINUTE) {
            mBannerRefreshInterval = refreshInterval;
        } else {
            mBannerRefreshInterval = MIN_BANNER_REFRESH_INTERVAL_MINUTE;
        }
        save();
    }
}

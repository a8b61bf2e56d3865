/*
 * Keeps, for each channel, a list of fetched sequence ranges ordered by highest start first, and
 * stores that list as JSON in a file named after the channel ID. init loads the list once, from
 * the file or from two stored bounds. Each parsed response then records its first and last
 * sequence numbers through addSegment, which merges the range into the list and saves it.
 * instanceContent trims ranges below a stored minimum and returns a buffer that checks the same
 * list before it prepends entries. The load-more methods find the range holding the requested
 * sequence and stop the request at the next older range.
 */
package com.talvizo.qunimei.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.core.assist.v;
import com.talvizo.qunimei.e.d;
import com.talvizo.qunimei.e.f;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class SegmentChannel extends Channel {
    private static final String TAG = "SegmentChannel";
    private static final String SEGMENT_DIR = "segments";
    private static final String SEGMENT_FILE_PREFIX = "seg_";
    private static Gson gson = new Gson();

    /**
     * Each Segment's start is its upper sequence bound and its end is its lower bound. The field
     * stays null until loadSegment runs, so init must come before any method that reads it.
     */
    private List<Segment> mSegments;

    @Override
    public void init() {
        super.init();
        loadSegment();
    }

    private File getSegmentFile() {
        File fileDir = new File(NewsApplication.a().getFilesDir(), SEGMENT_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // Keyed by getID(), so each channel reads and writes its own file.
        return new File(fileDir, SEGMENT_FILE_PREFIX + getID());
    }

    /**
     * Segments run newest first. When the new segment ends at or below the head's start, the loop
     * walks up from the oldest segment and picks the first one whose end is above the new start,
     * or the head when none is, then widens it. For example, [(100,80),(50,30)] plus (70,60) gives
     * (100,60), or (100,30) when isConnect also absorbs the next segment. A batch within the head,
     * such as (95,85), is united with the head.
     */
    private void addSegment(Segment segment, boolean isConnect) {
        if (mSegments.isEmpty()) {
            mSegments.add(segment);
        } else {
            Segment start = mSegments.get(0);
            if (segment.getEnd() <= start.getStart()) {
                Segment last = start;

                for (int i = mSegments.size() - 1; i >= 0; --i) {
                    Segment candidate = mSegments.get(i);
                    if (candidate.getEnd() > segment.getStart()) {
                        last = candidate;
                        break;
                    }
                }
                last.union(segment);

                if (isConnect) {
                    // The segment after last is the next lower range. Only that one is removed and
                    // folded in, even when the widened range reaches further.
                    int i = mSegments.indexOf(last) + 1;
                    if (i < mSegments.size()) {
                        last.union(mSegments.remove(i));
                    }
                }
            } else {
                // The new segment lies above the head, since its end is above the head's start.
                // With head (100,80) and new (130,110), a connected batch widens the head to
                // (130,80), and an unconnected one becomes a new head, giving
                // [(130,110),(100,80)].
                if (isConnect) {
                    start.union(segment);
                } else {
                    mSegments.add(0, segment);
                }
            }
        }
        // Each change rewrites the whole list to the file.
        saveSegments();
    }

    private void saveSegments() {
        if (mSegments != null) {
            // The TypeToken keeps the generic list type, so loadSegment can read the same JSON
            // back as ArrayList<Segment>.
            String segStr = gson.toJson(mSegments, new TypeToken<ArrayList<Segment>>() {
            }.getType());
            try {
                File segmentFile = getSegmentFile();
                if (!segmentFile.exists()) {
                    segmentFile.createNewFile();
                }
                d.a(segStr, segmentFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            f.b();
        }
    }

    private void loadSegment() {
        // Loads at most once per instance, so a repeated init keeps the list already in memory.
        if (mSegments != null) return;

        File segmentFile = getSegmentFile();
        String segmentText = null;
        if (segmentFile.exists()) {
            try {
                segmentText = d.a(segmentFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (segmentText != null) {
            try {
                mSegments = gson.fromJson(segmentText, new TypeToken<ArrayList<Segment>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (mSegments == null) {
            // With no readable file, or an empty or truncated one, the list is seeded with one
            // segment only when both stored bounds are positive.
            mSegments = new ArrayList<Segment>();
            long oldStart = NewsApplication.d().b(this);
            // The same stored value is the minimum that instanceContent prunes against.
            long oldEnd = NewsApplication.d().a(this);
            if (oldStart > 0 && oldEnd > 0) {
                Segment oldSeg = new Segment(oldStart, oldEnd);
                mSegments.add(oldSeg);
            }
        }
    }

    @Override
    public String getLoadMoreUrl(long from, int limit, v.a logParam) {
        String url;
        if (mSegments.isEmpty()) {
            f.b();
            url = String.format(Locale.CHINA, "%s/load_more/category/%s/from/%d/limit/%d", "http://api.newsfeed.example/v1", getID(), from, limit);
        } else {
            // A from that lies in a gap, or outside every segment, falls back to the lowest
            // segment, so the request carries no upper stop.
            Segment searchSeg = findSegmentBySeq(from);
            if (searchSeg == null) {
                f.b();
                searchSeg = mSegments.get(mSegments.size() - 1);
            }
            int segIndex = mSegments.indexOf(searchSeg);
            // The stop is the start of the next lower segment. With [(100,80),(50,30)] and from
            // 80, the request runs from 80 to 50, so entries already held in (50,30) are not
            // fetched again.
            if (segIndex < mSegments.size() - 1) {
                Segment nextSeg = mSegments.get(segIndex + 1);
                url = String.format(Locale.CHINA, "%s/load_more/category/%s/from/%d/to/%d/limit/%d", "http://api.newsfeed.example/v1", getID(), from, nextSeg.getStart(), limit);
            } else {
                url = String.format(Locale.CHINA, "%s/load_more/category/%s/from/%d/limit/%d", "http://api.newsfeed.example/v1", getID(), from, limit);
            }
        }

        return url;
    }

    private void logSegment(Segment seg) {
        String str = "Segment:[" + seg.getStart() + ", " + seg.getEnd() + " ]";
    }

    private void logSegments() {
        String str = "Segments:{";
        for (Segment s : mSegments) {
            str += "[" + s.getStart() + ", " + s.getEnd() + " ] ";
        }
        str += "}";
    }

    @Override
    public String getRefreshUrl(long from, int limit) {
        return String.format(Locale.CHINA, "%s/newest/category/%s/to/%d/limit/%d", "http://api.newsfeed.example/v1", getID(), from, limit);
    }

    @Override
    protected ChannelContent instanceContent() {
        // Walks from the highest segment down. At the first segment whose start is below minSeq,
        // that segment and every one after it are dropped. At the first segment whose end is below
        // minSeq, its end is clamped to minSeq and every later segment is dropped. With
        // [(100,80),(70,40),(30,10)] and minSeq 50, the result is [(100,80),(70,50)].
        long minSeq = NewsApplication.d().a(this);

        Iterator<Segment> it = mSegments.iterator();
        boolean removeMode = false;
        while (it.hasNext()) {
            Segment s = it.next();
            if (removeMode) {
                it.remove();
            } else {
                if (s.getStart() < minSeq) {
                    it.remove();
                    removeMode = true;
                } else {
                    if (s.getEnd() < minSeq) {
                        s.end = minSeq;
                        removeMode = true;
                    }
                }
            }
        }

        saveSegments();

        // The buffer starts empty and is filled through its insert and push methods.
        return new SegmentChannelContent();
    }

    /**
     * Scans from the highest segment down and returns the first whose inclusive range holds from,
     * or null.
     */
    private Segment findSegmentBySeq(long from) {
        for (Segment s : mSegments) {
            if (s.in(from)) return s;
        }

        return null;
    }

    @Override
    public v.a getLoadMoreArg(final long from) {
        int seed = 0;
        long toSeq = -1;
        if (mSegments.isEmpty()) {
            f.b();
        } else {
            Segment searched = findSegmentBySeq(from);
            if (searched == null) {
                f.b();
                searched = mSegments.get(mSegments.size() - 1);
            }

            toSeq = searched.getEnd();

            // This is the distance from the requested sequence down to the bottom of its segment.
            // With segment (100,80), from 95 gives 15 and from 80 gives 0.
            seed = (int) (from - toSeq);

        }

        // True only when entries below from are already covered by a known segment. An empty list
        // leaves seed at 0 and to at -1.
        final boolean loadFromDB = seed > 0;
        final long to = toSeq;
        v.a logParam = new v.a() {

            @Override
            public boolean isLoadFromDB() {
                return loadFromDB;
            }

            @Override
            public long getFrom() {
                return from;
            }

            @Override
            public long getTo() {
                return to;
            }
        };

        return logParam;
    }

    public long getFirstSegmentEndInOfflineLib() {
        if (!mSegments.isEmpty()) {
            // The lower bound of the highest range, or -1 when no range is known.
            return mSegments.get(0).getEnd();
        } else {
            return -1;
        }
    }

    /**
     * A descending range where start is at least end. The two Expose fields are what Gson writes
     * to the segment file.
     */
    public static class Segment {
        @Expose
        @SerializedName("start")
        long start;
        @Expose
        @SerializedName("end")
        long end;

        public Segment(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public boolean in(long from) {
            // Both bounds are inclusive, so (100,80) holds 100, 80 and everything between them.
            return from <= this.start && from >= this.end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public Segment union(Segment s) {
            // The union keeps the higher start and the lower end, so any gap between the two
            // ranges is covered too. For example, (100,80) united with (50,30) becomes (100,30).
            start = start > s.start ? start : s.start;
            end = end < s.end ? end : s.end;

            return this;
        }

        @Override
        public String toString() {
            return "Segment:(" + start + "," + end + ")";
        }
    }

    protected abstract class SegmentParser extends Parser {

        private boolean mIsConnect;

        protected SegmentParser() {
            super();
        }

        @Override
        public List<Entry> parserResponse(String text) {
            // Reset before each parse, so a gap reported for an earlier response does not carry
            // over.
            mIsConnect = true;

            List<Entry> entryList = super.parserResponse(text);

            if (!entryList.isEmpty()) {
                // The segment runs from the first entry down to the last one, which relies on
                // responses listing entries by falling sequence number.
                long start = entryList.get(0).getSequenceNumber();
                long end = entryList.get(entryList.size() - 1).getSequenceNumber();
                Segment seg = new Segment(start, end);
                addSegment(seg, mIsConnect);
            }

            return entryList;
        }

        @Override
        void onGap(boolean isJustBefore) {
            // A gap just before the batch marks it as not adjoining the known ranges, so
            // addSegment keeps it separate.
            mIsConnect = !isJustBefore;
        }
    }

    /**
     * A buffer whose head is kept within one segment. A head batch from a different segment
     * replaces the buffer instead of being stacked above a gap.
     */
    public class SegmentChannelContent implements ChannelContent {
        private List<Entry> mBuffer = new ArrayList<Entry>();

        @Override
        public int getTotalCount() {
            return mBuffer.size();
        }

        @Override
        public Entry get(int index) {
            return mBuffer.get(index);
        }

        public void insertAtHead(List<Entry> newEntry) {
            if (newEntry.isEmpty()) {
                return;
            }

            synchronized (this) {
                long firstSeq = newEntry.get(0).getSequenceNumber();
                // The segment is looked up from the new batch's first sequence number. If none
                // holds it, the buffer is left unchanged.
                Segment s = findSegmentBySeq(firstSeq);
                if (s == null) {
                    //Should not be here
                    f.b();
                } else {
                    if (!mBuffer.isEmpty()) {
                        // Prepends only when the current head lies in the same segment. For
                        // example, after an unconnected refresh adds (130,110) above (100,80), a
                        // buffer starting at 100 is cleared and refilled with the new entries.
                        if (s.in(mBuffer.get(0).getSequenceNumber())) {
                            mBuffer.addAll(0, newEntry);
                        } else {
                            mBuffer.clear();
                            mBuffer.addAll(newEntry);
                        }
                    } else {
                        mBuffer.addAll(0, newEntry);
                    }
                }
            }
        }

        public void pushToEnd(List<Entry> newEntry) {
            synchronized (this) {
                // Appends without any segment check.
                mBuffer.addAll(newEntry);
            }
        }

        @Override
        public Entry getPreEntry(Entry base) {
            // An entry that is absent or first in the buffer has no predecessor and gives null.
            int newId = mBuffer.indexOf(base);
            return newId > 0 ? mBuffer.get(newId - 1) : null;
        }

        @Override
        public Entry getNextEntry(Entry base) {
            int newId = mBuffer.indexOf(base);
            // The last entry, or one that is not in the buffer, gives null.
            return newId < mBuffer.size() - 1 && newId >= 0 ? mBuffer.get(newId + 1) : null;
        }
    }
}

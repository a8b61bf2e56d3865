/*
 * Describes a range of sequence numbers, from start at the higher, newer end down to end at the
 * lower one, with the number of entries counted in it; Gson reads and writes all three fields. in
 * tests membership inclusively, so (500,300) contains 500, 400 and 300. union widens a segment by
 * one that lies wholly above or below it and adds the two counts.
 */
package com.talvizo.qunimei.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.util.AssertLogger;

public class NewsListSegment {
    @Expose
    @SerializedName("start")
    long start;
    @Expose
    @SerializedName("end")
    long end;
    @Expose
    @SerializedName("count")
    int count;

    private NewsListSegment(long start, long end, int count) {
        this.start = start;
        this.end = end;
        this.count = count;
    }

    public boolean in(long time) {
        if (time <= start && time >= end) {
            return true;
        }
        return false;
    }

    public void fixStart(long start) {
        this.start = start;
    }

    public void fixEnd(long end) {
        this.end = end;
    }

    public void fixCount(int count) {
        this.count = count;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public NewsListSegment union(NewsListSegment segment) {
        // an overlapping segment is not merged
        if (segment.getStart() < getEnd() || segment.getEnd() > getStart()) {
            // Example: (500,300,20) with (290,100,15) becomes (500,100,35). Any gap between the
            // two ranges is covered without a recount.
            start = start > segment.start ? start : segment.start;
            end = end < segment.end ? end : segment.end;
            count += segment.getCount();
            return this;
        } else {
            AssertLogger.fail();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Segment:(" + start + "," + end + ")";
    }

    /**
     * Fields left unset default to 0.
     */
    public static class Builder {
        private long start;
        private long end;
        private int count;

        public Builder start(long start) {
            this.start = start;
            return this;
        }

        public Builder end(long end) {
            this.end = end;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public NewsListSegment build() {
            return new NewsListSegment(start, end, count);
        }
    }
}

/*
 * Wraps a list of entries kept in display order. getTop and getBottom read the sequence numbers of
 * the first and last entries, and neighbour lookups find an entry's position with indexOf.
 */
package com.talvizo.qunimei.data;

import com.talvizo.qunimei.util.AssertLogger;

import java.util.List;

public class SimpleChannelContent implements ChannelContent {

	private List<Entry> mEntrys;

	public SimpleChannelContent(List<Entry> data) {
		// The list is held by reference, so add() appends to the caller's list.
		mEntrys = data;
	}

	public void updateData(List<Entry> data) {
		mEntrys = data;
	}

	public long getTop() {
		// An empty list makes get(0) throw IndexOutOfBoundsException; getBottom does the same.
		return mEntrys.get(0).getSequenceNumber();
	}

	public long getBottom() {
		return mEntrys.get(mEntrys.size() - 1).getSequenceNumber();
	}

	public void add(List<Entry> entrys) {
		mEntrys.addAll(entrys);
	}

	@Override
	public int getTotalCount() {
		return mEntrys.size();
	}

	@Override
	public Entry get(int pos) {
		return mEntrys.get(pos);
	}

	@Override
	public Entry getPreEntry(Entry item) {
		// indexOf uses equals and takes the first match. -1 means the entry is absent, which is
		// reported.
		int index = mEntrys.indexOf(item);
		if (index > 0) {
			return mEntrys.get(index - 1);
		} else if (index == 0) {
			return null;
		} else {
			AssertLogger.fail();
			return null;
		}
	}

	@Override
	public Entry getNextEntry(Entry item) {
		int index = mEntrys.indexOf(item);
		// An absent entry is reported; the last entry has no next and gives null.
		if (index < 0) {
			AssertLogger.fail();
			return null;

		} else if (index < mEntrys.size() - 1) {
			return mEntrys.get(index+1);

		} else if (index == mEntrys.size() - 1) {
			return null;
		} else {
			AssertLogger.fail();
			return null;
		}
	}
}

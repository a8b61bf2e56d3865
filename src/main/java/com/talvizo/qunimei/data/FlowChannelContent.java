/*
 * Holds entries in one in-memory list that can grow at both ends. It gives access by index and to
 * the neighbours of a given entry. Only the two insert methods lock on this instance.
 */
package com.talvizo.qunimei.data;

import java.util.ArrayList;
import java.util.List;

public class FlowChannelContent implements ChannelContent {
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
		synchronized (this) {
			mBuffer.addAll(0, newEntry);
		}
	}

	public void pushToEnd(List<Entry> newEntry) {
		synchronized (this) {
			mBuffer.addAll(newEntry);
		}
	}

	@Override
	public Entry getPreEntry(Entry base) {
		int index = mBuffer.indexOf(base);
		// indexOf matches by equals and takes the first match, so an absent entry gives -1 and,
		// like the first entry, has no predecessor.
		return index > 0 ? mBuffer.get(index - 1) : null;
	}

	@Override
	public Entry getNextEntry(Entry base) {
		int index = mBuffer.indexOf(base);
		// Returns null for the last entry and for an entry not in the list.
		return index < mBuffer.size() - 1 && index >= 0 ? mBuffer.get(index + 1) : null;
	}
}

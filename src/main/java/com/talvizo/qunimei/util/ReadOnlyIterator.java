/*
 * Iterator base whose remove cannot be overridden: it throws in debug mode and otherwise only
 * reports.
 */
package com.talvizo.qunimei.util;

import java.util.Iterator;

public abstract class ReadOnlyIterator<E> implements Iterator<E> {

	@Override
	public final void remove() {
		AssertLogger.throwOrReport(new UnsupportedOperationException("do not support remove in ReadOnlyIterator"));
	}

}

/*
 * Describes a source of items read by position, with the count from getSize.
 */
package com.talvizo.qunimei.util;

public interface SizedProvider<T> {
	int getSize();
	T get(int index);
}

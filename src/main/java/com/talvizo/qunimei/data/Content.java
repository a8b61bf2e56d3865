/*
 * Gives indexed access to items of type T along with their total count.
 */
package com.talvizo.qunimei.data;

public interface Content<T > {
    public T get(int index);
    public int getTotalCount();
}

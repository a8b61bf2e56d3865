/*
 * Tracks, by position, each NewsFragment the pager currently has instantiated, so
 * getCachedFragment can return the live page or null. instantiateItem adds the entry and
 * destroyItem removes it before the superclass tears the page down.
 */
package com.talvizo.qunimei;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.talvizo.qunimei.view.NewsFragment;

import java.lang.reflect.Field;

public abstract class CachedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<NewsFragment> cachedFragments = new SparseArray<>();

    public CachedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page must be a NewsFragment; any other fragment class fails this cast.
        NewsFragment f = (NewsFragment) super.instantiateItem(container, position);
        cachedFragments.put(position, f);

        // give the fragment's saved state bundle the fragment's class loader
        try {
            // Reads the private saved-state bundle by reflection and gives it the fragment's class
            // loader for unparcelling. Any failure is ignored, and the fragment is returned
            // anyway.
            Field f_mSavedFragmentState = Fragment.class.getDeclaredField("mSavedFragmentState"); //$NON-NLS-1$
            f_mSavedFragmentState.setAccessible(true);
            Bundle savedFragmentState = (Bundle) f_mSavedFragmentState.get(f);
            if (savedFragmentState != null) {
                savedFragmentState.setClassLoader(f.getClass().getClassLoader());
            }
        } catch (Exception e) {
            // ignore
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        cachedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public final NewsFragment getCachedFragment(int position) {
        return cachedFragments.get(position);
    }
}

package com.talvizo.qunimei.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A recycling adapter for working with {@code ViewPager}s.
 * 
 * In place of creating a new instance of a view each time a page is hidden,
 * the view should be freed up to be recycled and used later.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ViewRecycler viewRecycler;

	public RecyclingPagerAdapter() {
		this(new ViewRecycler());
	}
	
	private RecyclingPagerAdapter(ViewRecycler viewRecycler) {
		this.viewRecycler = viewRecycler;
		this.viewRecycler.initViewTypes();
	}

	/**
	 * Return a View for the given position, with an optional convertView to
	 * recycle as well.
	 * 
	 * Remember: Recycling is optional. Return a view no matter what.
	 */
	public abstract View getView(int position, View convertView);

	@Override
	public void notifyDataSetChanged() {
		// All views are reclaimed into scrap before notifying, so rebinding can reuse them.
		viewRecycler.reclaimViews();
		super.notifyDataSetChanged();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// The scrap view may be null, so getView must build a view in that case.
		View view = getView(position, viewRecycler.getScrapView(position));
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// A removed page's view goes to scrap for reuse by a later instantiateItem.
		viewRecycler.addScrapView(view, position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own view.
		return (view == object);
	}

}

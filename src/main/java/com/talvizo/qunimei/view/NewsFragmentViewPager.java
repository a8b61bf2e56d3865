/*
 * Behaves as FixedViewPager but, after restoring saved state, always moves back to the first page,
 * so a restored position is not kept.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

public class NewsFragmentViewPager extends FixedViewPager {

	public NewsFragmentViewPager(Context context) {
		super(context);
	}

	public NewsFragmentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		setCurrentItem(0);
	}

}

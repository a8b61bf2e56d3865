/*
 * A full-screen onboarding dialog that shows one swipeable page per entry in guideImages, followed
 * by an empty trailing page, with three dot indicators below. onCreateView builds every page into
 * pages, gives the list to GuidePagerAdapter and attaches PageSelectedListener. That listener
 * either moves the highlighted dot through selectDot, which tracks the lit dot in currentPage, or
 * posts GuideFinishedEvent once the trailing page is reached. onCreateDialog supplies a window
 * with a transparent background and no dimming behind it.
 */
package com.talvizo.qunimei;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvizo.qunimei.event.GuideFinishedEvent;

import java.util.ArrayList;

public class Guide extends DialogFragment {
	/**
	 * Each entry becomes one image page, in this order. selectDot ignores page indexes at or past
	 * the three dots, so more images than dots would leave the extra pages without a lit dot.
	 */
	private static int[] guideImages = { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3 };
	protected ArrayList<View> pages;
	protected ArrayList<View> dots;
	protected ViewPager viewPager;
	/**
	 * Index of the dot that is currently enabled. selectDot disables this dot before enabling the
	 * new one, so the value must stay below dots.size().
	 */
	protected int currentPage;
	protected int backPressCount;

	public Guide() {
		super();
		pages = new ArrayList<View>();
		dots = new ArrayList<View>();
		viewPager = null;
		currentPage = 0;
	}

	final class PageSelectedListener implements OnPageChangeListener {
		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(int index) {
			// the trailing empty page closes the guide
			if (index == pages.size() - 1) {
				// With three images, pages.size() is 4, so selecting index 3 posts the event. The
				// dot stays on index 2 because selectDot is skipped.
				NewsApplication.postEvent(new GuideFinishedEvent());
			} else {
				selectDot(index);
			}
		}
	}

	final class GuidePagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;

		public GuidePagerAdapter(ArrayList<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public final int getCount() {
			return this.pageViews.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page views are created once in onCreateView and reused here. Returning the view
		 * itself as the key is what lets isViewFromObject compare by identity.
		 */
		@Override
		public final Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(this.pageViews.get(position), 0);
			return this.pageViews.get(position);
		}

		@Override
		public final void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(this.pageViews.get(position));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = new GuideDialog(this, getActivity());
		// Without the dim flag and with the transparent background, the screen behind stays
		// visible and undimmed around the guide layout.
		result.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Window window = result.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = null;

		// Decoding the guide drawables can run out of memory. The error is caught and null is
		// returned, so the fragment shows no view instead of crashing; pages may already be partly
		// filled at that point.
		try {
			backPressCount = 0;
			result = inflater
					.inflate(R.layout.guide, container, false);

			viewPager = (ViewPager) result.findViewById(R.id.guide_view_pager);
			for (int i = 0; i < Guide.guideImages.length; ++i) {
				ImageView image = new ImageView(inflater.getContext());
				image.setImageResource(Guide.guideImages[i]);
				image.setScaleType(ScaleType.CENTER_INSIDE);

				LinearLayout ll = new LinearLayout(inflater.getContext());
				ll.setBackgroundResource(R.color.guide_bg_color);
				ll.setTag(i);
				ll.setOnClickListener(new GuideClickListener(this));

				// The image gets the fixed guide_width and its own height, plus a bottom margin,
				// and the page's CENTER gravity centres it.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						getResources().getDimensionPixelOffset(
								R.dimen.guide_width),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = getResources().getDimensionPixelOffset(
						R.dimen.guide_margin_bottom);
				ll.addView(image, lp);
				ll.setGravity(Gravity.CENTER);

				pages.add(ll);
			}

			// This empty page has no click listener and no dot. It exists only so that swiping
			// onto it triggers the finish event.
			RelativeLayout lastEntry = new RelativeLayout(inflater.getContext());
			pages.add(lastEntry);

			viewPager.setAdapter(new GuidePagerAdapter(pages));
			viewPager.setOnPageChangeListener(new PageSelectedListener());

			int[] dotIds = new int[] { R.id.guide_dot1,
					R.id.guide_dot2, R.id.guide_dot3 };

			for (int i = 0; i < dotIds.length; ++i) {
				ImageView dot = (ImageView) result
						.findViewById(dotIds[i]);
				// All dots start disabled. selectDot(0) then runs with currentPage still 0, so it
				// disables and re-enables dot 0 and leaves only the first dot lit.
				dot.setEnabled(false);
				dots.add(dot);
			}

			selectDot(0);
		} catch (OutOfMemoryError error) {
			result = null;
		}

		return result;
	}

	protected final void setCurrentPage(int page) {
		// ViewPager reports a change of item through onPageSelected, so the dot update or the
		// finish event follows from there, not from this method.
		viewPager.setCurrentItem(page);
	}

	/**
	 * Example: moving from page 1 to page 2 disables dot 1, enables dot 2 and sets currentPage to
	 * 2. An index of 3 or more changes nothing.
	 */
	protected final void selectDot(int index) {
		if (index < dots.size() ) {
			dots.get(currentPage).setEnabled(false);
			dots.get(index).setEnabled(true);
			currentPage = index;
		}
	}

	public static String getName() {
		return "guide";
	}
}

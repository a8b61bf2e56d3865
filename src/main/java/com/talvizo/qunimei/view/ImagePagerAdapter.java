/*
 * Supplies ViewPager pages that each show one banner image from a Content list, reusing image
 * views through RecyclingPagerAdapter. With enableLooping, getCount reports Integer.MAX_VALUE and
 * toRealPosition folds page numbers back onto the entries. getView binds the folded entry's top
 * image through ImageLoader.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.util.CommonUtils;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private Content<Entry> content;
	private boolean looping;

	public ImagePagerAdapter(Context context, Content<Entry> content) {
		this.context = context;
		this.content = content;
		this.looping = false;
	}

	@Override
	public int getCount() {
		return (looping) ? Integer.MAX_VALUE : content.getTotalCount();
	}

	/** For looping. */
	public final int toRealPosition(int position) {
		// With 5 entries, looping page 12 maps to 2; without looping, page 7 is clamped to 4.
		// Looping needs at least one entry, since the count is the divisor.
		final int count = this.content.getTotalCount();
		if (this.looping) position = position % count;
		return (position >= count) ? (count - 1) : position;
	}

	@Override
	public final View getView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.imageView = new NewsImageViewEx(context);
			// The holder travels as the view's tag; it is not a Boolean, so NewsImageViewEx lets
			// touches through.
			holder.imageView.setTag(holder);
			convertView = holder.imageView;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Banner banner = (Banner) this.content.get(toRealPosition(position));
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
		// The mobile data check is made on every bind and passed to ImageLoader as the restrict
		// flag.
		if (CommonUtils.shouldRestrictMobileData()) {
			loadImage(holder.imageView, banner.getTopImageUrl(), true);
		} else {
			loadImage(holder.imageView, banner.getTopImageUrl(), false);
		}
		return convertView;
	}

	private void loadImage(ImageView imageView, String imageUrl, boolean restrict) {
		ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions(
				-1,
				R.drawable.ic_topic_load_failed, new ImageLoader.ImageConfig(
				restrict));
		ImageLoader.displayImage(imageUrl, imageView, options,
				new ImagePagerLoadListener(this));
	}

	/** For looping. */
	public final ImagePagerAdapter enableLooping() {
		this.looping = true;
		return this;
	}

	private static final class ViewHolder {

		NewsImageViewEx imageView;

		private ViewHolder() {
		}
	}

}

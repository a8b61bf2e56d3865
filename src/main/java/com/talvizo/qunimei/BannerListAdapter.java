/*
 * List adapter that shows each banner of a Content as a row with a read icon, title, formatted
 * date and image. getView works out a column width once and reuses it, inflates and sizes new
 * rows, and leaves a recycled row alone apart from its read icon when it still holds the same
 * banner. Images go through loadBannerImage, which shows a loading gif and then hands the URL to
 * ImageLoader with a BannerImageLoadListener. The mobile-data restriction reported by CommonUtils
 * is passed along with each request.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.NewsImageViewEx;

public final class BannerListAdapter extends BaseAdapter {
	/**
	 * Holds the row's views plus the banner last bound to them, so a recycled row that shows the
	 * same banner can skip rebinding.
	 */
	final class ViewHolder {
		public ImageView readIcon;
		public TextView titleView;
		public TextView dateView;
		public NewsImageViewEx imageView;

		public Banner banner;
	}

	/**
	 * Cached after the first positive result; zero or less means it has not been computed yet.
	 */
	private int columnWidth = 0;
	private Activity activity;
	private Content<Entry> content;

	public BannerListAdapter(final Activity ctx, final Content<Entry> cont) {
		activity = ctx;
		content = cont;
	}

	public int getCount() {
		return content.getTotalCount();
	}

	public Object getItem(final int position) {
		return null;
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Banner banner = (Banner) content.get(position);
		// Parent width minus the content padding, minus twice the image padding; e.g. 1080 - 30 -
		// 2*20 = 1010. A result of zero or less, as when the parent has no width yet, is computed
		// again on the next call.
		if (columnWidth <= 0) {
			columnWidth = parent.getWidth()
					- activity.getResources().getDimensionPixelSize(
							R.dimen.content_padding_left_right)
					- activity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.content_image_padding_left_right)
					* 2;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.topic_listitem,
					null);

			holder = new ViewHolder();
			holder.readIcon = (ImageView) convertView.findViewById(R.id.read_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.imageView = (NewsImageViewEx) convertView.findViewById(R.id.image);
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			// The image height is 45% of the width inside the image margins, e.g. (1010 - 0 - 0) *
			// 0.45 = 454 after truncation. It is set only when the row is inflated.
			params.height = (int) ((columnWidth - params.rightMargin - params.leftMargin) * 0.45f);
			holder.imageView.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Same banner as before, so only the read state can have changed; the title, date and
			// image are not bound or loaded again.
			if (banner == holder.banner) {
				if (banner.isRead()) {
					holder.readIcon.setImageResource(R.drawable.ic_topic_read);
				} else {
					holder.readIcon
							.setImageResource(R.drawable.ic_topic_unread);
				}
				return convertView;
			}
		}
		holder.banner = banner;
		if (banner.isRead()) {
			holder.readIcon.setImageResource(R.drawable.ic_topic_read);
		} else {
			holder.readIcon.setImageResource(R.drawable.ic_topic_unread);
		}

		holder.titleView.setText(banner.getTitle());
		holder.dateView.setText(CommonUtils.formatDate(banner.getTimeStamp()));
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
		if (CommonUtils.shouldRestrictMobileData()) {
			loadBannerImage(holder.imageView, banner.getImageUrl(), true);
		} else {
			loadBannerImage(holder.imageView, banner.getImageUrl(), false);
		}

		return convertView;
	}

	private void loadBannerImage(final ImageView view, final String url,
			final boolean restrictNetwork) {
		if (view instanceof NewsImageViewEx) {
			((NewsImageViewEx) view)
					.showLoadingGif(activity.getResources());
		}

		ImageLoader.getInstance().displayImage(
				url,
				view,
				new ImageLoader.DisplayOptions(-1, R.drawable.ic_topic_load_failed,
						new ImageLoader.ImageConfig(restrictNetwork)), new BannerImageLoadListener(this));
	}
}

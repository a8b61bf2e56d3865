/*
 * List adapter that renders each Article entry as a row, using its first text block as the title
 * and its first image as the preview. getView measures the column width once from the parent.
 * buildItemView then binds a new or recycled ViewHolder and calls loadItemImage, which sizes a
 * placeholder and passes the URL to ImageLoader along with ItemImageLoadListener and
 * ItemImageProgressListener. Those listeners and ImageRetryClickListener call back into
 * loadItemImage and computeScaledHeight, and they coordinate through the view tags
 * tag_gif_preview, tag_gif_loading, tag_smart_noimage and tag_load_failed.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleContent;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.data.ArticleContentText;
import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.event.AdapterEvent;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ActionBarController;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.util.Iterator;

public class ArticleItemAdapter extends BaseAdapter {
	/**
	 * Pixel width available for an image. It is recomputed on each getView while it is not
	 * positive, and loadItemImage, computeScaledHeight and ItemImageLoadListener read it.
	 */
	protected int columnWidth = 0;
	protected Activity activity;
	protected Content<Entry> content;

	/**
	 * Sentinel that computeScaledHeight returns when no crop is needed; callers compare the result
	 * against it.
	 */
	int noScaleHeight = -1;

	private int imageLimitHeight = 0;

	private int imageMaxHeight = 0;

	public ArticleItemAdapter(Activity activity, Content<Entry> content) {
		this.activity = activity;
		this.content = content;

		imageLimitHeight = activity
				.getResources()
				.getDimensionPixelSize(
						R.dimen.news_image_limit_height);
		imageMaxHeight = activity.getResources().getDimensionPixelSize(
				R.dimen.news_image_max_height);

	}

	public int getCount() {
		return getEntryCount();
	}

	/**
	 * Identity mapping from list row to content index; ArticleListItemClickListener also uses it
	 * to resolve tapped rows.
	 */
	public int toEntryPosition(int position) {
		return position;
	}

	public final int getEntryCount() {
		return content.getTotalCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.getItemViewType(position);
		// Must run before binding, because loadItemImage sizes the placeholder only when
		// columnWidth is positive.
		updateColumnWidth(parent);
		return buildItemView(position, convertView);
	}

	protected final void updateColumnWidth(ViewGroup parent) {
		// Example: a parent width of 1080, padding_left_right of 40 and image padding of 20 give
		// 1080 - 40 - 2*20 = 1000 pixels. A zero width from an unmeasured parent leaves the value
		// non-positive, so it is retried on the next call.
		if (this.columnWidth <= 0)
			this.columnWidth = parent.getWidth()
					- this.activity.getResources().getDimensionPixelSize(
							R.dimen.content_padding_left_right)
					- 2 * this.activity.getResources().getDimensionPixelSize(
							R.dimen.content_image_padding_left_right);
	}

	/**
	 * Binds one row. It maps the list position to an entry, picks that entry's first text and
	 * first image, reuses or creates the holder, and stops early when the recycled row already
	 * shows the same Article.
	 */
	protected final View buildItemView(int listPosition, View convertView) {
		int position = this.toEntryPosition(listPosition);
		Article article = (Article) this.content.get(position);
		// Binding the last entry posts an AdapterEvent carrying this adapter, for example at
		// position 19 of 20. This happens on every bind of that row, including the early return
		// below.
		if (position == this.getEntryCount() - 1) {
			NewsApplication.postEvent(new AdapterEvent(this));
		}
		ArticleContentText articleText = null;
		ArticleContentImage contentImage = null;
		Iterator<ArticleContent> iterator = article.getContentIterator();
		// Pick the first text and the first image of the article
		while (iterator.hasNext() && (articleText == null || contentImage == null)) {
			ArticleContent content = iterator.next();
			if (articleText == null && content instanceof ArticleContentText) {
				articleText = (ArticleContentText) content;
			} else if (contentImage == null && content instanceof ArticleContentImage) {
				contentImage = (ArticleContentImage) content;
			}
		}
		ViewHolder holder;
		// A new row inflates news_listitem and caches its child views in a ViewHolder stored as
		// the view's tag. The toolbar controller is created with this first article and rebound on
		// later binds.
		if (convertView == null ) {
			convertView = View.inflate(activity, R.layout.news_listitem, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.imageBackground = (RelativeLayout) convertView.findViewById(R.id.image_bg);
			holder.imageView = (NewsImageViewEx) convertView.findViewById(R.id.imageView);
			holder.toolbarView = convertView.findViewById(R.id.list_toolbar);
			holder.toolbarController = ActionBarController.create(activity, holder.toolbarView, article);
			holder.seeAllView = convertView.findViewById(R.id.image_seeall);
			holder.gifPlayLayout = convertView.findViewById(R.id.gif_play_layout);
			holder.gifPlayView = ((ImageView) convertView.findViewById(R.id.gif_play));
			holder.gifLoadingLayout = convertView.findViewById(R.id.gif_loading_progress_layout);
			holder.gifLoadingText = ((TextView) convertView.findViewById(R.id.gif_loading_progress));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The articles are compared by reference. When the row already shows this one, only
			// the toolbar target is refreshed and no new image load starts.
			if (article == holder.article) {
				holder.toolbarController.bind(ActionBarController.createArticleTarget(article));
				return convertView;
			}
		}
		holder.article = article;
		holder.toolbarController.bind(ActionBarController.createArticleTarget(article));
		if (articleText != null) {
			holder.titleView.setVisibility(View.VISIBLE);

			Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_content_item);
			drawable.setBounds(0, 0, 
					this.activity.getResources().getDimensionPixelSize(R.dimen.content_text_size),
					this.activity.getResources().getDimensionPixelSize(R.dimen.content_text_size));
			// An ImageSpan of ic_content_item, sized to content_text_size, covers the
			// four-character "[qu]" prefix, so the title starts with an icon and a space.
			SpannableString spannableString = new SpannableString("[qu]" + " " + articleText.getText());
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			spannableString.setSpan(imageSpan, 0, "[qu]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.titleView.setText(spannableString);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		// A recycled row may still show the previous article's gif overlays or see-all marker, so
		// they are reset on every bind.
		holder.gifPlayView.clearAnimation();
		holder.gifLoadingLayout.setVisibility(View.GONE);
		holder.gifPlayLayout.setVisibility(View.GONE);
		holder.seeAllView.setVisibility(View.GONE);
		if (contentImage != null) {
			String imageUrl;
			// For a .gif URL the preview is loaded first. tag_gif_preview marks the full gif as
			// still pending for ItemImageLoadListener and ImageRetryClickListener.
			if (contentImage.getUrl().endsWith(".gif")) {
				holder.imageView.setTag(R.id.tag_gif_preview,
						Boolean.valueOf(true));
				imageUrl = contentImage.getPreviewUrl();
			} else {
				holder.imageView.setTag(R.id.tag_gif_preview,
						Boolean.valueOf(false));
				imageUrl = contentImage.getUrl();
			}
			// Starting with tag_gif_loading false makes loadItemImage take the placeholder branch
			// rather than the gif-progress branch.
			holder.gifPlayView.setTag(R.id.tag_gif_loading,
					Boolean.valueOf(false));
			holder.imageBackground.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView
					.setOnClickListener(new ImageRetryClickListener(this,
							holder, contentImage, imageUrl));
			// When mobile data should be restricted, the load starts with noImage true and
			// tag_smart_noimage set. A later tap then reloads the image with noImage false.
			if (CommonUtils.shouldRestrictMobileData()) {
				holder.imageView.setTag(R.id.tag_smart_noimage,
						Boolean.valueOf(true));
				this.loadItemImage(holder.imageView, contentImage, imageUrl, true,
						holder);
			} else {
				holder.imageView.setTag(R.id.tag_smart_noimage,
						Boolean.valueOf(false));
				this.loadItemImage(holder.imageView, contentImage, imageUrl, false,
						holder);
			}
		} else {
			holder.imageBackground.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Starts or restarts loading one row image, blocking touch on a NewsImageViewEx first. If
	 * tag_gif_loading is set, it shows the gif progress UI, resets the text to 0 and clears the
	 * flag. Otherwise it centers the view, sets the source size from the image metadata (cropped
	 * through computeScaledHeight when needed) and shows the loading gif.
	 */
	final void loadItemImage(ImageView imageView,
			ArticleContentImage image, String imageUrl,
			boolean noImage, ViewHolder holder) {
		View seeAllView = holder.seeAllView;
		View gifPlayRL = holder.gifPlayLayout;
		ImageView gifPlayView = holder.gifPlayView;
		View gifLoadingLayout = holder.gifLoadingLayout;
		TextView gifLoadingText = holder.gifLoadingText;
		if ((imageView instanceof NewsImageViewEx)) {
			NewsImageViewEx view = (NewsImageViewEx) imageView;
			view.setTouchBlocked(true);
			if (((Boolean) gifPlayView.getTag(R.id.tag_gif_loading))
					.booleanValue()) {
				gifPlayView.setImageResource(R.drawable.gif_loading);
				gifLoadingLayout.setVisibility(View.VISIBLE);
				gifLoadingText.setText("0");
				gifPlayView.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.gif_loading));
				gifPlayView.setTag(R.id.tag_gif_loading,
						Boolean.valueOf(false));
			} else {
				view.setScaleType(ImageView.ScaleType.CENTER);
				int width = image.getWidth();
				int height = image.getHeight();
				// If either metadata dimension is zero or below, or the column width is still
				// unknown, the view's source size is left unchanged.
				if ((width > 0) && (height > 0) && (this.columnWidth > 0)) {
					int scaledHeight = computeScaledHeight(width, height);
					if (scaledHeight == this.noScaleHeight) {
						view.setSourceWidth(width);
						view.setSourceHeight(height);
					} else {
						view.setSourceWidth(width);
						view.setSourceHeight(scaledHeight);
					}
				}
				view.showLoadingGif(this.activity.getResources());
			}
		}
		// With noImage the display options get list_item_load_on_click, otherwise
		// list_item_load_failed; noImage is also passed to ImageConfig.
		ImageLoader.DisplayOptions displayOptions = new ImageLoader.DisplayOptions(
				-1, noImage ? R.drawable.list_item_load_on_click : R.drawable.list_item_load_failed,
				new ImageLoader.ImageConfig(noImage));
		ImageLoader.displayImage(imageUrl, imageView,
				displayOptions, new ItemImageLoadListener(
						this, gifPlayView, gifLoadingLayout, gifPlayRL,
						holder, image,
						seeAllView), new ItemImageProgressListener(this, gifLoadingText));
	}

	/**
	 * Per-row cache of child views plus the Article last bound. It is stored as the row's tag and
	 * handed to the image listeners.
	 */
	final class ViewHolder {
		public Article article;
		public TextView titleView;
		public RelativeLayout imageBackground;
		public NewsImageViewEx imageView;
		public View toolbarView;
		public ActionBarController toolbarController;
		public View seeAllView;
		public View gifPlayLayout;
		public ImageView gifPlayView;
		public View gifLoadingLayout;
		public TextView gifLoadingText;

		ViewHolder() {
		}
	}

	// Returns the cropped height for images taller than the limit, or noScaleHeight if no crop is needed
	int computeScaledHeight(int width, int height) {
		// Example with columnWidth 1000, limit 1200 and max 800: a 500x2000 image scales to
		// 1000*2000/500 = 4000, which is above 1200. So it gets cropHeight = 800*500/1000 = 400
		// source rows, which is below 2000 and is returned. A crop taller than the image is capped
		// at its height. Division truncates, and callers only pass widths above zero.
		int scaledHeight = this.noScaleHeight;
		if (columnWidth * height / width > imageLimitHeight) {
			int cropHeight = imageMaxHeight * width / columnWidth;
			scaledHeight = cropHeight;
			if (cropHeight > height)
				scaledHeight = height;
		}
		return scaledHeight;
	}

}

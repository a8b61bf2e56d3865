/*
 * A photo viewer Activity that pages through a flat list of photos. Callers store arguments in the
 * static pendingArgs map (putAlbumArgs under key 1, putPhotoArgs under key 2) and start the
 * activity with that key as the "key" extra; onCreate reads them back and fills photos.
 * PhotoPagerAdapter creates a PhotoHolder for each page the ViewPager instantiates and keeps the
 * live holders in holders, found by position. In album mode, loadAdjacentAlbums grows the list at
 * either end or asks the channel to load more, and positionOffset re-maps existing pages. The
 * fullscreen flag switches every live holder between its PhotoView and its ScoreImageView.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.core.ContentList;
import com.talvizo.qunimei.core.PhotoEntry;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.PageName;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Channel;
import com.talvizo.qunimei.data.ChannelContent;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.data.PhotoAlbum;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.event.IntEvent;
import com.talvizo.qunimei.event.ScoreUpdatedEvent;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.ActionBarController;
import com.talvizo.qunimei.view.ActionButtons;
import com.talvizo.qunimei.view.FixedViewPager;
import com.talvizo.qunimei.view.ScoreImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends Activity {
	/**
	 * Album-mode arguments. content supplies the neighbouring albums through getPreEntry and
	 * getNextEntry, and channel is used for loadMore and for registering ChannelLoadListener.
	 */
	public static final class AlbumArgs {
		Channel channel;
		PhotoAlbum album;
		ChannelContent content;

		public AlbumArgs(Channel channel, ChannelContent content,
				PhotoAlbum album) {
			this.channel = channel;
			this.album = album;
			this.content = content;
		}
	}

	/**
	 * Photo-mode arguments. Each item in items is cast to PhotoEntry in onCreate, and photo picks
	 * the starting page by object identity.
	 */
	public static final class PhotoArgs {
		ContentList items;
		Photo photo;

		public PhotoArgs(ContentList items, Photo photo) {
			this.items = items;
			this.photo = photo;
		}
	}

	private Object source;
	/**
	 * Static and shared by every instance, so a later put for the same key replaces the earlier
	 * arguments. onCreate reads entries but does not remove them; only removeArgs does.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Object> pendingArgs = new HashMap<Integer, Object>();

	public static void putAlbumArgs(Channel channel, ChannelContent content,
			PhotoAlbum album) {
		pendingArgs.put(1, new AlbumArgs(channel, content, album));
	}

	public static void putPhotoArgs(ContentList items, Photo photo) {
		pendingArgs.put(2, new PhotoArgs(items, photo));
	}

	public static void removeArgs(int key) {
		if (pendingArgs.containsKey(key)) {
			pendingArgs.remove(key);
		}
	}

	/**
	 * When true, every holder shows only its PhotoView; when false, only its ScoreImageView.
	 * PhotoHolder.updateVisibility reads this flag.
	 */
	boolean fullscreen;
	PhotoPagerAdapter pagerAdapter;
	ViewPager viewPager;
	View topBar;
	View bottomBar;
	View divider;
	private TextView countText;

	ActionBarController infoPanel;
	private EventHandler eventSubscriber;

	/**
	 * Holders of the pages that currently exist in the pager: added in instantiateItem and removed
	 * in destroyItem. refreshHolders and getHolder therefore only see live pages.
	 */
	private LinkedList<PhotoHolder> holders;
	private ArrayList<Photo> photos;
	/**
	 * Number of photos just inserted at the front of photos. getItemPosition adds it to each live
	 * page's position after notifyDataSetChanged, and appending sets it to 0 so positions stay
	 * unchanged.
	 */
	private int positionOffset;

	private ChannelLoadListener channelListener;
	/**
	 * True from the channel.loadMore request until onLoadMoreFinish. While it is set,
	 * loadAdjacentAlbums returns at once, so only one load-more is in flight.
	 */
	private boolean loadingMore;
	MediaScannerConnection mediaScanner;

	final class PhotoPagerAdapter extends PagerAdapter {
		final ImageViewActivity activity = ImageViewActivity.this;

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated without a parent and added with MATCH_PARENT in both
			// directions. Its tag holds the PhotoHolder so that getItemPosition and destroyItem
			// can find it again.
			View view = getLayoutInflater().inflate(R.layout.item_image_view,
					null);
			PhotoView normalImage = (PhotoView) view.findViewById(R.id.photo);
			ScoreImageView scoreImage = (ScoreImageView) view
					.findViewById(R.id.scoreImage);

			Photo photo = photos.get(position);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			PhotoHolder holder = new PhotoHolder(photo, normalImage, scoreImage);
			view.setTag(holder);

			scoreImage.setOnScoreClickListener(new ScoreImageViewListener(this, holder));
			normalImage.a(new PhotoViewTapListener(this, holder));
			// The visibility is applied before loading starts, so a page created while in
			// fullscreen opens straight on the PhotoView.
			holder.updateVisibility();

			ImageViewActivity.loadImages(ImageViewActivity.this, holder,
					CommonUtils.shouldRestrictMobileData());

			// A holder's position is -1 until this line, and getHolder matches on it.
			holder.setPosition(position);
			holders.add(holder);

			return view;
		}

		@Override
		public final int getItemPosition(Object object) {
			if (object instanceof View) {
				PhotoHolder holder = (PhotoHolder) ((View) object).getTag();
				if (holder != null) {
					int previous = holder.getPosition();
					if (previous >= 0) {
						int result = previous + ImageViewActivity.this.positionOffset;
						holder.setPosition(result);
						return result;
					}
				} else {
					AssertLogger.fail();
				}
			}

			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public final int getCount() {
			return photos.size();
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			if (object instanceof View) {
				View view = (View) object;
				// Dropping the holder keeps holders limited to live pages, and clearing the tag
				// detaches the view from it.
				holders.remove(view.getTag());
				view.setTag(null);
				container.removeView(view);
			}
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Binds one photo to its two views and records the page position and whether the image has
	 * loaded. updateCounter reads isLoaded to enable the left action.
	 */
	final class PhotoHolder {
		private Photo photo;
		private PhotoView photoView;
		private ScoreImageView scoreView;
		private boolean loaded;
		private int position;

		PhotoHolder(Photo photo, PhotoView normalImage,
				ScoreImageView scoreImage) {
			this.photo = photo;
			this.photoView = normalImage;
			this.scoreView = scoreImage;
			this.position = -1;
		}

		public final void updateVisibility() {
			if (fullscreen) {
				photoView.setVisibility(View.VISIBLE);
				scoreView.setVisibility(View.GONE);
			} else {
				photoView.setVisibility(View.GONE);
				scoreView.setVisibility(View.VISIBLE);
			}
		}

		public final void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}

		public final boolean isLoaded() {
			return this.loaded;
		}

		public final void bindScore() {
			this.scoreView.setScore(this.photo.getScore());
		}

		public final ScoreImageView getScoreView() {
			return scoreView;
		}

		public final PhotoView getPhotoView() {
			return photoView;
		}

		public final Photo getPhoto() {
			return photo;
		}

		public final void setPosition(int position) {
			this.position = position;
		}

		public final int getPosition() {
			return position;
		}
	}

	public final class EventHandler {
		/**
		 * Only the holder of the current page gets the new score; other live pages keep their old
		 * value.
		 */
		public final void onEventMainThread(ScoreUpdatedEvent e) {
			int currentIndex = viewPager.getCurrentItem();
			PhotoHolder holder = getHolder(currentIndex);
			holder.bindScore();
		}

		/**
		 * Receiving an IntEvent retries growing the list, but only when a network is available.
		 */
		public final void onEventMainThread(IntEvent e) {
			if (CommonUtils.isNetworkAvailable()) {
				ImageViewActivity.this.loadAdjacentAlbums();
			}
		}
	}

	/**
	 * Linear scan of the live holders. It returns null when no live page has that position.
	 */
	final PhotoHolder getHolder(int position) {
		for (PhotoHolder holder : holders) {
			if (holder.getPosition() == position) {
				return holder;
			}
		}
		return null;
	}

	public ImageViewActivity() {
		super();
		holders = new LinkedList<PhotoHolder>();
		photos = new ArrayList<Photo>();
	}

	/**
	 * Registered only in album mode, where onCreate adds it to the album's channel.
	 * onLoadMoreFinish is the only callback that acts.
	 */
	public final class ChannelLoadListener implements AbsChannel.Listener {
		@Override
		public final void onChannelOpened(List<Entry> regularEntries,
				List<Entry> historyBanners) {
		}

		@Override
		public final void onLoadMoreStart() {
		}

		@Override
		public final void onLoadMoreFinish(boolean success,
				boolean fromNetwork, List<Entry> entries) {
			// loadingMore is cleared first, because loadAdjacentAlbums returns at once while it is
			// set. A non-empty result retries, so the list can now grow. An empty result means the
			// channel has nothing more.
			loadingMore = false;
			if (success) {
				if (entries.isEmpty()) {
					NewsApplication.showToast(R.string.image_view_loadmore_nomore);
				} else {
					loadAdjacentAlbums();
				}
			} else {
				NewsApplication.showToast(R.string.image_view_loadmore_failed);
			}
		}

		@Override
		public final void onRefreshStart() {
		}

		@Override
		public final void onRefreshFinish(boolean success, int count,
				List<Entry> entryList) {
		}

		@Override
		public final void onBannerRefreshFinish(boolean successful,
				List<Entry> banners) {
		}

		@Override
		public final void onHistoryBannerOpenedFinish(List<Entry> historyBackBanners) {
		}

		@Override
		public final void onHistoryBannerLoadMoreFinish(boolean success,
				boolean fromNetwork, List<Entry> entries) {
		}
	}

	/**
	 * Both views of the holder load the same URL with the same options. When mobile data is
	 * restricted, the failure drawable becomes the load-on-click image and the restriction is
	 * passed into ImageConfig.
	 */
	static void loadImages(ImageViewActivity activity, PhotoHolder holder,
			boolean mobileRestricted) {
		ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions(
				R.drawable.ic_item_default,
				mobileRestricted ? R.drawable.list_item_load_on_click
						: R.drawable.list_item_load_failed,
				ImageScaleType.NONE_SAFE, new ImageLoader.ImageConfig(
						mobileRestricted));

		ImageLoader.getInstance().displayImage(
				holder.getPhoto().getURL(),
				holder.getPhotoView(),
				options,
				new ImageViewLoadListener(activity, holder));
		ImageLoader.getInstance().displayImage(
				holder.getPhoto().getURL(),
				holder.getScoreView(),
				options,
				new ScoreImageLoadListener(activity, holder));
	}

	/**
	 * Needs mounted external storage, otherwise only a toast is shown. The current page's photo is
	 * loaded with a config built from false instead of the mobile-data flag, and the result goes
	 * to NewsContentSaveListener. Nothing happens if the current page has no live holder.
	 */
	static void downloadCurrentImage(ImageViewActivity activity) {
		if (!CommonUtils.isExternalStorageMounted()) {
			NewsApplication.showToast(R.string.image_download_failed_no_sdcard_toast);
		} else {
			PhotoHolder holder = activity.getHolder(activity.viewPager
					.getCurrentItem());
			if (holder != null) {
				ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions(
						R.drawable.ic_item_default,
						R.drawable.list_item_load_failed,
						ImageScaleType.NONE_SAFE, new ImageLoader.ImageConfig(
								false));
				ImageLoader.getInstance().loadImage(
						holder.getPhoto().getURL(), options,
						new NewsContentSaveListener(activity));
			}
		}
	}

	/**
	 * Acts only in album mode and only when no load-more is pending. On the last photo it appends
	 * the next album or requests more from the channel; on the first photo it prepends the
	 * previous album. With a single photo, both checks run. Example: on A1 at position 0,
	 * prepending a 2-photo album Z gives [Z1, Z2, A1, ...] and positionOffset 2, so the A1 page
	 * moves to position 2.
	 */
	final void loadAdjacentAlbums() {
		if (this.loadingMore || !(this.source instanceof AlbumArgs)) {
			return;
		}

		int current = viewPager.getCurrentItem();
		AlbumArgs albumArgs = (AlbumArgs) this.source;
		Photo currentImage = photos.get(current);

		boolean dataChanged = false;
		if (current == photos.size() - 1) {
			PhotoAlbum nextAlbum = (PhotoAlbum) albumArgs.content
					.getNextEntry(currentImage.getOwner());
			if (nextAlbum != null) {
				photos.addAll(nextAlbum.getContents());
				// Appending leaves earlier indexes unchanged, so live pages must not be shifted.
				this.positionOffset = 0;
				dataChanged = true;
			} else {
				// No next album is cached, so the channel is asked to load more after the current
				// album's sequence number. onLoadMoreFinish resumes the work.
				NewsApplication.showToast(R.string.image_view_loadmore);
				albumArgs.channel.loadMore(currentImage.getOwner()
						.getSequenceNumber());
				loadingMore = true;
			}
		}

		if (current == 0) {
			PhotoAlbum previousAlbum = (PhotoAlbum) albumArgs.content
					.getPreEntry(currentImage.getOwner());
			if (previousAlbum != null) {
				photos.addAll(0, previousAlbum.getContents());
				this.positionOffset = previousAlbum.getContents().size();
				dataChanged = true;
			}
		}

		if (dataChanged) {
			// This makes the pager call getItemPosition for each live page, and that is where
			// positionOffset is applied.
			this.pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();

		if (i == null) {
			finish();
			return;
		}

		int key = i.getExtras().getInt("key");
		// Valid keys are the positive values used by putAlbumArgs and putPhotoArgs. Anything else
		// closes the activity.
		if (key <= 0) {
			finish();
			return;
		}

		Object args = pendingArgs.containsKey(key) ? pendingArgs.get(key)
				: null;
		int initPosition = 0;
		// Album mode lays out the previous, current and next albums in one list. Example: a
		// 3-photo previous album and a 5-photo current album give initPosition 3, with the current
		// album at positions 3 to 7.
		if (args instanceof AlbumArgs) {
			AlbumArgs albumArgs = (AlbumArgs) args;
			PhotoAlbum pre = (PhotoAlbum) albumArgs.content
					.getPreEntry(albumArgs.album);
			PhotoAlbum next = (PhotoAlbum) albumArgs.content
					.getNextEntry(albumArgs.album);

			if (pre != null) {
				photos.addAll(pre.getContents());
			}

			initPosition = photos.size();
			photos.addAll(albumArgs.album.getContents());
			if (next != null) {
				photos.addAll(next.getContents());
			}

			// The null check keeps the listener from being registered twice with the channel.
			if (channelListener == null) {
				channelListener = new ChannelLoadListener();
				albumArgs.channel.addListener(channelListener);
			}

		} else if (args instanceof PhotoArgs) {
			PhotoArgs photoArgs = (PhotoArgs) args;

			// initPosition is the index of the entry whose photo is the same object as
			// photoArgs.photo. If several entries match, the last one wins; if none match, it
			// stays 0.
			for (int n = 0; n < photoArgs.items.size(); ++n) {
				PhotoEntry entry = (PhotoEntry) photoArgs.items.getItem(n);
				photos.add(entry.getPhoto());
				if (entry.getPhoto() == photoArgs.photo) {
					initPosition = n;
				}
			}
		} else {
			// Missing or unknown arguments leave nothing to show, so the activity closes.
			AssertLogger.fail();
			finish();
			return;
		}

		this.source = args;

		setContentView(R.layout.activity_image_view);

		viewPager = (FixedViewPager) findViewById(R.id.viewer);
		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Restores the lock state that onSaveInstanceState stored under "isLocked".
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState
					.getBoolean("isLocked", false);
			((FixedViewPager) viewPager).setLocked(isLocked);
		}
		viewPager.setOnPageChangeListener(new ImageViewPageChangeListener(this));

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new ImageViewCloseClickListener(this));

		this.bottomBar = findViewById(R.id.bottom_bar);
		this.topBar = findViewById(R.id.top);
		this.divider = findViewById(R.id.divider);
		ActionButtons.setIcons(this.bottomBar, R.drawable.ic_score, -1);

		ImageView download = (ImageView) findViewById(R.id.download);
		download.setOnClickListener(new ImageDownloadClickListener(this));

		countText = (TextView) findViewById(R.id.count);
		fullscreen = false;
		// The current item must be set before updateCounter and loadAdjacentAlbums, because both
		// read it.
		viewPager.setCurrentItem(initPosition);

		updateCounter();
		// If the starting photo is already at either end of the list, the neighbouring album is
		// added right away.
		loadAdjacentAlbums();

		if (eventSubscriber == null) {
			eventSubscriber = new EventHandler();
			NewsApplication.registerListener(eventSubscriber);
		}
		// The scanner is connected here and disconnected in onDestroy.
		this.mediaScanner = new MediaScannerConnection(this,
				new ImageViewScanListener(this));
		this.mediaScanner.connect();
	}

	/**
	 * Album mode uses the channel from the arguments. Photo mode uses the channel that owns the
	 * photo's album, and returns null when the photo has no album.
	 */
	private AbsChannel getChannel() {
		if (this.source instanceof AlbumArgs) {
			return ((AlbumArgs) this.source).channel;
		}

		if (this.source instanceof PhotoArgs) {
			PhotoAlbum album = ((PhotoArgs) this.source).photo.getOwner();
			if (album != null) {
				return album.getOwner();
			}
		}

		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The channel-detail page timing is ended under the channel alias, matching onResume. Any
		// exception is swallowed so that pausing always reaches the general statistics and the
		// settings save.
		AbsChannel channel = this.getChannel();

		if (channel != null) {
			try {
				StatisticsManager
						.getInstance()
						.onPageEndWithPrefix(channel.getAlias(),
								PageName.CHANNEL_DETAIL);
			} catch (Exception e) {
			}
		}

		StatisticsManager.getInstance().onPause();

		AppSettings.getInstance().save();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the channel-detail timing that onPause ends, with the same alias prefix.
		AbsChannel channel = this.getChannel();

		if (channel != null) {
			try {
				StatisticsManager.getInstance().onPageStartWithPrefix(
						channel.getAlias(), PageName.CHANNEL_DETAIL);
			} catch (Exception e) {
			}
		}

		StatisticsManager.getInstance().onResume();
	}

	@Override
	public void onDestroy() {
		// Removes the channel listener, unregisters from the event bus and disconnects the scanner
		// before the base class tears the activity down. A listener held outside album mode is
		// reported through AssertLogger.fail.
		if (channelListener != null) {
			if (this.source instanceof AlbumArgs) {
				((AlbumArgs) this.source).channel
						.removeListener(channelListener);
			} else {
				AssertLogger.fail();
			}
			channelListener = null;
		}

		if (eventSubscriber != null) {
			NewsApplication.unregisterListener(eventSubscriber);
			eventSubscriber = null;
		}

		if (this.mediaScanner != null) {
			this.mediaScanner.disconnect();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are also forwarded to SocicalController.
		SocicalController.getInstance().onActivityResult(requestCode,
				resultCode, data);
	}

	/**
	 * Album mode counts within the photo's own album, even though photos can span several albums.
	 * For example, the third of 8 photos shows "3/8". Photo mode uses the position in the whole
	 * list. The info panel is created on the first call and rebound to the current photo after
	 * that.
	 */
	final void updateCounter() {
		int position = viewPager.getCurrentItem();
		Photo photo = photos.get(position);
		String counter = "";
		if (this.source instanceof AlbumArgs) {
			int index = 0;
			Iterator<Photo> iter = photo.getOwner().getContents().iterator();
			while (iter.hasNext()) {
				Photo p = iter.next();
				if (p == photo) {
					break;
				}
				index++;
			}

			counter = String.format(Locale.CHINA, "%d/%d", index + 1, photo
					.getOwner().getContents().size());
		} else if (this.source instanceof PhotoArgs) {
			counter = String.format(Locale.CHINA, "%d/%d", position + 1,
					photos.size());
		}

		countText.setText(counter);

		if (infoPanel == null) {
			infoPanel = new ActionBarController(this, this.bottomBar,
					ActionBarController.createPhotoTarget(photo));
		} else {
			infoPanel.bind(ActionBarController.createPhotoTarget(photo));
		}

		// A page that loaded before it was selected gets no load callback, so its state is read here.
		PhotoHolder holder = getHolder(position);
		infoPanel.setLeftEnabled(holder != null && holder.isLoaded());
	}

	/**
	 * Hides the top bar, bottom bar and divider, switches to the fullscreen background and turns
	 * every live page to its PhotoView. showChrome reverses each of these steps.
	 */
	static void enterFullscreen(ImageViewActivity activity) {
		activity.fullscreen = true;

		activity.topBar.setVisibility(View.GONE);
		activity.bottomBar.setVisibility(View.GONE);
		activity.divider.setVisibility(View.GONE);
		activity.viewPager.setBackgroundColor(activity.getResources().getColor(
				R.color.image_view_fullscreen_bg));

		activity.refreshHolders();
	}

	final void showChrome() {
		fullscreen = false;

		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		viewPager.setBackgroundColor(this.getResources().getColor(
				R.color.image_view_bg));

		this.refreshHolders();
	}

	/**
	 * Only live pages are updated here; pages created later pick up the mode in instantiateItem.
	 */
	final void refreshHolders() {
		for (PhotoHolder holder : holders) {
			holder.updateVisibility();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a FixedViewPager has a lock state to save, and onCreate reads it back.
		if (this.viewPager != null) {
			boolean useFixedViewPager = this.viewPager instanceof FixedViewPager;
			if (useFixedViewPager) {
				outState.putBoolean("isLocked",
						((FixedViewPager) this.viewPager).isLocked());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In fullscreen, Back restores the bars instead of closing the activity; otherwise the
		// default key handling applies.
		if (fullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
			showChrome();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}

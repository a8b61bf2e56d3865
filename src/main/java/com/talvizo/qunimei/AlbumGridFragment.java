/*
 * Shows a channel's photo albums in a pull-to-refresh staggered grid. A ChannelListener is
 * registered with the channel in onActivityCreated and removed in onDetach. It receives open,
 * refresh and load-more results, replaces or appends to content, and calls updateContent.
 * updateContent swaps the loading view for the grid adapter or the empty view. The listener
 * outlives each view, so view fields may be null when its callbacks arrive. The loading flag is
 * set by openChannel and cleared in onChannelOpened, so the channel is not opened twice.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.PhotoAlbum;
import com.talvizo.qunimei.data.SimpleChannelContent;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.NewsFragment;

import java.util.List;

public class AlbumGridFragment extends NewsFragment {
	PullToRefreshStaggeredGridView pullRefreshView;
	
	private View loadingView = null;
	private ViewStub emptyStub;
	private View emptyView;
	
	private NewsGridAdapter adapter; 

	/**
	 * Null until onChannelOpened runs, and reset in onDetach; updateContent, updateEmptyState and
	 * scheduleAutoRefresh all require it.
	 */
	SimpleChannelContent content;
	/**
	 * True from openChannel until onChannelOpened; while set, onFragmentShow does nothing and
	 * onFragmentHide does not reopen.
	 */
	boolean loading;
	Activity activity;
	long selectedIndex;
	View pendingAnimView;
	private ChannelListener channelListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.news_gridview, container, false);
	    loadingView = view.findViewById(R.id.loading);
	    pullRefreshView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.gridview); 
		emptyStub = (ViewStub) view.findViewById(R.id.gridview_empty);
	    
	    String loadingText = getActivity().getString(R.string.list_refresh_need_network_notice_refreshing);
		pullRefreshView.i().b(loadingText);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The listener outlives the view, so callbacks can arrive after this. They null-check
		// pullRefreshView and loadingView for that reason. The adapter and the inflated empty view
		// go with this view; the next view gets its own.
		pullRefreshView = null;
		emptyStub = null;
		loadingView = null;
		emptyView = null;
		adapter = null;
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Registering only when no listener exists keeps a recreated view from adding a second
		// listener to the same channel.
		if (channelListener == null) {
			channelListener = new ChannelListener();
			channel.addListener(channelListener);
		}
		pullRefreshView.b(PullToRefreshBase.Mode.DISABLED);
		pullRefreshView.setOnRefreshListener(new AlbumRefreshListener(this));
		pullRefreshView.a(new AlbumLoadMoreListener(this));
		pullRefreshView.a(new GridItemClickListener(this));
		// Only the fragment at index 0 opens its channel here; the others open it from
		// onFragmentHide when they have no content.
		if (index == 0) {
			openChannel();
		} 
	}
	
	@Override
    public void onResume() {
		// Runs only when the grid has an adapter. It rebinds the remembered item view with the
		// album at selectedIndex, then clears it so the rebind happens once.
		if (pendingAnimView != null && adapter != null) {
			NewsGridAdapter.bindScore(pendingAnimView, new PhotoAlbumCoverInfo((PhotoAlbum)content.get((int) selectedIndex)));
			pendingAnimView = null;
		}
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		if (channelListener != null) {
			channel.removeListener(channelListener);
			channelListener = null;
		}
		ImageViewActivity.removeArgs(1);
		activity = null;
		adapter = null;
		content = null;
		pendingAnimView = null;
		super.onDetach();
	}

	Handler handler = new Handler();
	
	@Override
	public final String getPageName() {
		// Gives an empty page name when no channel is set.
		return channel != null ? channel.getAlias() : "";
	}
	
	@Override
	public final void onFragmentShow() {
		// Without network, while an open is in flight, or while the channel refreshes, nothing
		// runs, not even the super call.
		if (CommonUtils.ensureNetwork(activity) && !loading && !channel.isRefreshing()) {
			if (pullRefreshView != null && !pullRefreshView.p() && pullRefreshView.q()) {
				pullRefreshView.r();
				pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullRefreshView.t();
				pullRefreshView.g();
			}
			super.onFragmentShow();
		}
	}
	
	@Override
	public final void onFragmentHide() {
		if (channel != null) {
			// With content loaded, it is rebound with openChannel true, so an emptied channel can
			// trigger a refresh; otherwise the channel is opened unless an open is already
			// pending.
			if (content != null) {
				updateContent(true);
				scheduleAutoRefresh();
			} else if (!loading) {
				openChannel();
			}
		}
		super.onFragmentHide();
	}
	
	@Override
	public final void onFragmentRefresh() {
		if (pullRefreshView != null) {
			pullRefreshView.g();
		}
		super.onFragmentRefresh();
	}
	
	/**
	 * Ends the pull gesture when a refresh or load-more was skipped.
	 */
	static void endPull(AlbumGridFragment fragment) {
		if (fragment.pullRefreshView != null) {
			fragment.pullRefreshView.r();
			fragment.pullRefreshView.b(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	/**
	 * Marks an open as pending, so onFragmentShow and onFragmentHide do not start another.
	 */
	private void openChannel() {
		channel.open(false);
		loading = true;
	}
	
	/**
	 * Requires loadingView to be non-null. Dropping the reference afterwards makes the loadingView
	 * != null checks elsewhere run this at most once per view.
	 */
	private void removeLoadingView() {
		loadingView.setVisibility(View.GONE);
		((ViewGroup) loadingView.getParent()).removeView(loadingView);
		loadingView = null;
	}
	
	private void showEmptyView() {
		// A ViewStub can be inflated only once, so the inflated view is cached. Without a view
		// there is no stub.
		if (emptyView == null && emptyStub != null) {
			emptyView = emptyStub.inflate();
		}
		if (emptyView != null) {
			emptyView.setClickable(false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only updates the empty view; the grid itself is rebound by updateContent.
	 */
	private void updateEmptyState() {
		if (content.getTotalCount() == 0) {
			showEmptyView();
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	private void scheduleAutoRefresh() {
		// An auto-refresh is posted to the main thread only when albums are shown and the channel
		// allows it; an empty channel is handled by updateContent instead.
		if (content.getTotalCount() > 0 && channel.canAutoRefresh()) {
			new Handler(Looper.getMainLooper()).post(new AlbumReloadRunnable(this));
		}
	}
	
	/**
	 * openChannel is true only on the open path. There an empty channel triggers a refresh when
	 * the network is up. From callbacks, empty content just shows the empty view. Without a view
	 * nothing is done.
	 */
	private void updateContent(boolean openChannel) {
		if (pullRefreshView == null) {
			return;
		}
		// Trace: updateContent(true) with 0 albums, the channel not refreshing, and network up
		// calls channel.refresh(), and the result arrives in onRefreshFinish. With openChannel
		// false or a refresh already running, the empty view is shown instead.
		if (content.getTotalCount() == 0) {
			if (!openChannel || channel.isRefreshing()) {
				if (loadingView != null) {
					removeLoadingView();
					showEmptyView();
					pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else if (!CommonUtils.ensureNetwork(activity)) {
				if (loadingView != null) {
					removeLoadingView();
					showEmptyView();
					pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				channel.refresh();
			}
		} else {
			// The first non-empty update removes the loading view; later ones skip this.
			if (loadingView != null) {
				removeLoadingView();
				pullRefreshView.b(PullToRefreshBase.Mode.BOTH);
			}
			// One adapter per view; it reads this fragment through AlbumContent, so later content
			// changes need only notifyDataSetChanged.
			if (adapter == null) {
				adapter = new NewsGridAdapter(activity, new AlbumContent(AlbumGridFragment.this));
				pullRefreshView.a(adapter);
			}
			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}
	
	/**
	 * Adapts a PhotoAlbum to a grid item, with each getter reading the album on every call.
	 */
	final static class PhotoAlbumCoverInfo implements NewsGridAdapter.GridItem {
		private PhotoAlbum album;
		
		public PhotoAlbumCoverInfo(PhotoAlbum album) {
			this.album = album;
		}
		
		@Override
		public final int getHeight() {
			return album.getCoverHeight();
		}

		@Override
		public final int getWidth() {
			return album.getCoverWidth();
		}
		
		@Override
		public final float getScore() {
			return album.getScore();
		}

		@Override
		public final int getCountValue() {
			return album.getCount();
		}

		@Override
		public final String getImageUrl() {
			return album.getCover();
		}
	}
	
	private final class ChannelListener implements AbsChannel.Listener {
		
		private ChannelListener() {
		}
		
		@Override
		public final void onLoadMoreStart() {
		}

		@Override
		public final void onLoadMoreFinish(boolean success, boolean fromNetwork, List<Entry> data) {
			// A failed or empty load-more leaves content unchanged; the grid is still set back to
			// BOTH mode in every case.
			if (success) {
				if (!data.isEmpty()) {
					content.add(data);
					updateContent(false);
				}
			}
			if (pullRefreshView != null) {
				pullRefreshView.r();
				pullRefreshView.b(PullToRefreshBase.Mode.BOTH);
			}
		}
		
		@Override
		public final void onRefreshStart() {
		}
		
		@Override
		public final void onRefreshFinish(boolean success, int count, List<Entry> data) {
			// A successful refresh with zero albums keeps the old content and does not mark
			// success; a failure only re-evaluates the empty view.
			if (success) {
				if (count > 0) {
					content.updateData(data);
					updateContent(false);
					channel.markRefreshSuccess();
				}
			} else {
				updateEmptyState();
			}
			if (loadingView != null) {
				removeLoadingView();
			}
			if (pullRefreshView != null) {
				pullRefreshView.r();
				pullRefreshView.b(PullToRefreshBase.Mode.BOTH);
			}
		}
		
		@Override
		public final void onChannelOpened(List<Entry> data, List<Entry> banners) {
			// Replaces any earlier content with the opened entries; true lets an empty channel
			// start a refresh.
			content = new SimpleChannelContent(data);
			updateContent(true);
			// Cleared only after updateContent, so a refresh started there counts as the channel
			// refreshing, not as loading.
			loading = false;
			scheduleAutoRefresh();
		}

		@Override
		public final void onBannerRefreshFinish(boolean success, List<Entry> data) {
		}
		
		@Override
		public final void onHistoryBannerOpenedFinish(List<Entry> data) {
		}

		@Override
		public final void onHistoryBannerLoadMoreFinish(boolean success, boolean fromNetwork, List<Entry> data) {
		}
	}
}

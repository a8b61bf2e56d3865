/*
 * Turns each channel of a ChannelList into a pager page. The channel's fragment class is built
 * with its no-argument constructor and given the position as "index" and the channel ID as
 * "channelId". Count and icon ids are read from the same list.
 */
package com.talvizo.qunimei;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talvizo.qunimei.core.ChannelList;
import com.talvizo.qunimei.data.Channel;
import com.talvizo.qunimei.util.AssertLogger;
import com.viewpagerindicator.c;

public class ChannelPagerAdapter extends CachedFragmentStatePagerAdapter implements c {
	private ChannelList channelManager = null;

	public ChannelPagerAdapter(FragmentManager fm, ChannelList channelManager) {
		super(fm);
		
		this.channelManager = channelManager;
	}

	@Override
	public Fragment getItem(int position) {
		Channel channel = channelManager.getChannel(position);

		Class<? extends Fragment> fragmentClass = channel.getPresentFragmentClass();

		Fragment f = null;
		try {
			f = fragmentClass.newInstance();
			Bundle args = new Bundle();
			args.putInt("index", position); //$NON-NLS-1$
			args.putString("channelId", channel.getID()); //$NON-NLS-1$
			f.setArguments(args);
		} catch (Exception e) {
			// The error goes to AssertLogger.throwOrReport; when that call returns, null is
			// returned.
			AssertLogger.throwOrReport(new RuntimeException(e));
			f = null;
		}
		return f;
	}

	@Override
	public int getCount() {
		return channelManager.getCount();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as gone on notifyDataSetChanged, so all pages are rebuilt
		// from the current channel list.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public final int b(int position) {
		return channelManager.getChannel(position).getImageId();
	}
}

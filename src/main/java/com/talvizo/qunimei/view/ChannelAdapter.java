/*
 * Adapter for a grid of channels that reorders its list when an item is dragged and dropped.
 * moveItem moves one channel, remembers the drop slot and requests a redraw. On the next getView
 * for that slot, the item is shown blank and selected as a placeholder, once, unless
 * setSuppressSelection(true) was called.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.data.Channel;

import java.util.List;

public final class ChannelAdapter extends BaseAdapter {
	public List<Channel> channels;
	private boolean selectPending;
	private Context context;
	private int dropPosition;
	private boolean suppressSelection;
	private boolean orderChanged;
	private TextView itemText;

	public final Object getItem(int position) {
		return getChannel(position);
	}

	public final int getCount() {
		return channels == null ? 0 : channels.size();
	}

	/**
	 * get channel information of given position
	 * 
	 * @param position
	 */
	private Channel getChannel(int position) {
		// Returns null for a missing or empty list; otherwise List.get decides, so a position out
		// of range throws.
		return channels == null || channels.size() == 0 ? null : channels
				.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.channel_item, null);
		itemText = (TextView) convertView.findViewById(R.id.text_item);
		Channel channel = getChannel(position);
		itemText.setText(channel.getName());

		if (selectPending && (position == this.dropPosition)
				&& !suppressSelection) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
			// Clearing the flag means the placeholder appears only on the first draw after a move.
			selectPending = false;
		}
		return convertView;
	}

	public final void moveItem(int startPosition, int endPosition) {
		this.dropPosition = endPosition;
		Channel channel = getChannel(startPosition);

		// The channel is inserted before the old entry is removed. A forward move inserts one slot
		// further and a backward move removes one slot further, to allow for the shift. For
		// example, [A,B,C,D] moving 0 to 2 becomes [A,B,C,A,D] and then [B,C,A,D].
		if (startPosition < endPosition) {
			channels.add(endPosition + 1, channel);
			channels.remove(startPosition);
		} else {
			channels.add(endPosition, channel);
			channels.remove(startPosition + 1);

		}
		selectPending = true;
		orderChanged = true;
		this.notifyDataSetChanged();
	}

	public final void setSuppressSelection(boolean suppressSelection) {
		this.suppressSelection = suppressSelection;
	}
}

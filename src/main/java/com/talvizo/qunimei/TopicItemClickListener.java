/*
 * Opens a tapped topic. It marks the banner read, then starts TopicContentActivity with the banner
 * under topic and with topic_history set to true.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.data.Banner;

final class TopicItemClickListener implements AdapterView.OnItemClickListener {
	final TopicListActivity owner;

	TopicItemClickListener(final TopicListActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Looks the banner up by the row id cast to int, not by position.
		final Banner banner = (Banner) owner.content.get((int) id);
		banner.markAsRead();

		final Intent intent = new Intent(owner.activity,
                TopicContentActivity.class);
		intent.putExtra("topic", banner);
		intent.putExtra("topic_history", true);
		owner.activity.startActivity(intent);
	}
}

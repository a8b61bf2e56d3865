/*
 * On any click, opens TopicListActivity for the topic's owning channel. The channel ID goes in as
 * channelId and the banner's type as topicType.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;

final class TopicChannelClickListener implements View.OnClickListener {
		final TopicContentActivity owner;
		TopicChannelClickListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			final Intent intent = new Intent(owner.activity,
                    TopicListActivity.class);
			intent.putExtra("channelId", owner.topic.getOwner().getID());
			intent.putExtra("topicType", owner.banner.getType());
			owner.activity.startActivity(intent);
		}
	}

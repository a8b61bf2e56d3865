/*
 * Shares the current topic. It puts the banner ID into a fixed detail-address template and passes
 * that address, with the banner's title, to shareTopic.
 */
package com.talvizo.qunimei;

import android.view.View;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
final class TopicShareClickListener implements View.OnClickListener {
	final TopicContentActivity owner;

		TopicShareClickListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			// A fixed locale keeps the formatting from depending on the device's default locale.
			final String url = String.format(Locale.CHINA,
					"http://news.example/v1/topic/detail/%s",
					owner.banner.getID());
			owner.shareTopic(owner.banner.getTitle(), url);
		}
	}

/*
 * Opens the screen for a tapped article-list row, choosing by the row's view type. Type 1 opens
 * the Article in ArticleContentActivity. Type 2 marks the Banner read and opens it in
 * TopicContentActivity. Each is passed as an intent extra, and other types do nothing.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Banner;

final class ArticleListItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final ArticleListFragment fragment;

	ArticleListItemClickListener(ArticleListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// With no adapter yet there is no view type or entry index to resolve.
		if (this.fragment.adapter == null)
			return;
		Intent intent;
		// The row id, not the position, is used both for the view type and, through
		// toEntryPosition, for the content index.
		switch (this.fragment.adapter.getItemViewType((int)id)) {
		default:
			break;
		case 1:
			int articlePosition = fragment.adapter.toEntryPosition((int)id);
			Article article = (Article) fragment.content.get(articlePosition);
			intent = new Intent(fragment.activity, ArticleContentActivity.class);
			intent.putExtra("article", article);
			fragment.activity.startActivity(intent);
			break;
		case 2:
			int bannerPosition = fragment.adapter.toEntryPosition((int) id);
			Banner banner = (Banner) fragment.content
					.get(bannerPosition);
			banner.markAsRead();
			intent = new Intent(fragment.activity, TopicContentActivity.class);
			intent.putExtra("topic", banner);
			fragment.activity.startActivity(intent);
		}
	}
}

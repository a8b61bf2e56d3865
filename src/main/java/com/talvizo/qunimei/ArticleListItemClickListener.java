package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.Banner;

final class ArticleListItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final ArticleListFragment fragment;

	ArticleListItemClickListener(ArticleListFragment paramNewsListFragment) {
		super();
		this.fragment = paramNewsListFragment;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Clicks before the adapter exists are ignored.
		if (this.fragment.adapter == null)
			return;
		Intent localIntent;
		// Uses the row id, not position, for both the type and the lookup. Type 1 opens an
		// article; type 2 opens a topic banner, marked read first.
		switch (this.fragment.adapter.getItemViewType((int)id)) {
		default:
			break;
		case 1:
			int i1 = fragment.adapter.toEntryPosition((int)id);
			Article article = (Article) fragment.content.get(i1);
			localIntent = new Intent(fragment.activity, ArticleContentActivity.class);
			localIntent.putExtra("article", article);
			fragment.activity.startActivity(localIntent);
			break;
		case 2:
			int pos = fragment.adapter.toEntryPosition((int) id);
			Banner localBanner = (Banner) fragment.content
					.get(pos);
			localBanner.markAsRead();
			localIntent = new Intent(fragment.activity, TopicContentActivity.class);
			localIntent.putExtra("topic", localBanner);
			fragment.activity.startActivity(localIntent);
		}
	}
}

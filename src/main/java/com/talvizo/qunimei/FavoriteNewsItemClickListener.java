/*
 * Opens the news reader for a tapped favorite, putting the News object into the "news" intent
 * extra.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.core.Entry2;
import com.talvizo.qunimei.data.News;

final class FavoriteNewsItemClickListener implements
        AdapterView.OnItemClickListener {
    final FavoriteNewsListFragment fragment;

    FavoriteNewsItemClickListener(FavoriteNewsListFragment f) {
        fragment = f;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // The row id, cast to int, indexes newsStore, so ids must equal store indexes; the entry
        // is also assumed to wrap a News.
        Entry2 e = fragment.newsStore.get((int) id);
        News news = (News) e.getEntry();
        Intent intent = new Intent(fragment.activity,
                NewsContentActivity.class);
        intent.putExtra("news", news);
        fragment.activity.startActivity(intent);
    }
}

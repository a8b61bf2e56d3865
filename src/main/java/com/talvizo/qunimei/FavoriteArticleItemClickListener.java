/*
 * Opens the article reader for a tapped favorite article, passing the Article as the "article"
 * intent extra.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.core.Entry2;
import com.talvizo.qunimei.data.Article;

final class FavoriteArticleItemClickListener implements
        AdapterView.OnItemClickListener {
    final FavoriteArticleListFragment fragment;

    FavoriteArticleItemClickListener(FavoriteArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // The row id, not the position, indexes fragment.content; it is cast to int, so it must
        // equal the content index.
        Entry2 e = fragment.content.get((int) id);
        // The cast assumes every favorite entry shown here wraps an Article.
        Article article = (Article) e.getEntry();
        Intent intent = new Intent(fragment.activity,
                ArticleContentActivity.class);
        intent.putExtra("article", article);
        fragment.activity.startActivity(intent);
    }
}

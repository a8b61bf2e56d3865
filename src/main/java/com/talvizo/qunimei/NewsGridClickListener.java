/*
 * Reloads a grid row's image when it is tapped, calling loadImage with limitPic false so the image
 * loads without the limit whatever the current data setting.
 */
package com.talvizo.qunimei;

import android.view.View;

final class NewsGridClickListener implements View.OnClickListener {
    final NewsGridAdapter adapter;
    final NewsGridAdapter.ViewHolder holder;
    final NewsGridAdapter.GridItem item;

    NewsGridClickListener(NewsGridAdapter adapter, NewsGridAdapter.ViewHolder holder,
            NewsGridAdapter.GridItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        adapter.loadImage(holder.image, item.getImageUrl(), false);
    }
}

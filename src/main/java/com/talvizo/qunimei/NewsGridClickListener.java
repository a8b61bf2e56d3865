package com.talvizo.qunimei;

import android.view.View;

final class NewsGridClickListener implements View.OnClickListener {
    final NewsGridAdapter adapter;
    final NewsGridAdapter.ViewHolder holder;
    final NewsGridAdapter.GridItem item;

    NewsGridClickListener(NewsGridAdapter a, NewsGridAdapter.ViewHolder h,
            NewsGridAdapter.GridItem i) {
        adapter = a;
        holder = h;
        item = i;
    }

    @Override
    public final void onClick(View v) {
        // A tap always reloads with limitPic false, lifting the mobile-data limit for this image
        // only.
        adapter.loadImage(holder.image, item.getImageUrl(), false);
    }
}

/*
 * Binds grid items that supply image size, score, count and image URL to the news_griditem layout.
 * getView reuses a recycled row through its ViewHolder tag, then fills in the size, the score and
 * the count badge before starting an image load. Images load through ImageLoader. When mobile data
 * is restricted, the load is made with limitPic set and the load-on-click drawable takes the
 * failure drawable's place. A tap on the image reloads it with limitPic false.
 */
package com.talvizo.qunimei;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.NewsImageViewEx;

/**
 * 新闻图片列表适配器
 */
public final class NewsGridAdapter extends BaseAdapter {

    private Activity activity;
    private Content<GridItem> content;

    public NewsGridAdapter(final Activity activity, final Content<GridItem> content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final int getCount() {
        return content.getTotalCount();
    }

    @Override
    public final Object getItem(final int i) {
        return content.get(i);
    }

    @Override
    public final long getItemId(final int i) {
        // The id is the position itself, so item ids match content indexes.
        return i;
    }

    @Override
    public final View getView(final int pos, final View convertView,
            final ViewGroup parent) {
        GridItem item = content.get(pos);
        View v = convertView;
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in. Its three child views are
        // looked up once and stored in the tag, which reused rows read back.
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(activity, R.layout.news_griditem, null);
            holder.image = (NewsImageViewEx) v.findViewById(R.id.img_content);
            holder.score = (TextView) v.findViewById(R.id.score_value);
            holder.count = (TextView) v.findViewById(R.id.count_value);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.image.setSourceHeight(item.getHeight());
        holder.image.setSourceWidth(item.getWidth());
        // The score is shown with one decimal place in the default locale; for example, 8f shows
        // as "8.0".
        holder.score.setText(String.format("%.1f", item.getScore()));
        // A count of zero or less hides the count layout. Both branches set visibility because a
        // recycled row may still carry the other state.
        if (item.getCountValue() <= 0) {
            v.findViewById(R.id.count_layout).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.count_layout).setVisibility(View.VISIBLE);
            holder.count.setText(Integer.toString(item.getCountValue()));
        }
        // A new listener is attached on every bind, so a click reloads the item this row shows
        // now, not the one the recycled view showed before.
        holder.image.setOnClickListener(new NewsGridClickListener(this,
                holder, item));
        // Restricted mobile data selects the limited load; otherwise the image loads without the
        // limit.
        if (CommonUtils.shouldRestrictMobileData()) {
            loadImage(holder.image, item.getImageUrl(), true);
        } else {
            loadImage(holder.image, item.getImageUrl(), false);
        }
        return v;
    }

    /**
     * Updates only the score text of an already bound row, using the same one-decimal format as
     * getView.
     */
    public static void bindScore(final View v, final GridItem item) {
        TextView score = (TextView) v.findViewById(R.id.score_value);
        score.setText(String.format("%.1f", item.getScore()));
    }

    /**
     * Holds the child views of one row, cached in the row's tag so findViewById runs only when the
     * row is inflated.
     */
    static final class ViewHolder {

        NewsImageViewEx image;
        TextView score;
        TextView count;
    }

    /**
     * Defines what the adapter needs from a grid entry: the source image size, a score, a count
     * shown only when positive, and the image URL.
     */
    public static interface GridItem {

        int getHeight();

        int getWidth();

        float getScore();

        int getCountValue();

        String getImageUrl();
    }

    /**
     * Blocks touch and sets CENTER scaling on a NewsImageViewEx, then builds DisplayOptions from
     * ic_item_default and a second drawable. That drawable is load_failed normally, or
     * load_on_click when limitPic is true; limitPic is also passed to ImageConfig.
     */
    final void loadImage(final ImageView v, final String url,
            boolean limitPic) {
        if (v instanceof NewsImageViewEx) {
            NewsImageViewEx im = (NewsImageViewEx) v;
            im.setTouchBlocked(true);
            im.setScaleType(ImageView.ScaleType.CENTER);
        }
        ImageLoader.ImageConfig cfg = new ImageLoader.ImageConfig(limitPic);
        int res = R.drawable.list_item_load_failed;
        if (limitPic) {
            res = R.drawable.list_item_load_on_click;
        }
        ImageLoader.DisplayOptions opt = new ImageLoader.DisplayOptions(
                R.drawable.ic_item_default, res, cfg);
        // NewsImageLoadListener is built with this adapter and receives the load callbacks.
        ImageLoader.displayImage(url, v, opt, new NewsImageLoadListener(this));
    }
}

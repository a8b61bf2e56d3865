/*
 * Feeds a list with news entries, each drawn in one of three layouts chosen per item: title only,
 * one image on the right, or a row of three images. Rows are inflated from a single layout, and
 * their child views are cached in a holder kept in the view's tag. A recycled row already bound to
 * the same item only has its read color and view count refreshed. Image slots go through the
 * shared image loader, which uses a static placeholder and blocks touches when mobile data use
 * should be restricted.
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
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.NewsImageViewEx;
import com.talvizo.qunimei.view.NewsInfoImageView;
import com.talvizo.qunimei.view.NewsRightImageView;

public final class NewsListAdapter extends
        BaseAdapter {

    private Activity activity;

    private Content<Entry> content;

    public NewsListAdapter(Activity activity, Content<Entry> content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView requires every value from getItemViewType to fall in 0 to 2; the switch in
        // getView handles exactly these three.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each entry is cast to News, so the content must hold only News objects.
        return ((News) content.get(position)).getViewType();
    }

    @Override
    public final int getCount() {
        // The row count comes from getTotalCount, and every position below it must resolve through
        // content.get.
        return content.getTotalCount();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for every position, so the News for a row is reached only through the
        // content or the row's holder.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Read items get the read text color. The view count is reset on every bind, so changes show
     * even on a row that returns early.
     */
    private void bindStats(ViewHolder viewHolder, News news) {
        int color = news.isRead()
                ? activity.getResources().getColor(R.color.content_text_color_read)
                : activity.getResources().getColor(R.color.content_text_color);
        viewHolder.title.setTextColor(color);
        viewHolder.viewCount.setText(String.valueOf(news.getViewCount()));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        int viewType = this.getItemViewType(position);

        News news = (News) content.get(position);
        ViewHolder viewHolder;
        // For a new row, the layout is inflated once and every child is stored in a holder, so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.news_newsitem, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            viewHolder.rightImage = (NewsRightImageView) convertView
                    .findViewById(R.id.item_right_image);

            viewHolder.imageLayout = convertView
                    .findViewById(R.id.item_image_layout);
            viewHolder.image1 = (NewsInfoImageView) convertView
                    .findViewById(R.id.item_image_1);
            viewHolder.image2 = (NewsInfoImageView) convertView
                    .findViewById(R.id.item_image_2);
            viewHolder.image3 = (NewsInfoImageView) convertView
                    .findViewById(R.id.item_image_3);

            viewHolder.viewCount = (TextView) convertView
                    .findViewById(R.id.view_count);
            viewHolder.publishTime = (TextView) convertView
                    .findViewById(R.id.publish_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            if (news == viewHolder.news) {
                // Same item already bound: only refresh read state and view count
                bindStats(viewHolder, news);
                // Returning here skips reloading the images, which would otherwise restart their
                // loading placeholders.
                return convertView;
            }
        }

        // Recording the bound item lets the identity check above short-cut the next bind of this
        // row.
        viewHolder.news = news;
        viewHolder.title.setText(news.getTitle());

        bindStats(viewHolder, news);

        String relativeTime = CommonUtils.formatRelativeTime(activity,
                news.getTimeStamp());
        viewHolder.publishTime.setText(relativeTime);

        // Each case sets both image areas explicitly, and loadImage makes its own target visible.
        switch (viewType) {
            case 0: // title only
                viewHolder.rightImage.setVisibility(View.GONE);
                viewHolder.imageLayout.setVisibility(View.GONE);
                break;

            case 1: // single image on the right
                viewHolder.imageLayout.setVisibility(View.GONE);
                loadImage(viewHolder.rightImage, news.getImageUrl(0));
                break;

            case 2: // three images in a row
                viewHolder.rightImage.setVisibility(View.GONE);

                viewHolder.imageLayout.setVisibility(View.VISIBLE);

                loadImage(viewHolder.image1, news.getImageUrl(0));
                loadImage(viewHolder.image2, news.getImageUrl(1));
                loadImage(viewHolder.image3, news.getImageUrl(2));
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds the cached child views of one row plus the News currently bound to it; news stays null
     * until the first bind.
     */
    final class ViewHolder {
        public TextView title;
        public NewsRightImageView rightImage;
        public View imageLayout;
        public NewsInfoImageView image1, image2, image3;
        public TextView viewCount;
        public TextView publishTime;
        public News news;
    }

    private void loadImage(ImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        // When mobile data should be restricted, the load blocks touches and shows the static
        // loading drawable instead of the failure drawable.
        if (CommonUtils.shouldRestrictMobileData()) {
            loadImageWithPlaceholder(imageView, url, true);
        } else {
            loadImageWithPlaceholder(imageView, url, false);
        }
    }

    private void loadImageWithPlaceholder(ImageView imageView, String url, boolean blockTouchEvent) {
        if (imageView instanceof NewsImageViewEx) {
            NewsImageViewEx imageViewEx = (NewsImageViewEx) imageView;
            // Center-crop and the loading animation are set before the request, so the slot shows
            // a placeholder while the loader works.
            imageViewEx.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewEx.showLoadingGif(activity.getResources());
        }

        ImageLoader.displayImage(
                url,
                imageView,
                new ImageLoader.DisplayOptions(-1, blockTouchEvent
                        ? R.drawable.news_item_loading_static
                        : R.drawable.news_list_item_load_failed,
                        new ImageLoader.ImageConfig(blockTouchEvent)),
                new CenterCropImageListener(this));
    }
}

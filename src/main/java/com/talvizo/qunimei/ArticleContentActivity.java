/*
 * Shows one article from an Intent as a scrolling list. A header holds the article's text and
 * image blocks and a comments label, each comment gets a row, and a footer holds an empty-comments
 * hint. The same comments also scroll across a Danmaku overlay, which is started, resumed or
 * paused to follow the saved setting. onCreate and onNewIntent both read the "article" extra and
 * rebuild everything through setupContent, which replaces any earlier list. A missing article, the
 * back button and a full Back key press all go through exitToMain, which also decides whether the
 * main screen must be reopened after a push launch.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.PushNotificationManager;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.ArticleContent;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.data.ArticleContentText;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.SizedProvider;
import com.talvizo.qunimei.view.ActionBarController;
import com.talvizo.qunimei.view.Danmaku;
import com.talvizo.qunimei.view.NewsImageViewEx;
import com.talvizo.qunimei.view.OverScrollListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class ArticleContentActivity extends Activity {

    /**
     * Source set for comment avatars. setupContent copies it into avatarPool so that each distinct
     * comment id draws a different drawable until the pool runs out.
     */
    private static final int avatarResIds[] = {R.drawable.ic_comment_avater_1, R.drawable.ic_comment_avater_2,
        R.drawable.ic_comment_avater_3, R.drawable.ic_comment_avater_4, R.drawable.ic_comment_avater_5,
        R.drawable.ic_comment_avater_6, R.drawable.ic_comment_avater_7, R.drawable.ic_comment_avater_8,
        R.drawable.ic_comment_avater_9, R.drawable.ic_comment_avater_10, R.drawable.ic_comment_avater_11,
        R.drawable.ic_comment_avater_12, R.drawable.ic_comment_avater_13, R.drawable.ic_comment_avater_14,
        R.drawable.ic_comment_avater_15, R.drawable.ic_comment_avater_16, R.drawable.ic_comment_avater_17,
        R.drawable.ic_comment_avater_18, R.drawable.ic_comment_avater_19, R.drawable.ic_comment_avater_20};
    Article article;

    View emptyView;

    CommentAdapter adapter;

    /**
     * Set once the first text block gets the inline icon, so later text blocks stay plain.
     * setupContent never resets it, so only the first text block this activity instance builds
     * gets the icon.
     */
    private boolean iconShown;

    /**
     * True only while the most recent key down was Back. onKeyUp exits only on a Back release that
     * follows a Back press.
     */
    private boolean backKeyDown;

    /**
     * Set from the "push" extra on every parseArticle call with a non-null intent, including calls
     * that find no article.
     */
    private boolean pushLaunch;

    private OverScrollListView listView;

    private Danmaku danmaku;
    private ImageView danmakuSwitch;
    /**
     * Avatar ids not yet given to any comment. CommentAdapter.getView removes from it, and each
     * setupContent call refills it.
     */
    private LinkedList<Integer> avatarPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_content);

        // parseArticle also sets pushLaunch, so it must run before exitToMain reads that flag.
        Article article = parseArticle(getIntent());
        if (article == null) {
            exitToMain();
        } else {
            this.article = article;

            ((ImageView) findViewById(R.id.back)).setOnClickListener(new ArticleBackClickListener(this));

            danmakuSwitch = (ImageView) findViewById(R.id.danmaku_switch);
            danmakuSwitch.setOnClickListener(new DanmakuToggleListener2(this));
            setDanmakuIcon(AppSettings.getInstance().isDanmakuEnabled());

            danmaku = (Danmaku) findViewById(R.id.danmaku);
            // Clears leftover items before setupContent queues this article's comments.
            danmaku.clear();

            setupContent();
        }
    }

    private void setupContent() {

        // The pool is rebuilt together with a new adapter, whose avatarIds map starts empty, so
        // avatar choices start over for each article.
        avatarPool = new LinkedList<Integer>();
        for (int avatarId : avatarResIds) {
            avatarPool.add(avatarId);
        }

        new Handler(getMainLooper()).post(new ArticleDeferredRunnable(this));

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        // After onNewIntent the previous article's list is still in root. Removing it keeps two
        // lists from stacking.
        if (listView != null) {
            root.removeView(listView);
        }

        OverScrollListView list = (OverScrollListView) getLayoutInflater().inflate(R.layout.list_in_content_view, null);
        // The header is added before setAdapter, because ListView on older platform versions
        // refuses headers added after an adapter is set.
        list.addHeaderView(buildContentView());

        adapter = new CommentAdapter();
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The hint sits inside a wrapper so the footer carries list layout params while the hint
        // itself stays centered. The hint starts GONE until updateEmptyView shows it.
        LinearLayout emptyViewLayout = new LinearLayout(this);
        emptyViewLayout.setOrientation(LinearLayout.VERTICAL);

        emptyView = getLayoutInflater().inflate(R.layout.news_comments_emptyview, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        emptyViewLayout.addView(emptyView, lp);

        emptyViewLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(View.GONE);

        list.addFooterView(emptyViewLayout);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the list between the top bar and the bottom divider.
        lp2.addRule(RelativeLayout.BELOW, R.id.top);
        lp2.addRule(RelativeLayout.ABOVE, R.id.divider);
        root.addView(list, lp2);

        list.setOverScrollListener(new ArticleOverScrollListener(this, list));

        listView = list;

        // The overlay state and a statistics event are applied each time content is built,
        // including rebuilds from onNewIntent.
        if (AppSettings.getInstance().isDanmakuEnabled()) {
            enableDanmaku();
            StatisticsManager.getInstance().onEventWithActionParam(StatisticsManager.EventName.DANMAKU_STATUS,
                    StatisticsManager.AppAction.OPEN);
        } else {
            disableDanmaku();
            StatisticsManager.getInstance().onEventWithActionParam(StatisticsManager.EventName.DANMAKU_STATUS,
                    StatisticsManager.AppAction.CLOSE);
        }

        ActionBarController.create(this, findViewById(R.id.toolbar), article);

        // Queues the comments only after enableDanmaku or disableDanmaku has set the overlay's
        // running state.
        showDanmakus();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A null article keeps the current content. pushLaunch has already been updated by
        // parseArticle either way. setIntent runs only after a rebuild, so getIntent returns the
        // intent being shown.
        Article article = parseArticle(intent);
        if (article != null) {
            this.article = article;
            setupContent();
            setIntent(intent);
        }
        super.onNewIntent(intent);
    }

    void setDanmakuIcon(boolean isOpen) {
        int resId = isOpen ? R.drawable.ic_danmaku_enable : R.drawable.ic_danmaku_disable;
        danmakuSwitch.setImageResource(resId);
    }

    // Shows the empty hint only while there are no comments
    final void updateEmptyView() {
        // BaseAdapter.isEmpty is true when getCount is 0, that is when the article has no
        // comments.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showDanmakus() {
        SizedProvider<Comment> commentVisitor = article.getCommentVisitor();
        // Seeded with the current time, so each visit spreads the comments differently.
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());

        int size = commentVisitor.getSize();
        for (int i = 0; i < size; ++i) {
            Comment comment = commentVisitor.get(i);
            // Gives each comment an independent value from 0 to 1999. For example, three comments
            // lead to three addDanmaku calls, such as 412, 1870 and 35.
            int topMargin = random.nextInt(2000);
            danmaku.addDanmaku(comment.getText(), topMargin);
        }
    }

    final void enableDanmaku() {
        // The first enable starts the overlay. Every later enable resumes it from where
        // disableDanmaku paused it.
        if (!danmaku.isRunning()) {
            danmaku.start();
        } else {
            danmaku.resume();
        }

        danmaku.setVisibility(View.VISIBLE);
    }

    final void disableDanmaku() {
        danmaku.pause();
        danmaku.setVisibility(View.INVISIBLE);
    }

    private Article parseArticle(Intent intent) {

        Article article = null;

        // A null intent yields no article and leaves pushLaunch unchanged.
        if (intent == null) {
            article = null;
        } else {
            pushLaunch = intent.getExtras().getBoolean("push", false);
            if (pushLaunch) {
                PushNotificationManager.getInstance().trackClick();
            }

            article = (Article) intent.getExtras().getParcelable("article");
        }

        return article;
    }

    @Override
    protected void onPause() {
        if (AppSettings.getInstance().isDanmakuEnabled()) {
            disableDanmaku();
        }
        // Saves the settings on every pause so the danmaku choice made with the switch persists.
        AppSettings.getInstance().save();
        super.onPause();
        // Any exception from the page-end call is swallowed, for example when article or its owner
        // is null, so pausing continues.
        try {
            StatisticsManager.getInstance().onPageEndWithPrefix(article.getOwner().getAlias(),
                    StatisticsManager.PageName.CHANNEL_DETAIL);
        } catch (Exception e) {
        }

        // 页面结束
        StatisticsManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        // The overlay is resumed only when the setting is on. Otherwise it stays paused from
        // disableDanmaku.
        if (AppSettings.getInstance().isDanmakuEnabled()) {
            enableDanmaku();
        }
        super.onResume();
        try {
            StatisticsManager.getInstance().onPageStartWithPrefix(article.getOwner().getAlias(),
                    StatisticsManager.PageName.CHANNEL_DETAIL);
        } catch (Exception e) {
        }

        // 页面开始
        StatisticsManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // danmaku stays null when onCreate found no article and exited before looking up the
        // views.
        if (danmaku != null) {
            danmaku.release();
        }
        if (listView != null) {
            // Drops the list's reference to the listener, which was built with this activity.
            listView.setOverScrollListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the social controller as well as to the default handling.
        SocicalController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // Loads the image without the click-to-load placeholder
    final void reloadImage(ImageView imageView, ArticleContentImage imgContent, ImageScaleType scaleType) {
        // Passing false selects the load-failed placeholder instead of the tap-to-load one.
        loadImage(imageView, imgContent, scaleType, false);
    }

    final void loadImage(final ImageView imageView, final ArticleContentImage imgContent, final ImageScaleType scaleType,
            boolean showLoadOnClick) {
        if (imageView instanceof NewsImageViewEx) {
            NewsImageViewEx imageViewEx = (NewsImageViewEx) imageView;
            imageViewEx.setSourceWidth(imgContent.getWidth());
            imageViewEx.setSourceHeight(imgContent.getHeight());
            imageViewEx.setScaleType(ImageView.ScaleType.CENTER);
            imageViewEx.setTouchBlocked(true);
            imageViewEx.showLoadingGif(getResources());
        }

        // Sets the view's size from the article data and blocks touches while the loading gif
        // shows.
        // With showLoadOnClick the placeholder invites a tap. Otherwise it shows the load-failed
        // image.
        ImageLoader.DisplayOptions displayOptions = new ImageLoader.DisplayOptions(-1,
                (showLoadOnClick ? R.drawable.list_item_load_on_click : R.drawable.list_item_load_failed), scaleType,
                new ImageLoader.ImageConfig(showLoadOnClick));
        // The listener is given this activity, so load callbacks can call back into it.
        ImageLoader.displayImage(imgContent.getUrl(), imageView, displayOptions,
                new ArticleImageLoadListener(this));
    }

    private View buildContentView() {

        int marginVertical = getResources().getDimensionPixelSize(R.dimen.content_margin_vertical);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Iterator<ArticleContent> iterator = article.getContentIterator();
        while (iterator.hasNext()) {
            ArticleContent content = iterator.next();

            View contentView = null;
            if (content instanceof ArticleContentText) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.news_content_text, null);
                contentView = tv;

                ArticleContentText txtContent = (ArticleContentText) content;
                if (!iconShown) {

                    // The icon is sized as a square as tall as the content text, so it sits inline
                    // with the first line.
                    Drawable icon = getResources().getDrawable(R.drawable.ic_content_item);
                    icon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.content_text_size),
                            getResources().getDimensionPixelSize(R.dimen.content_text_size));
                    SpannableString ss = new SpannableString("[qu] " + txtContent.getText());
                    // The span covers indices 0 to 4, which are the four characters "[qu]", so
                    // they are drawn as the icon. The space after them separates the icon from the
                    // text.
                    ss.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv.setText(ss);
                    iconShown = true;
                } else {
                    tv.setText(txtContent.getText());
                }
            } else if (content instanceof ArticleContentImage) {
                contentView = getLayoutInflater().inflate(R.layout.news_content_image, null);
                NewsImageViewEx imageView = (NewsImageViewEx) contentView.findViewById(R.id.image);

                ArticleContentImage imgContent = (ArticleContentImage) content;
                ImageScaleType scaleType = null;
                // NONE_SAFE is used only for images that are narrower and also taller than the
                // screen. For example, a 600x3000 image on a 1080x1920 screen gets NONE_SAFE,
                // while a 1200x800 image keeps null.
                if (imgContent.getWidth() < CommonUtils.getScreenWidth()
                        && imgContent.getHeight() > CommonUtils.getScreenHeight()) {
                    scaleType = ImageScaleType.NONE_SAFE;
                }

                imageView.setOnClickListener(new ArticleImageClickListener(this, imageView, imgContent, scaleType));

                // On restricted mobile data the placeholder invites a tap instead of showing the
                // load-failed image. The click listener built above receives the same image data
                // and scale type.
                if (CommonUtils.shouldRestrictMobileData()) {
                    loadImage(imageView, imgContent, scaleType, true);
                } else {
                    loadImage(imageView, imgContent, scaleType, false);
                }
            }

            if (contentView != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // contentView is the inflated root, so the vertical margins apply only when that
                // root is itself a NewsImageViewEx.
                if (contentView instanceof NewsImageViewEx) {
                    lp.topMargin = marginVertical;
                    lp.bottomMargin = marginVertical;
                }

                contentView.setLayoutParams(lp);
                layout.addView(contentView);
            } else {
                // Reached for any content type other than text or image. Such content is reported
                // and left out of the layout.
                AssertLogger.fail();
            }
        }

        // Add "评论"
        int commentsLabelTopMargin = getResources().getDimensionPixelSize(R.dimen.content_comments_label_margin_top);
        int commentHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.content_comment_margin_horizontal);
        TextView commentLabelView = (TextView) getLayoutInflater().inflate(R.layout.news_comments_label, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.content_comments_label_height));
        lp.topMargin = commentsLabelTopMargin;
        lp.leftMargin = commentHorizontalMargin;
        lp.rightMargin = commentHorizontalMargin;
        commentLabelView.setLayoutParams(lp);
        layout.addView(commentLabelView);

        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key clears the flag, so a Back release after another key does not exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        } else {
            backKeyDown = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            // Returning true consumes the release, so the default back handling does not run a
            // second finish.
            exitToMain();
            return true;
        } else {
            backKeyDown = false;
            return super.onKeyUp(keyCode, event);
        }
    }

    final void exitToMain() {
        // A push launch may not have the main screen beneath it. The main screen is started only
        // when NewsMainActivity reports it is not running, using the application as context.
        if (pushLaunch) {
            finish();
            if (!NewsMainActivity.isRunning()) {
                startActivity(new Intent(NewsApplication.getInstance(), NewsMainActivity.class));
            }
        } else {
            finish();
        }
    }

    /**
     * Adapts the article's comment provider to list rows. avatarIds remembers the avatar each
     * comment id received, so a comment keeps its avatar when its row is rebound.
     */
    final class CommentAdapter extends BaseAdapter {
        final ArticleContentActivity activity = ArticleContentActivity.this;

        SizedProvider<Comment> comments;
        HashMap<String, Integer> avatarIds;

        CommentAdapter() {
            comments = article.getCommentVisitor();
            avatarIds = new HashMap<String, Integer>();
        }

        @Override
        public final int getCount() {
            return comments.getSize();
        }

        @Override
        public final Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, so every field below is reset on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.news_comment_listitem, null);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
            TextView contentTextView = (TextView) convertView.findViewById(R.id.content);
            View likeLayout = convertView.findViewById(R.id.like_layout);
            TextView likeCountTextView = (TextView) convertView.findViewById(R.id.likeCount);
            ImageView likeImageView = (ImageView) convertView.findViewById(R.id.like);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon);

            // A fresh listener is attached on each bind. The position tag set below tells it which
            // comment was liked.
            likeLayout.setOnClickListener(new CommentLikeClickListener2(this));

            Comment comment = comments.get(position);

            int avatarResId = R.drawable.default_avatar;
            String id = comment.getID();
            // A cached id always gets its earlier avatar. When the pool is empty, new ids get
            // default_avatar, which is not cached.
            if (avatarIds.containsKey(id)) {
                avatarResId = avatarIds.get(id);
            } else if (!avatarPool.isEmpty()) {
                // The index is the absolute hash modulo the pool size. For example, a hash of 45
                // with 20 drawables left picks index 5. That drawable is removed, so the next new
                // id picks from 19.
                int which = Math.abs(id.hashCode()) % avatarPool.size();
                avatarResId = avatarPool.remove(which);
                avatarIds.put(id, avatarResId);
            }

            iconImageView.setImageResource(avatarResId);

            String author = comment.getAuthor();
            // A null or empty author shows the no-author string.
            nameTextView.setText(TextUtils.isEmpty(author) ? getResources().getString(
                    R.string.content_comment_no_author)
                    : author);
            contentTextView.setText(comment.getText());
            likeCountTextView.setText(String.valueOf(comment.getLikedCount()));
            // The like icon and count show the comment's current state on each bind.
            if (comment.isLike()) {
                likeImageView.setImageResource(R.drawable.ic_praise_marked);
            } else {
                likeImageView.setImageResource(R.drawable.ic_praise);
            }

            likeLayout.setTag(Integer.valueOf(position));

            return convertView;
        }
    }
}

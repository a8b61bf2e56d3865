/*
 * Drives a three-button action bar under a content view: the left button likes or scores, the
 * middle toggles favorite, and the right shares. An ActionTarget adapts one content item to these
 * actions. bind paints icons and counts from the target and installs one ActionClickDispatcher on
 * all four clickable views; the dispatcher forwards to an ActionClickListener, which changes the
 * target and repaints through ActionButtons. The helper classes reach back into this controller's
 * package-private fields (activity, target, rootView, dialog, scoreOptions, handler), so bind must
 * run before any click. Sharing always ends in shareWithImage, reached either directly or after an
 * asynchronous image load.
 */
package com.talvizo.qunimei.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.core.assist.SocicalController;
import com.talvizo.qunimei.data.AbsChannel;
import com.talvizo.qunimei.data.Article;
import com.talvizo.qunimei.data.News;
import com.talvizo.qunimei.data.NewsContent;
import com.talvizo.qunimei.data.Photo;
import com.talvizo.qunimei.util.AssertLogger;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

public final class ActionBarController {

    /**
     * Host activity, used by this class and its helper listeners for resources, toasts, dialogs
     * and the share screen.
     */
    Activity activity;

    /**
     * Current content item. It is null until bind runs and is replaced by each later bind; click
     * helpers read it at click time, so they act on the latest bound target.
     */
    ActionTarget target;

    /**
     * rootView is set before bind because bind looks up the button views under it. With a null
     * target no click handlers are installed until bind is called.
     */
    public ActionBarController(Activity activity, View mainView, ActionTarget target) {
        this.activity = activity;
        rootView = mainView;
        if (target != null) {
            bind(target);
        }
    }

    /**
     * Adapts one content item to the bar. The bar checks supportsPraise before supportsScore, so
     * the left slot shows likes when praise is supported and scores otherwise. The abstract bases
     * below make the methods of the unsupported mode report a failure.
     */
    public interface ActionTarget {
        void like();
        boolean isLiked();
        void score(int score);
        boolean hasScore();
        boolean supportsScore();
        boolean supportsPraise();

        long getScoreCount();
        long getLikeCount();
        long getFavoriteCount();
        long getShareCount();

        void setFavorite(boolean isFavorite);
        boolean isFavorite();

        void share();

        ShareContent buildShareContent();

        String getOwnerAlias();
    }

    /**
     * Layout holding the left, mid and right button views and their image and count children;
     * every lookup by id goes through it.
     */
    View rootView;

    /**
     * Score dialog; each score click creates a new one, and ScoreItemClickListener dismisses it
     * after a choice.
     */
    ConfirmDialog dialog = null;
    ScoreAdapter adapter;
    /**
     * Rows of the score dialog. ActionClickListener clears and refills this list before each
     * dialog, and both the adapter and the item listener index into it by position, so all three
     * must keep the same order.
     */
    ArrayList<ScoreOption> scoreOptions = new ArrayList<ScoreOption>();

    /**
     * One score choice: the value passed to ActionTarget.score, plus string resource ids for its
     * title and its explanation.
     */
    final class ScoreOption {

        public ScoreOption (int v, int title, int info) {
            score = v;
            titleRes = title;
            infoRes = info;
        }

        public int score;
        public int infoRes;
        public int titleRes;
    }

    /**
     * List adapter over scoreOptions that reuses row views through a ScoreViewHolder kept in each
     * view's tag.
     */
    final class ScoreAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ScoreAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return scoreOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScoreViewHolder holder = null;
            // Only a new row inflates the layout and caches its two text views; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new ScoreViewHolder();
                convertView = inflater.inflate(R.layout.news_score_listitem, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.item_text);
                holder.infoView = (TextView) convertView
                        .findViewById(R.id.item_info);
                convertView.setTag(holder);
            } else {
                holder = (ScoreViewHolder) convertView.getTag();
            }

            // Both fields are string resource ids, so setText resolves them from resources.
            ScoreOption option = scoreOptions.get(position);
            holder.titleView.setText(option.titleRes);
            holder.infoView.setText(option.infoRes);
            return convertView;
        }
    }

    final class ScoreViewHolder {
        public TextView titleView;
        public TextView infoView;
    }

    /**
     * Plain data passed from a target to the share flow. A null imageUrl makes ActionClickListener
     * share without loading an image.
     */
    public static final class ShareContent {
        public AbsChannel.Type channelType;
        public String title;
        public String shareUrl;
        public String imageUrl;
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the controller; image-load callbacks post to it so the share runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * Base for targets whose left button is a like button. Its score methods are final and call
     * AssertLogger.fail, so callers must check supportsScore before using them.
     */
    public abstract static class PraiseActionTarget implements ActionTarget {
        @Override
        public final boolean supportsScore() {
            return false;
        }

        @Override
        public final boolean supportsPraise() {
            return true;
        }

        @Override
        public final boolean hasScore() {
            AssertLogger.fail();
            return false;
        }

        @Override
        public final void score(int score) {
            AssertLogger.fail();
        }

        @Override
        public final long getScoreCount() {
            AssertLogger.fail();
            return 0;
        }
    }

    /**
     * Mirror of PraiseActionTarget for score-based targets: the like methods are final and report
     * a failure, and the left count comes from getScoreCount.
     */
    public abstract static class ScoreActionTarget implements ActionTarget {
        @Override
        public final boolean supportsScore() {
            return true;
        }

        @Override
        public final boolean supportsPraise() {
            return false;
        }

        @Override
        public final void like() {
            AssertLogger.fail();
        }

        @Override
        public final boolean isLiked() {
            AssertLogger.fail();
            return false;
        }

        @Override
        public final long getLikeCount() {
            AssertLogger.fail();
            return 0;
        }
    }

    public static ActionTarget createArticleTarget(Article article) {
        return new ArticleTarget(article);
    }

    public static ActionTarget createNewsTarget(News news, NewsContent content) {
        return new NewsTarget(news, content);
    }

    public static ActionTarget createPhotoTarget(Photo photo) {
        return new PhotoTarget(photo);
    }

    /**
     * Shortcut that builds a controller and binds it to an article in one step.
     */
    public static ActionBarController create(Activity activity, View mainView, Article article) {
        return new ActionBarController(activity, mainView, createArticleTarget(article));
    }

    /**
     * Turns the left button on or off. Re-enabling restores the dispatcher that bind stored in the
     * view tag, so before any bind the button gets no listener back. Any error, such as a missing
     * left_layout, is printed and swallowed.
     */
    public final void setLeftEnabled(boolean enabled) {
        View layout = rootView.findViewById(R.id.left_layout);
        try {
            layout.setEnabled(enabled);
            if (enabled) {
                if (layout.getTag() != null) {
                    layout.setOnClickListener((View.OnClickListener) layout.getTag());
                }
            } else {
                layout.setOnClickListener(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the bar from the target and wires its clicks. Each icon call changes one slot and
     * passes -1 for the slot it leaves alone.
     */
    public final void bind(ActionTarget target) {
        this.target = target;

        if (target.supportsPraise()) {
            if (target.isLiked()) {
                ActionButtons.setIcons(rootView, R.drawable.ic_praise_marked, -1);
            } else {
                ActionButtons.setIcons(rootView, R.drawable.ic_praise, -1);
            }
        } else if (target.supportsScore()) {
            if (target.hasScore()) {
                ActionButtons.setIcons(rootView, R.drawable.ic_score_done, -1);
            } else {
                ActionButtons.setIcons(rootView, R.drawable.ic_score, -1);
            }
        } else {
            AssertLogger.fail();
        }

        if (target.isFavorite()) {
            ActionButtons.setIcons(rootView, -1, R.drawable.ic_favorite_marked);
        } else {
            ActionButtons.setIcons(rootView, -1, R.drawable.ic_favorite);
        }

        // The left count shows likes or scores, chosen by the same praise-then-score check as the
        // icons; the middle and right counts show favorites and shares.
        if (target.supportsPraise()) {
            ActionButtons.setCounts(rootView,
                    target.getLikeCount(),
                    target.getFavoriteCount(),
                    target.getShareCount());
        } else if (target.supportsScore()) {
            ActionButtons.setCounts(rootView,
                    target.getScoreCount(),
                    target.getFavoriteCount(),
                    target.getShareCount());
        } else {
            AssertLogger.fail();
        }

        // Each bind makes a fresh listener and dispatcher. The dispatcher is set both as each
        // view's click listener and as its tag, so setLeftEnabled can reinstall it after
        // disabling.
        ActionButtons.ActionButtonListener listener = new ActionClickListener(this);
        View left = rootView.findViewById(R.id.left_layout);
        View middle = rootView.findViewById(R.id.mid_layout);
        View right = rootView.findViewById(R.id.right_layout);
        View rightImage = rootView.findViewById(R.id.right_image);
        ActionClickDispatcher dispatcher = new ActionClickDispatcher(listener);
        left.setOnClickListener(dispatcher);
        left.setTag(dispatcher);
        middle.setOnClickListener(dispatcher);
        middle.setTag(dispatcher);
        right.setOnClickListener(dispatcher);
        right.setTag(dispatcher);
        rightImage.setOnClickListener(dispatcher);
        rightImage.setTag(dispatcher);
    }

    /**
     * Puts the target's share content into the shared social controller and opens the share
     * screen. A null file shares with no image. The app's share_title string is passed as the
     * heading and content.title as the text, and ShareResultListener receives the outcome.
     */
    void shareWithImage(File file) {
        String appName = activity.getResources().getString(R.string.share_title);
        ShareContent content = target.buildShareContent();
        UMImage image;

        if (file != null) {
            image = new UMImage(activity, file);
        } else {
            image = null;
        }

        String shareContent = content.title;
        AbsChannel.Type channelType = content.channelType;
        String url = content.shareUrl;
        SocicalController.getInstance().setShareContent(appName, shareContent, channelType, image, url);
        SocicalController.getInstance().openShare(activity, new ShareResultListener(this));
    }
}

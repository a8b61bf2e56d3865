/*
 * Handles the three action bar buttons for an ActionBarController by changing its target and
 * repainting the bar through ActionButtons. Likes and favorites update state and counts at once.
 * Scoring opens a dialog, and its ScoreItemClickListener finishes the work. Sharing builds share
 * content and may load its image first. Each action also logs a statistics event tagged with the
 * target's owner alias; any exception from that logging is dropped and cannot undo the UI update.
 */
package com.talvizo.qunimei.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;

final class ActionClickListener implements ActionButtons.ActionButtonListener {

    final ActionBarController owner;

    ActionClickListener(ActionBarController actionBarController) {
        owner = actionBarController;
    }

    @Override
    public final void onPraiseOrScoreClick() {
        // A like happens only once. The count is read after like() so the shown number includes
        // it, and any later click only shows a toast.
        if (owner.target.supportsPraise()) {
            if (!owner.target.isLiked()) {
                owner.target.like();
                ActionButtons.setIcons(owner.rootView, R.drawable.ic_praise_marked, -1);
                ActionButtons.setLeftCount(owner.rootView, owner.target.getLikeCount());
                ToastUtil.getInstance().showResource(
                        owner.activity, R.string.praise_click);

                try {
                    StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_LIKE,
                            owner.target.getOwnerAlias());
                } catch (Exception ignored) { }
            } else {
                ToastUtil.getInstance().showResource(owner.activity,
                        R.string.praise_disable);
            }
        }

        // This is a separate check, not an else, so a target that reports both modes gets both
        // actions.
        if (owner.target.supportsScore()) {
            if (!owner.target.hasScore()) {
                owner.dialog = new ConfirmDialog(owner.activity);
                owner.dialog.setContentView(R.layout.custom_dialog);
                owner.dialog.setTitle(R.string.score_title);
                View view = LayoutInflater.from(owner.activity).inflate(R.layout.custom_score_view, null);
                ListView listview = ((ListView) view.findViewById(R.id.content_list));
                // Clearing first keeps repeated opens from stacking duplicate rows. The rows run
                // from 5 down to 0 and then -1, and the item listener maps the clicked position
                // back to this list: position 0 scores 5 and position 6 scores -1.
                owner.scoreOptions.clear();
                owner.scoreOptions.add(owner.new ScoreOption(5, R.string.score_value_5, R.string.score_value_5_info));
                owner.scoreOptions.add(owner.new ScoreOption(4, R.string.score_value_4, R.string.score_value_4_info));
                owner.scoreOptions.add(owner.new ScoreOption(3, R.string.score_value_3, R.string.score_value_3_info));
                owner.scoreOptions.add(owner.new ScoreOption(2, R.string.score_value_2, R.string.score_value_2_info));
                owner.scoreOptions.add(owner.new ScoreOption(1, R.string.score_value_1, R.string.score_value_1_info));
                owner.scoreOptions.add(owner.new ScoreOption(0, R.string.score_value_0, R.string.score_value_0_info));
                owner.scoreOptions.add(owner.new ScoreOption(-1, R.string.score_value_negative, R.string.score_value_negative_info));
                // A new adapter is made for each dialog, and it reads the owner's scoreOptions
                // directly.
                owner.adapter = owner.new ScoreAdapter(owner.activity);
                listview.setAdapter(owner.adapter);
                listview.setOnItemClickListener(new ScoreItemClickListener(owner));
                owner.dialog.setCustomView(view);
                owner.dialog.setCanceledOnTouchOutside(true);
                // Touching outside the dialog cancels it, and the cancel listener then dismisses
                // it.
                owner.dialog.setOnCancelListener(new DialogCancelListener(owner));
                int width = CommonUtils.getScreenWidth();
                // Anchor the dialog to the bottom left
                owner.dialog.setWindowLayout(width,
                        Gravity.BOTTOM | Gravity.LEFT);
                // If show fails, the error is reported instead of thrown, and the statistics event
                // below still fires.
                try {
                    owner.dialog.show();
                } catch (Exception e) {
                    AssertLogger.reportException(new RuntimeException(e));
                }


                try {
                    StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_GRADE,
                            owner.target.getOwnerAlias());
                } catch (Exception ignored) { }
            } else {
                ToastUtil.getInstance().showResource(owner.activity,
                        R.string.score_disable);
            }
        }
    }

    @Override
    public final void onFavoriteClick() {
        int tips;
        if (!owner.target.isFavorite()) {
            owner.target.setFavorite(true);
            ActionButtons.setIcons(owner.rootView, -1, R.drawable.ic_favorite_marked);
            tips = R.string.favorite_add;

            try {
                StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_FAVORITE_ADD,
                        owner.target.getOwnerAlias());
            } catch (Exception ignored) { }
        } else {
            owner.target.setFavorite(false);
            ActionButtons.setIcons(owner.rootView, -1, R.drawable.ic_favorite);
            tips = R.string.favorite_del;

            try {
                StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_FAVORITE_DEL,
                        owner.target.getOwnerAlias());
            } catch (Exception ignored) { }
        }
        ActionButtons.setCounts(owner.rootView,
                -1,
                owner.target.getFavoriteCount(),
                -1);
        ToastUtil.getInstance().showResource(owner.activity, tips);
    }

    @Override
    public final void onShareClick() {
        // buildShareContent is called here only to check for an image URL; shareWithImage builds
        // it again. With a URL the share waits for the image load; otherwise it opens at once.
        String url = owner.target.buildShareContent().imageUrl;
        if (url != null) {
            ImageLoader.getInstance().loadImage(
                    url, new ShareImageLoadListener(owner));
        } else {
            owner.shareWithImage(null);
        }

        // The share event is logged at click time, whether or not the share later completes.
        try {
            StatisticsManager.getInstance().onEventWithParam(StatisticsManager.EventName.CONTENT_SHARE,
                    owner.target.getOwnerAlias());
        } catch (Exception ignored) { }
    }
}

/*
 * Handles taps on a comment's like area. The first tap on a comment that is not yet liked marks it
 * liked, saves the content file, updates the count and icon inside the tapped view, shows a
 * confirmation toast and logs a statistics event. A tap on a comment that is already liked only
 * shows a different toast.
 */
package com.talvizo.qunimei;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.util.ToastUtil;

final class CommentLikeClickListener  implements View.OnClickListener {

    final NewsContentActivity.CommentAdapter adapter;

    CommentLikeClickListener(NewsContentActivity.CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {

        // Only the like layout is handled. Its tag must be an Integer index into the adapter's
        // comments.
        switch (view.getId()) {
            case R.id.like_layout: {
                int index = ((Integer) view.getTag()).intValue();
                Comment comment = adapter.comments.get(index);
                // A null entry at the tag's index makes the tap do nothing.
                if (comment != null) {
                    if (!comment.isLike()) {
                        comment.like();
                        // The content file is rewritten right after the like, before any view is
                        // touched, so the saved state already includes it.
                        NewsContentActivity.updateContentFile(adapter.activity);
                        // Both views are looked up inside the tapped view, so they must be
                        // children of the like layout.
                        TextView likeCountTextView = (TextView) view.findViewById(R.id.likeCount);
                        ImageView likeImageView = (ImageView) view.findViewById(R.id.like);
                        likeCountTextView.setText(String.valueOf(comment.getLikedCount()));
                        likeImageView.setImageResource(R.drawable.ic_praise_marked);

                        ToastUtil.getInstance().showResource(adapter.activity, R.string.praise_click);

                        StatisticsManager.getInstance().onEvent(StatisticsManager.EventName.CONTENT_COMMENT_LIKE);
                    } else {
                        ToastUtil.getInstance().showResource(adapter.activity, R.string.praise_disable);
                    }
                }
            }
            break;

            default:
                break;
        }
    }
}

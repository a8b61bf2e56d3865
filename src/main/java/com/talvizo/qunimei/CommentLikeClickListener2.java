/*
 * Handles taps on a comment's like area, taking the row index from the view's tag. An
 * already-liked comment only shows a toast. A new like updates the comment, asks the article's
 * owner to update the article and refreshes the count and icon in place. It then shows a toast and
 * records a statistics event.
 */
package com.talvizo.qunimei;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.util.ToastUtil;

final class CommentLikeClickListener2 implements View.OnClickListener
{
	final ArticleContentActivity.CommentAdapter adapter;
  CommentLikeClickListener2(ArticleContentActivity.CommentAdapter adapter)
  {
    this.adapter = adapter;
  }


	public final void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.like_layout:
			{
				// The like_layout view must carry an Integer position tag, since unboxing a
				// missing tag would throw.
				int position = (Integer) view.getTag();
				Comment comment = this.adapter.comments
						.get(position);

				if (comment != null) {
					if (comment.isLike()) {
						ToastUtil.getInstance().showResource(this.adapter.activity,
								R.string.praise_disable);
					} else {
						comment.like();
						this.adapter.activity.article.getOwner().updateEntry(
								this.adapter.activity.article);
						TextView likeCountView = (TextView) view
								.findViewById(R.id.likeCount);
						ImageView likeImageView = (ImageView) view
								.findViewById(R.id.like);
						likeCountView.setText(String.valueOf(comment.getLikedCount()));
						likeImageView.setImageResource(R.drawable.ic_praise_marked);

						ToastUtil.getInstance().showResource(this.adapter.activity,
								R.string.praise_click);
						StatisticsManager
								.getInstance()
								.onEvent(
										StatisticsManager.EventName.CONTENT_COMMENT_LIKE);
					}
				}
				break;
			}
		default:
			break;
		}
	}
	 
}

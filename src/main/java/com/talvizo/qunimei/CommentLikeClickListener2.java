package com.talvizo.qunimei;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.data.Comment;
import com.talvizo.qunimei.util.ToastUtil;

final class CommentLikeClickListener2 implements View.OnClickListener
{
	final ArticleContentActivity.CommentAdapter holder;
  CommentLikeClickListener2(ArticleContentActivity.CommentAdapter paramEntryAdapter)
  {
    this.holder = paramEntryAdapter;
  }


	public final void onClick(View paramView)
	{
		switch (paramView.getId())
		{
		case com.talvizo.qunimei.R.id.like_layout:
			{
				// The row position is kept in the view's tag and unboxed here, so the tag must
				// hold an Integer.
				int position = (Integer) paramView.getTag();
				Comment localComment = (Comment) this.holder.comments
						.get(position);

				if (localComment != null) {
					// A comment can be liked only once; a repeat only shows a toast.
					if (localComment.isLike()) {
						ToastUtil.getInstance().showResource(this.holder.activity,
								com.talvizo.qunimei.R.string.praise_disable);
					} else {
						localComment.like();
						// The article is handed to its owner after the like, so the owner sees the
						// changed comment.
						this.holder.activity.article.getOwner().updateEntry(
								this.holder.activity.article);
						// Updates the row in place instead of rebinding the list.
						TextView view = (TextView) paramView
								.findViewById(com.talvizo.qunimei.R.id.likeCount);
						ImageView img = (ImageView) paramView
								.findViewById(com.talvizo.qunimei.R.id.like);
						view.setText(String.valueOf(localComment.getLikedCount()));
						img.setImageResource(com.talvizo.qunimei.R.drawable.ic_praise_marked);

						ToastUtil.getInstance().showResource(this.holder.activity,
								R.string.praise_click);
						StatisticsManager
								.getInstance()
								.onEvent(
										com.talvizo.qunimei.core.assist.StatisticsManager.EventName.CONTENT_COMMENT_LIKE);
					}
				}
				break;
			}
		default:
			break;
		}
	}
	 
}

/*
 * Only forwards its three constructors to NewsImageViewEx, inheriting the tag-based touch
 * blocking, GIF helpers and aspect-ratio measuring.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.util.AttributeSet;

public class NewsRightImageView extends NewsImageViewEx {

	public NewsRightImageView(Context context) {
		super(context);
	}

	public NewsRightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsRightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

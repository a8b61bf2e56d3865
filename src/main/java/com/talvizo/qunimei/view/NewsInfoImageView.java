/*
 * Adds only constructors to NewsImageViewEx, so it keeps that class's touch blocking, GIF loading
 * and source-size based measuring unchanged.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.util.AttributeSet;

public class NewsInfoImageView extends NewsImageViewEx {

	public NewsInfoImageView(Context context) {
		super(context);
	}

	public NewsInfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsInfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

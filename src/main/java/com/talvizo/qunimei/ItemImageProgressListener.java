/*
 * Shows load progress as an integer percentage; for example, 30 of 120 shows 25. Nothing is
 * written once current reaches total.
 */
package com.talvizo.qunimei;

import android.widget.TextView;

import com.b.a.b.f.b;

final class ItemImageProgressListener implements b {
	final ArticleItemAdapter adapter;
	final TextView textView;
	
	ItemImageProgressListener(ArticleItemAdapter adapter, TextView textView) {
		this.adapter = adapter;
		this.textView = textView;
	}

	public final void a(int current, int total) {
		if (current < total)
			this.textView.setText(String.format("%d",Integer.valueOf(current * 100 / total)));
	}
}

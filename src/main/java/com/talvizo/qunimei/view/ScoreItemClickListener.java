package com.talvizo.qunimei.view;

import android.view.View;
import android.widget.AdapterView;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.event.ScoreUpdatedEvent;
import com.talvizo.qunimei.util.ToastUtil;

import java.util.Locale;

final class ScoreItemClickListener implements AdapterView.OnItemClickListener {

    final ActionBarController owner;

    ScoreItemClickListener(ActionBarController actionBarController) {
        owner = actionBarController;
    }

    /**
     * position indexes owner.scoreOptions, which is filled in the same order as the adapter rows.
     * After scoring, the left icon and count are updated and a ScoreUpdatedEvent is posted. The toast
     * shows the title and info joined by two spaces, then the dialog is dismissed.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ActionBarController.ScoreOption option = owner.scoreOptions.get(position);

        owner.target.score(option.score);
        ActionButtons.setIcons(owner.rootView, R.drawable.ic_score_done, -1);
        ActionButtons.setLeftCount(owner.rootView, owner.target.getScoreCount());
        NewsApplication.postEvent(new ScoreUpdatedEvent());

        String score = String.format(Locale.CHINA, "%s  %s",
                owner.activity.getResources().getString(option.titleRes),
                owner.activity.getResources().getString(option.infoRes));
        ToastUtil.getInstance().showText(owner.activity, score);
        owner.dialog.dismiss();
    }
}

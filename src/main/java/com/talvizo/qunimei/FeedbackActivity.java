/*
 * Shows the feedback conversation from the Umeng feedback SDK as a chat, with developer replies
 * against the left edge and user replies against the right, and sends new user messages. The
 * conversation object is the shared source: ReplyAdapter keeps its own copy of the reply list and
 * refills that copy whenever notifyDataSetChanged is called. sendFeedback adds a reply locally,
 * redraws the list and then syncs with the server through syncListener when the network is
 * available. getText cuts each user message back to the text that was typed before it is shown.
 */
package com.talvizo.qunimei;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvizo.qunimei.config.AppSettings;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.PageName;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class FeedbackActivity extends AnimationActivity {
    private FeedbackAgent feedbackAgent;
    /**
     * Default conversation of the agent; replies added here or loaded by a sync are what the
     * adapter copies.
     */
    Conversation conversation;
    BaseAdapter replyAdapter;
    private ListView replyList;
    EditText adviceInput;
    private View.OnClickListener clickListener = new FeedbackClickListener(this);

    private Conversation.SyncListener syncListener = new FeedbackSyncListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.getInstance().onPageEnd(PageName.FEEDBACK);
        StatisticsManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onPageStart(PageName.FEEDBACK);
        StatisticsManager.getInstance().onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackAgent = new FeedbackAgent(this);
        conversation = feedbackAgent.getDefaultConversation();
        // The adapter is filled from the locally held conversation before the sync starts, so
        // earlier replies show at once.
        replyAdapter = new ReplyAdapter();
        replyList = (ListView) findViewById(R.id.feedback_reply_list);
        replyList.setAdapter(replyAdapter);
        View emptyView = findViewById(R.id.feedback_reply_list_empty);
        replyList.setEmptyView(emptyView);
        adviceInput = (EditText) findViewById(R.id.feedback_advise);

        bindClickListener(R.id.feedback_send);
        bindClickListener(R.id.feedback_btn_back);
        bindClickListener(R.id.feedback_add_contact);

        scrollToBottom();
        syncConversation();
        // Opening this screen clears the unread-feedback marker kept by AppSettings.
        AppSettings.getInstance().clearUnreadFeedback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    final void scrollToBottom() {
        // Selects the last row so the newest reply is in view; with no replies the argument is -1.
        replyList.setSelection(replyAdapter.getCount() - 1);
    }

    final void syncConversation() {
        // 同步服务器端反馈，加载数据到Conversation中  
        conversation.sync(syncListener);
    }

    void openContact() {
        startActivity(new Intent(this, ContactActivity.class));
    }

    void sendFeedback() {
        String content = adviceInput.getText().toString();
        // The \s* alternative matches runs of whitespace, so replaceAll deletes every whitespace
        // character; a length of 0 means the input was empty or only spaces, tabs or line breaks.
        // Example: "  \n" becomes "" and the notice toast is shown.
        if (Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("").length() == 0) {
            ToastUtil.getInstance().showResource(this, R.string.feedback_empty_message_notice);
        } else {
            // The input box is cleared before the reply is added, and the stored text has its
            // leading and trailing whitespace removed.
            adviceInput.setText("");
            String text = content.trim();
            // operator and network info is appended after "||" and stripped again on display
            JsonObject extra = new JsonObject();
            extra.addProperty("operator", CommonUtils.getOperatorName());
            extra.addProperty("network", CommonUtils.getNetworkType());
            // Example: typing " hi " gives "hi ||" followed by the JSON object holding the
            // operator and network properties.
            String reply = text + " ||" + extra.toString();
            // The reply is added and redrawn even when offline; it stays in the conversation, and
            // only the sync step depends on the network check below.
            conversation.addUserReply(reply);
            replyAdapter.notifyDataSetChanged();
            scrollToBottom();
            if (!CommonUtils.isNetworkAvailable()) {
                ToastUtil.getInstance().showResource(this, R.string.feedback_network_error);
            } else {
                syncConversation();
            }
        }
    }

    private void bindClickListener(int viewId) {
        View view = findViewById(viewId);
        if (view == null) {
            AssertLogger.failWithMessage("unknow view id in FeedbackActivity content view. id=" + viewId);
        }
        view.setOnClickListener(clickListener);
    }

    public final class ReplyAdapter extends BaseAdapter {
        /**
         * Copy of the conversation's replies; getCount and getView read only this copy, so it
         * changes only when notifyDataSetChanged refills it.
         */
        private List<Reply> replies = new Vector<Reply>();

        public ReplyAdapter() {
            CommonUtils.copyAll(conversation.getReplyList(), replies);
        }

        @Override
        public final void notifyDataSetChanged() {
            // The copy is rebuilt before the superclass notifies observers, so the list redraws
            // from the refreshed replies.
            replies.clear();
            CommonUtils.copyAll(conversation.getReplyList(), replies);
            super.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return replies.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when convertView is null, and its views
            // are cached in a ReplyHolder stored as the row's tag.
            ReplyHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.feedback_item, null);
                viewHolder = new ReplyHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.feedback_item_text);
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.feedback_item_contain);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReplyHolder) convertView.getTag();
            }

            Reply reply = replies.get(position);

            viewHolder.textView.setText(FeedbackActivity.this.getText(reply));
            int alignRule = 0;
            int background = 0;
            int paddingStart = 0, paddingEnd = 0;
            // A new LayoutParams object on every call keeps a recycled row from carrying the
            // alignment rule of its previous reply, since addRule adds to any rules already set.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Developer replies align to the left edge with the begin margin and left padding on
            // the left side; user replies mirror this on the right, swapping both the margins and
            // the paddings.
            if (reply instanceof DevReply) {
                alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                background = R.drawable.feedback_bubble_dev;
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.feedback_reply_bubble_margin_begin);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.feedback_reply_bubble_margin_end);
                paddingStart = getResources().getDimensionPixelOffset(R.dimen.feedback_text_padding_left);
                paddingEnd = getResources().getDimensionPixelOffset(R.dimen.feedback_text_padding_right);
            } else {
                alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                background = R.drawable.feedback_bubble_user;
                paddingStart = getResources().getDimensionPixelOffset(R.dimen.feedback_text_padding_right);
                paddingEnd = getResources().getDimensionPixelOffset(R.dimen.feedback_text_padding_left);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.feedback_reply_bubble_margin_end);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.feedback_reply_bubble_margin_begin);
            }
            viewHolder.textView.setPadding(paddingStart, 0, paddingEnd, 0);
            viewHolder.container.setBackgroundResource(background);
            layoutParams.addRule(alignRule);
            viewHolder.container.setLayoutParams(layoutParams);
            return convertView;
        }
    }

    final class ReplyHolder {
        TextView textView;
        RelativeLayout container;
    }

    private String getText(Reply reply) {
        String content = reply.getContent();
        if (!(reply instanceof DevReply)) {
            // User replies are cut at the last "||" marker, which drops the appended JSON; a
            // message without the marker is kept whole. Example: "hi ||{...}" becomes "hi " and
            // then "hi" after trim. Developer replies are only trimmed.
            int position = content.lastIndexOf("||");
            if (position < 0) {
                position = content.length();
            }
            content = content.substring(0, position);
        }
        return content.trim();
    }
}

// Stand-in for Umeng Feedback's Reply: one message of the feedback conversation.
package com.umeng.fb.model;

public class Reply {
    private final String content;

    Reply(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

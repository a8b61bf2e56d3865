// Stand-in for Umeng Feedback's DevReply: a message from the developer.
package com.umeng.fb.model;

public class DevReply extends Reply {
    DevReply(String content) {
        super(content);
    }
}

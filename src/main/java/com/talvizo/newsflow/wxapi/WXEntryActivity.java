/*
 * Inherits all WeChat callback handling from the Umeng base activity, unchanged.
 */
package com.talvizo.newsflow.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

/*
 * Holds one lazily created share controller for the whole app. The constructor builds the fixed
 * list of five platform items shown in the share grid. init must run with an activity before
 * onActivityResult, because init creates qqSsoHandler. setShareContent and setDefaultImage set
 * what the share service will send. openShare then shows a dialog over the item list, and separate
 * listener classes that receive this controller handle taps and cancels.
 */
package com.talvizo.qunimei.core.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.talvizo.qunimei.NewsApplication;
import com.talvizo.qunimei.R;
import com.talvizo.qunimei.data.AbsChannel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share board. setShareContent hands the text and image to the share service; openShare shows
 * the platforms in a grid, and a tap shares to that platform (ShareItemClickListener).
 */
public final class SocicalController {

    /**
     * Created on the first getInstance without locking, then kept for the life of the process.
     */
    private static SocicalController instance = null;

    public static SocicalController getInstance() {
        if (instance == null)
            instance = new SocicalController();
        return instance;
    }

    UMSocialService socialService;
    UMQQSsoHandler qqSsoHandler;
    Dialog shareDialog;
    /**
     * Each item maps "ItemImage" to a drawable id for the grid and "ItemPlatforms" to a share
     * platform; the order added is the order shown in the grid.
     */
    List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
    private UMImage shareImage;

    private SocicalController() {
        socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        addItem(R.drawable.share_media_weixin, SHARE_MEDIA.WEIXIN);
        addItem(R.drawable.share_media_weixin_circle, SHARE_MEDIA.WEIXIN_CIRCLE);
        addItem(R.drawable.share_media_qq, SHARE_MEDIA.QQ);
        addItem(R.drawable.share_media_qzone, SHARE_MEDIA.QZONE);
        addItem(R.drawable.share_media_sina, SHARE_MEDIA.SINA);
    }

    private void addItem(int image, SHARE_MEDIA platform) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("ItemImage", image);
        item.put("ItemPlatforms", platform);
        itemList.add(item);
    }

    public final void init(Activity activity) {
        // Each call replaces the handler tied to the previous activity.
        qqSsoHandler = new UMQQSsoHandler(activity);
    }

    /**
     * Hands a sign-in result back to the QQ handler.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws if init has not run yet, because qqSsoHandler is still null.
        qqSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * The text is the title, the content when there is one, and the link; a null image shares
     * without one.
     */
    public final void setShareContent(String title, String content, UMImage image, String url) {
        // Kept so that setDefaultImage can tell whether a real image was given.
        shareImage = image;
        // For example, title "A", content "B" and url "u" give "A B u"; an empty content gives "A
        // u".
        String text = TextUtils.isEmpty(content) ? title : title + " " + content;
        socialService.setShareContent(text + " " + url);
        socialService.setShareMedia(image);
    }

    public final void setShareContent(String title, String content, AbsChannel.Type type,
                                      UMImage image, String url) {
        setShareContent(title, content, image, url);
    }

    /**
     * Without an image of its own, the share carries the given icon.
     */
    final void setDefaultImage(int resId) {
        // A later setShareContent with an image replaces this icon; setShareContent with null
        // clears shareImage, so the icon can be applied again.
        if (shareImage == null) {
            socialService.setShareMedia(new UMImage(NewsApplication.getInstance(), resId));
        }
    }

    public final void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        View view = View.inflate(activity, R.layout.custom_share_view, null);
        GridView grid = (GridView) view.findViewById(R.id.gridview);
        // Only ItemImage is bound, to the item view's image; ItemPlatforms is not shown in any
        // view.
        grid.setAdapter(new SimpleAdapter(activity, itemList, R.layout.news_share_gridtem,
                new String[]{"ItemImage"}, new int[]{R.id.image}));
        grid.setOnItemClickListener(new ShareItemClickListener(this, activity, listener));
        // A new dialog is made each time; the field keeps only the latest one, which the listeners
        // holding this controller can reach.
        shareDialog = new Dialog(activity, R.style.ConfirmDialog);
        shareDialog.setContentView(view);
        shareDialog.setOnCancelListener(new ShareCancelListener(this));
        shareDialog.show();
    }
}

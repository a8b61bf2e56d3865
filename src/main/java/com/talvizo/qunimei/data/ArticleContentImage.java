/*
 * Holds one image item of an article: a required URL, an optional preview URL and positive width
 * and height. checkData rejects bad values and completes both URLs with CommonUtils.addBaseUrl.
 * toJsonElement wraps the fields under "img" so ArticleContent.fromJson can read them back.
 */
package com.talvizo.qunimei.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvizo.qunimei.util.CommonUtils;

import org.json.JSONException;

public class ArticleContentImage extends ArticleContent {
    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("preview")
    private String previewUrl;

    /**
     * Width and height must both be greater than 0; for example, w=0 fails checkData.
     */
    @Expose
    @SerializedName("w")
    private int w;

    @Expose
    @SerializedName("h")
    private int h;

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }

    @Override
    public String toJson() {
        return toJsonElement().toString();
    }
    
    @Override
    protected void checkData() throws JSONException {
        // Only url, w and h are required; a null previewUrl is left null and skips the URL
        // completion.
        if(TextUtils.isEmpty(url) || w <= 0 || h <= 0) {
            throw new JSONException("Image format error");
        } else {
            // 自动补全地址
            url = CommonUtils.addBaseUrl(url);
            if (previewUrl != null) {
                previewUrl = CommonUtils.addBaseUrl(previewUrl);
            }
        }
    }

    @Override
    public JsonElement toJsonElement() {
        JsonObject jo = new JsonObject();
        // Wraps the exposed fields under "img", the key ArticleContent.fromJson uses to choose
        // this type.
        jo.add("img", getGson().toJsonTree(this));
        return jo;
    }
}

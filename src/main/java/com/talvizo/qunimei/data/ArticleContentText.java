/*
 * Holds one text item of an article, rejects empty text, and writes itself under "text" so
 * ArticleContent.fromJson reads it back as text.
 */
package com.talvizo.qunimei.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;

public class ArticleContentText extends ArticleContent {
    @Expose
    @SerializedName("content")
    private String content;

    public String getText() {
        return content;
    }

    @Override
    public String toJson() {
        return toJsonElement().toString();
    }
    
    @Override
    protected void checkData() throws JSONException {
        // Null or empty content rejects the item.
        if(TextUtils.isEmpty(content)) {
            throw new JSONException("Image format error");
        }
    }

    @Override
    public JsonElement toJsonElement() {
        JsonObject jo = new JsonObject();
        // Wraps the exposed field under "text", the key ArticleContent.fromJson uses to choose
        // this type.
        jo.add("text", getGson().toJsonTree(this));
        return jo;
    }
}

/*
 * Lets an object give its JSON both as a Gson tree and as a string.
 */
package com.talvizo.qunimei.data;

import com.google.gson.JsonElement;

public interface Jsonize {

    public JsonElement toJsonElement();

    public String toJson();
}

/*
 * Holds the settings for one HTTP request, which HttpClient reads: URL, headers, connect timeout,
 * body data, and where the result goes. The constructor fills defaults that HttpClient treats as
 * "unset", for example a connect timeout of -1, which becomes 30000 ms.
 */
package com.talvizo.qunimei.http;

import com.talvizo.qunimei.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one request. resultType tells execute whether to fill the response content or write
 * the body to filePath.
 */
public final class HttpRequest {
    private String body;
    private int connectTimeout;
    private Map<String, String> headers;
    private int maxAge;
    private Map<String, String> postParams;
    private String url;

    private String filePath;
    private ResultMode resultType;

    public enum ResultMode {
        STRING,
        FILE
    }


    public HttpRequest(String url) {
        this(url, ResultMode.STRING, null);
    }

    /**
     * The defaults are a connect timeout and maxAge of -1, an empty header map, and null
     * postParams, so getPostData returns null until postParams holds entries.
     */
    public HttpRequest(String url, ResultMode resultType, String filePath) {
        this.url = url;
        this.postParams = null;
        this.connectTimeout = -1;
        this.maxAge = -1;
        this.headers = new HashMap();

        this.resultType = resultType;
        this.filePath = filePath;
    }

    public final String getUrl() {
        return this.url;
    }

    public final ResultMode getResultType() {
        return this.resultType;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int getMaxAge() {
        return this.maxAge;
    }

    public final String getEncodedBody() {
        String body = null;
        try {
            // A failure from urlEncodeIfNeeded is printed and yields null, which post treats as no
            // body.
            body = CommonUtils.urlEncodeIfNeeded(this.body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }


    public final void setBody(String body) {
        this.body = body;
    }


    public final String getPostData() {
        // The query is rebuilt on every call; buildQuery returns null for a null or empty map.
        return HttpClient.buildQuery(this.postParams);
    }


    public final void addHeader(String key, String value) {
        // HashMap.put replaces any earlier value for the same key; HttpClient skips entries whose
        // key is null or empty.
        this.headers.put(key, value);
    }

    public final Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it affect the request.
        return this.headers;
    }
}

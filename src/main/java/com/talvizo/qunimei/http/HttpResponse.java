/*
 * Carries the result of one HttpClient call: the status code, the body as a string or a downloaded
 * file, and a few response headers that HttpClient copies in. HttpClient fills it through the
 * setters after the body is read.
 */
package com.talvizo.qunimei.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class HttpResponse {
    private String content;
    private File file;
    private boolean cached;
    private Map<String, Object> headers;
    private String url;
    /**
     * -1 until setStatusCode is called; HttpClient also stores -1 when reading the response code
     * throws.
     */
    private int statusCode = -1;

    /**
     * Leaves url null; the other constructor records the request URL.
     */
    public HttpResponse() {
        this.headers = new HashMap();
    }

    public HttpResponse(String url) {
        this.url = url;
        this.cached = false;
        this.headers = new HashMap();
    }

    public final String getContent() {
        return this.content;
    }

    public final File getFile() {
        return this.file;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final String getContentType() {
        String contentType = null;
        try {
            // The lookup uses the exact key "Content-Type". It returns null when the header is
            // missing or was stored as null.
            contentType = this.headers == null ? null : (String) this.headers.get("Content-Type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentType;
    }

    public final void putHeader(String key, String value) {
        // HashMap accepts null values, so a missing header is recorded under its key as null.
        if (this.headers != null) {
            this.headers.put(key, value);
        }
    }
}

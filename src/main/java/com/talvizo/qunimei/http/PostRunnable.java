/*
 * Wraps one URL and body so that a POST can run away from the caller's thread. run builds an
 * HttpRequest, sets the body and hands it to HttpClient.post, catching every Exception.
 */
package com.talvizo.qunimei.http;

/**
 * Sends one POST for HttpClient.postAsync. The result is not read, and any failure is only
 * printed.
 */
final class PostRunnable implements Runnable {

    final String url;
    final String data;

    PostRunnable(String url, String data) {
        this.url = url;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            HttpRequest request = new HttpRequest(url);
            request.setBody(data);
            HttpClient.post(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

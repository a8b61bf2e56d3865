/*
 * Static HTTP helper built on HttpURLConnection. execute and post open a connection, through a
 * proxy when ProxyUtils returns one, apply the request's headers and timeouts, and read the body.
 * They then copy the status code and three headers into an HttpResponse and disconnect in a
 * finally block. execute either reads the body into a string or writes it to a file, as
 * HttpRequest's result mode selects. executeAsync runs execute inside an AsyncTask and hands the
 * result, or null on any exception, to a callback. buildQuery produces the form-encoded string
 * that HttpRequest.getPostData relies on.
 */
package com.talvizo.qunimei.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ProxyUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class HttpClient {
    private static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    /**
     * 下载文件
     */
    private static File downloadToFile(HttpURLConnection connection, String filepath) throws IOException {
        // Any exception from creating the file or copying propagates to execute. The finally block
        // still closes both streams and swallows errors from closing.
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        File targetFile = null;

        try {
            targetFile = new File(filepath);
            // The file is deleted and recreated so the copy always starts from an empty file; the
            // boolean results of delete and createNewFile are ignored.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();

            String encoding = connection.getContentEncoding();
            // The match is a case-sensitive substring test, so "gzip" and "x-gzip" both select
            // GZIPInputStream, while any other encoding is copied as raw bytes.
            if ((encoding != null) && (encoding.contains("gzip")))
                inputStream = new GZIPInputStream(connection.getInputStream());
            else {
                inputStream = connection.getInputStream();
            }
            // Output is buffered in 16384-byte chunks before reaching the file.
            bos = new BufferedOutputStream(new FileOutputStream(targetFile), 16384);
            CommonUtils.copyStream(inputStream, bos);
        } finally {
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(bos);
        }
        return targetFile;

    }

    /**
     * 读取应答内容
     */
    private static String readResponseBody(HttpURLConnection connection) throws IOException {
        // The body is decoded with the platform default charset because InputStreamReader gets no
        // charset argument.
        BufferedReader reader = null;
        String response;
        try {
            // 检查编码
            String encoding = connection.getContentEncoding();
            if ((encoding != null) && (encoding.contains("gzip"))) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream())));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminator and one "\n" is added back after each line.
                // For example, "a\r\nb" becomes "a\nb\n": CRLF turns into LF, and a body without a
                // final newline gains one.
                sb.append(line).append("\n");
            }
            response = sb.toString();
        } finally {
            CommonUtils.closeQuietly(reader);
        }

        return response;
    }


    /**
     * Runs execute off the main thread. The callback gets null if the request threw.
     */
    public static void executeAsync(HttpRequest request, HttpCallback callback) {
        // AsyncTask.execute must be called from the main thread. The request runs on a background
        // worker, and the callback fires on the main thread.
        AsyncRequestTask taskRequest = new AsyncRequestTask(callback);
        taskRequest.execute(new HttpRequest[]{request});
    }


    /**
     * A null request returns null without throwing. A bad URL throws MalformedURLException, an
     * IOException, from new URL; if the URL string is not a valid URI, new URI throws
     * URISyntaxException.
     */
    public static HttpResponse execute(HttpRequest request) throws URISyntaxException, IOException {
        HttpURLConnection connection = null;
        HttpResponse response = null;
        if (request == null) {
            return null;
        }

        String url = request.getUrl();
        try {
            URL urlObj  = new URL(url);

            // The proxy is looked up per request from the URI; null means a direct connection.
            Proxy proxy = ProxyUtils.getProxy(new URI(url));
            if (proxy != null) {
                connection = (HttpURLConnection) urlObj.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }
            applyRequestOptions(request, connection);

            response = new HttpResponse(url);
            // Opening the input stream inside the chosen reader is what sends the request. If
            // resultType is neither value, no body is read, and getResponseCode in
            // applyResponseInfo still sends the request.
            if (request.getResultType() == HttpRequest.ResultMode.FILE) {
                response.setFile(downloadToFile(connection, request.getFilePath()));
            } else if (request.getResultType() == HttpRequest.ResultMode.STRING) {
                response.setContent(readResponseBody(connection));
            }
            // Status and headers are read after the body, so any failure while reading the body
            // skips them and propagates instead.
            applyResponseInfo(connection, response);
        } finally {
            // The connection is disconnected whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }


    /**
     * Works like execute but always sends POST and always returns the body as a string, whatever
     * the request's result mode.
     */
    public static HttpResponse post(HttpRequest request) throws URISyntaxException, IOException {
        HttpURLConnection connection = null;
        HttpResponse response = null;
        if (request == null) {
            return null;
        }
        String url = request.getUrl();
        BufferedReader reader = null;
        try {
            URL urlObj = new URL(url);

            Proxy proxy = ProxyUtils.getProxy(new URI(url));
            if (proxy != null) {
                connection = (HttpURLConnection) urlObj.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }
            applyRequestOptions(request, connection);

            // These are set after applyRequestOptions and before the output stream is opened;
            // HttpURLConnection rejects setRequestMethod once the connection is established.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // The form string built from postParams takes priority. The URL-encoded body is used
            // only when that string is null or empty, and nothing is written when both are empty.
            // getBytes uses the platform default charset.
            String postData = request.getPostData();
            if (!TextUtils.isEmpty(postData)) {
                connection.getOutputStream().write(postData.getBytes());
            } else {
                postData = request.getEncodedBody();
                if (!TextUtils.isEmpty(postData)) {
                    connection.getOutputStream().write(postData.getBytes());
                }
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            // Lines are joined with "\n" by the same rule as readResponseBody.
            while((line = reader.readLine()) != null) {
                body.append(line).append("\n");
            }
            response = new HttpResponse(url);
            response.setContent(body.toString());
            applyResponseInfo(connection, response);
        } finally {
            // The reader is closed before disconnect; an IOException from close is printed, not
            // rethrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Fire-and-forget: the caller gets no response or error back from this method.
     */
    public static void postAsync(String url, String data) {
        Thread thread = new Thread(new PostRunnable(url, data));
        thread.start();
    }

    /**
     * A null or empty map returns null, not an empty string. Keys are appended as given, values
     * pass through urlEncodeIfNeeded, and "&" goes only between pairs. For example, {a=1, b=2}
     * gives "a=1&b=2", in the map's iteration order. Any exception is printed and yields null.
     */
    public static String buildQuery(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder("");
        if ((parameters == null) || (parameters.size() <= 0)) {
            return null;
        }
        try {
            Iterator<Map.Entry<String, String>> itr = parameters.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                query.append(entry.getKey()).append("=")
                        .append(CommonUtils.urlEncodeIfNeeded(entry.getValue()));
                if (itr.hasNext()) {
                    query.append("&");
                }
            }
            return query.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 配置请求头和其他参数
     */
    private static void applyRequestOptions(HttpRequest request, HttpURLConnection connection) {
        if ((request == null) || (connection == null)) {
            return;
        }
        // 配置头部
        Map<String, String> headers = request.getHeaders();
        // Headers with a null or empty key are skipped; values, including null, go to
        // setRequestProperty unchanged.
        if ((headers != null) && (headers.size() != 0) && (connection != null)) {
            Map.Entry<String, String> entry;
            for (Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator(); itr.hasNext(); ) {
                entry = itr.next();
                if (!TextUtils.isEmpty(entry.getKey())) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        // 配置超时时间
        int timeout = request.getConnectTimeout();
        // A negative timeout, such as HttpRequest's default of -1, becomes 30000 ms. A value of 0
        // passes through, which HttpURLConnection treats as no timeout.
        connection.setConnectTimeout(timeout < 0 ? 30000 : timeout);

        request.getMaxAge();
        // The read timeout is fixed at 60000 ms for every request.
        connection.setReadTimeout(60000);
    }

    /**
     * 解析应答的头部和状态码
     */
    private static void applyResponseInfo(HttpURLConnection connection, HttpResponse response) {
        if ((response == null) || (connection == null)) {
            return;
        }
        try {
            // getResponseCode sends the request if it has not been sent yet. When it throws, the
            // code is set to -1, the same value HttpResponse starts with.
            response.setStatusCode(connection.getResponseCode());
        } catch (IOException e) {
            response.setStatusCode(-1);
        }

        // Keys are stored exactly as written. "Content-Type" matches the key getContentType reads,
        // while the other two are lowercase. An absent header is stored with a null value.
        response.putHeader("Content-Type", connection.getHeaderField("Content-Type"));
        response.putHeader("expires", connection.getHeaderField("Expires"));
        response.putHeader("cache-control", connection.getHeaderField("Cache-Control"));
    }

    public static abstract interface HttpCallback {
        /**
         * Receives null when the request was null, the input was empty, or execute threw.
         */
        public abstract void onResponse(HttpResponse response);
    }

    private static final class AsyncRequestTask extends AsyncTask<HttpRequest, Void, HttpResponse> {
        private HttpCallback callback;

        @Override
        protected final HttpResponse doInBackground(HttpRequest[] input) {
            // Runs on the AsyncTask worker thread.
            return AsyncRequestTask.requestSafely(input);
        }

        @Override
        protected final void onPostExecute(HttpResponse response) {
            // Runs on the main thread after doInBackground; a null callback means the result is
            // dropped.
            if (callback != null) {
                callback.onResponse(response);
            }
        }

        public AsyncRequestTask(HttpCallback callback) {
            this.callback = callback;
        }

        /**
         * Only the first request is used. Every exception is swallowed and becomes a null
         * response, so the callback cannot see why a request failed.
         */
        private static HttpResponse requestSafely(HttpRequest... input) {
            HttpResponse response = null;
            if ((input != null) && (input.length != 0)) {
                try {
                    response = HttpClient.execute(input[0]);
                } catch (Exception ignored) {
                }
            }
            return response;
        }

        @Override
        protected final void onPreExecute() {
        }
    }
}

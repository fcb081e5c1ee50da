/*
 * Runs HTTP requests on a shared cached thread pool and delivers a Model to the request's callback
 * on the main looper's thread. doNetGet appends the request's encoded parameters as a query
 * string. send gets the Model from the request's createModel, so a request subclass picks the
 * Model type. It then fills the Model with fetch's body parsed into clazz and posts it. fetch does
 * the connection, the headers, the optional body and the status check.
 */
package com.telrorix.android.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.telrorix.android.LogUtils;
import com.telrorix.android.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and hands each answer, parsed with fastjson, to the
 * request's callback on the UI thread. A failed request (no connection, an HTTP error, or an
 * answer that does not parse) is handed back with success false.
 */
public class UrlGetAsynTask {

    private static final String TAG = "UrlGetAsynTask";

    private static UrlGetAsynTask instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected UrlGetAsynTask() {
    }

    public static synchronized UrlGetAsynTask getInstance() {
        if (instance == null) {
            instance = new UrlGetAsynTask();
        }
        return instance;
    }

    public <T> void doNetGet(String url, NetRequest request, Class<T> clazz) {
        String query = request.compileGet();
        // With no parameters the URL is used unchanged, so no trailing '?' is added; e.g. url /p
        // with a=1 and b="x y" gives /p?a=1&b=x+y.
        send("GET", query == null || query.isEmpty() ? url : url + "?" + query, null, request, clazz);
    }

    protected <T> void send(final String method, final String url, final String body, final NetRequest request,
                            final Class<T> clazz) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Model<T> model = request.createModel();
                try {
                    model.setData(JSON.parseObject(fetch(method, url, body, request.getHeaders()), clazz));
                    // Success is set only after parsing returns, so any exception from fetch or
                    // the parser leaves the Model at success false and data null.
                    model.setSuccess(true);
                } catch (Exception e) {
                    LogUtils.e(TAG, method + " " + url + " failed", e);
                }
                // The callback is posted on success and on failure alike, so every send ends in
                // one callback call on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.getCallback().callBackAsync(model);
                    }
                });
            }
        });
    }

    private static String fetch(String method, String url, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body, as from doNetGet, sends nothing; UrlPostAsynTask passes at least an
            // empty string, which still turns on output.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 throws, so send reports it as a failure without reading
            // the error body.
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

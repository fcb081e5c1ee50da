package com.telrorix.android.net;

/**
 * Sends a request as a POST whose body is the request's compileGet(), with its headers.
 */
public class UrlPostAsynTask extends UrlGetAsynTask {

    private static UrlPostAsynTask instance;

    private UrlPostAsynTask() {
    }

    public static synchronized UrlPostAsynTask getInstance() {
        if (instance == null) {
            instance = new UrlPostAsynTask();
        }
        return instance;
    }

    public <T> void doNetPost(String url, NetRequest request, Class<T> clazz) {
        String body = request.compileGet();
        send("POST", url, body == null ? "" : body, request, clazz);
    }
}

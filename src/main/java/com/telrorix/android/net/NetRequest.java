package com.telrorix.android.net;

import android.app.Activity;

import com.telrorix.android.model.Model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request made for a host Activity: its parameters, its headers and the callback that gets
 * the answer.
 */
public abstract class NetRequest {

    public interface CallBackAsync<T> {
        void callBackAsync(Model<T> model);
    }

    private final CallBackAsync callback;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public NetRequest(Activity hostActivity, CallBackAsync callback) {
        this.callback = callback;
    }

    public CallBackAsync getCallback() {
        return callback;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The parameters as URL-encoded query text, name=value joined by &amp;. A null value is sent
     * empty.
     */
    public String compileGet() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=');
                if (parameter.getValue() != null) {
                    query.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * The Model that the answer is handed back in.
     */
    public <T> Model<T> createModel() {
        return new Model<T>();
    }
}

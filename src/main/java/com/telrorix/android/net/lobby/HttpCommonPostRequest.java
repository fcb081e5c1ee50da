package com.telrorix.android.net.lobby;

import android.app.Activity;

import com.telrorix.android.net.NetRequest;

/**
 * A POST whose body is compileGet(): the form-encoded parameters.
 */
public class HttpCommonPostRequest extends NetRequest {

    public HttpCommonPostRequest(Activity hostActivity, CallBackAsync callback) {
        super(hostActivity, callback);
        getHeaders().put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    }
}

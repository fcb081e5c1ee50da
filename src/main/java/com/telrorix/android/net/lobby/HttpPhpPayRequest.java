package com.telrorix.android.net.lobby;

import android.app.Activity;

import com.telrorix.android.model.Model;
import com.telrorix.android.net.NetRequest;
import com.zendarel.game.cgddz.model.PaySignResponse;

/**
 * A request to the PHP pay server. Its answer is a BasePhpModel.
 */
public class HttpPhpPayRequest extends NetRequest {

    public HttpPhpPayRequest(Activity hostActivity, CallBackAsync<PaySignResponse> callback) {
        super(hostActivity, callback);
    }

    @Override
    public <T> Model<T> createModel() {
        return new BasePhpModel<T>();
    }
}

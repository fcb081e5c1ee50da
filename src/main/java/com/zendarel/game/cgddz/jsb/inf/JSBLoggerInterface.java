/*
 * Writes each string passed across the script bridge to the Android info log under a fixed tag,
 * returning null.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.util.Log;

import com.zendarel.game.cgddz.jsb.JSBInterface;

public class JSBLoggerInterface {

    private static final String TAG = "JSBLoggerInterface";

    public JSBLoggerInterface() {
    }

    @JSBInterface
    public String log(String params) {
        Log.i(TAG, params);
        return null;
    }

}

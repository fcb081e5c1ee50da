package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x script engine. Each script line it is given goes to the log under
 * its own tag and to stdout, so runs and tests can read the script callbacks.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
        System.out.println("evalString: " + script);
    }
}

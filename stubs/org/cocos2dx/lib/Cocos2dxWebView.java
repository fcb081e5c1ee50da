package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

import org.cocos2dx.webview.IJavascriptInterface;
import org.cocos2dx.webview.JavascriptCallManager;

/**
 * Stand-in for the Cocos2d-x engine's web view. The API given to registerJsApi is handed to
 * JavascriptCallManager by every web view made afterwards.
 */
public class Cocos2dxWebView extends WebView {

    private static IJavascriptInterface jsApi;

    public static void registerJsApi(IJavascriptInterface api) {
        jsApi = api;
    }

    public Cocos2dxWebView(Context context) {
        super(context);
        if (jsApi != null) {
            JavascriptCallManager.addWebJavascript(this, jsApi, null, null);
        }
    }
}

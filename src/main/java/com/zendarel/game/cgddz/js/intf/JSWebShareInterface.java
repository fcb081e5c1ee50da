/*
 * Exposes a share method to web-view JavaScript. shareInterface packs its four arguments into a
 * JSBShareContent, serializes it with fastjson and forwards the JSON string to
 * JSBShareSDKInterface.share.
 */
package com.zendarel.game.cgddz.js.intf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.zendarel.game.cgddz.jsb.inf.JSBShareSDKInterface;
import com.zendarel.game.cgddz.jsb.inf.model.share.JSBShareContent;

import org.cocos2dx.webview.IJavascriptInterface;
import org.cocos2dx.webview.MiguJavascriptMethod;

public class JSWebShareInterface implements IJavascriptInterface {

    private Activity activity;
    private JSBShareSDKInterface jsbShareSDKInterface;

    public JSWebShareInterface(Activity activity) {
        this.activity = activity;
        jsbShareSDKInterface = new JSBShareSDKInterface(activity);
    }

    @MiguJavascriptMethod
    public String shareInterface(String shareTitle,String successText,String codeUrl, String shareUrl) {

        JSBShareContent shareContent = new JSBShareContent();
        shareContent.setContent(successText);
        shareContent.setTitle(shareTitle);
        shareContent.setImage(codeUrl);
        shareContent.setUrl(shareUrl);

        jsbShareSDKInterface.share(JSON.toJSONString(shareContent));

        return "";
    }

    @Override
    public String jsObjectName() {
        // Object name reported to the web view through IJavascriptInterface.
        return "android";
    }
}

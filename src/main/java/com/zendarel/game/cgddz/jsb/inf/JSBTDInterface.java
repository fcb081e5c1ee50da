/*
 * Forwards analytics calls from the script to the TDAgentProxy singleton. Page and plain event
 * calls pass their string straight through together with the stored activity. The label, login and
 * register calls first parse a JSON object into a string map and call the proxy only when the
 * required keys are present. Every method returns null, so the script never receives a result.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.tdlib.TDAgentProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * TD分析接口类。
 * 
 * <p>
 * 该类主要用于T+分析相关功能支持。
 * </p>
 * 
 */
public class JSBTDInterface {
    
    /**
     * Passed as the context to the page and event calls; the login and register calls do not use
     * it.
     */
    private Activity activity;

    public JSBTDInterface(Activity activity) {
        
        this.activity = activity;
    }

    @JSBInterface
    public Object onPageStart(String pageName) {
        
        TDAgentProxy.getInstance().onPageStart(activity, pageName);
        return null;
    }

    @JSBInterface
    public Object onPageEnd(String pageName) {
        
        TDAgentProxy.getInstance().onPageEnd(activity, pageName);
        return null;
    }
    
    @JSBInterface
    public Object onEvent(String eventId) {
        
        TDAgentProxy.getInstance().onEvent(activity, eventId);
        return null;
    }
    
    @JSBInterface
    public Object onEventLabel(String events) {

        // For example, {"eventId":"e1","label":"l1"} goes to onEventLabel, {"eventId":"e1"} falls
        // back to onEvent without a label, and input without eventId does nothing.
        Map<String, String> eventParams = JSON.parseObject(events, HashMap.class);

        if(eventParams != null) {
            if (eventParams.containsKey("eventId") && eventParams.containsKey("label")) {
                TDAgentProxy.getInstance().onEventLabel(activity, eventParams.get("eventId"),
                        eventParams.get("label"));
            } else if(eventParams.containsKey("eventId")){
                onEvent(eventParams.get("eventId"));
            }
        }

        return null;
    }

    @JSBInterface
    public Object onLogin(String events) {

        // All three keys must be present, and accountType must be decimal integer text, since
        // Integer.parseInt throws NumberFormatException otherwise; for example, "2" becomes 2.
        Map<String, String> eventParams = JSON.parseObject(events, HashMap.class);

        if(eventParams != null){
            if(eventParams.containsKey("accountId")
                    && eventParams.containsKey("accountType")
                    && eventParams.containsKey("accountName")){
                TDAgentProxy.getInstance().onLogin(eventParams.get("accountId")
                        ,Integer.parseInt(eventParams.get("accountType"))
                        ,eventParams.get("accountName"));
            }
        }
        
        return null;
    }

    @JSBInterface
    public Object onRegist(String events) {

        // Applies the same key and parsing rules as onLogin, but reports through the proxy's
        // onRegister.
        Map<String, String> eventParams = JSON.parseObject(events, HashMap.class);

        if(eventParams != null){
            if(eventParams.containsKey("accountId")
                    && eventParams.containsKey("accountType")
                    && eventParams.containsKey("accountName")){
                TDAgentProxy.getInstance().onRegister(eventParams.get("accountId")
                        ,Integer.parseInt(eventParams.get("accountType"))
                        ,eventParams.get("accountName"));
            }
        }

        return null;
    }

}

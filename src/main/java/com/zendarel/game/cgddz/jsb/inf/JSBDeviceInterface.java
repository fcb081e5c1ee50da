/*
 * Collects device and app facts for script callers: IMEI, IMSI, version name, local IP, brand,
 * model, screen size, total memory and OS release, keyed by short snake_case names.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.cgddz.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class JSBDeviceInterface {

    private Activity activity;

    public JSBDeviceInterface(Activity activity) {
        this.activity = activity;
    }

    @JSBInterface
    public Object getDeviceParams(String params) {

        Map<String, Object> deviceMap = new HashMap<String, Object>();
        deviceMap.put("imei", AppUtils.getIMEI(activity));
        deviceMap.put("app_version", AppUtils.getCurAppPackageInfo(activity).getVersionName());
        deviceMap.put("client_ip", AppUtils.getLocalIpAddress());
        deviceMap.put("brand", Build.BRAND); //mobile's brand
        deviceMap.put("model", Build.MODEL); //mobile's model
        deviceMap.put("screen", AppUtils.getScreenWidthAndHeight(activity));
        deviceMap.put("memory", AppUtils.getTotalMemory(activity));
        deviceMap.put("imsi", AppUtils.getIMSI(activity));
        deviceMap.put("os_version", Build.VERSION.RELEASE);
        // Round-trips through JSON text so the caller gets a fastjson JSONObject instead of the
        // HashMap; JsBridge then turns it into a string with String.valueOf.
        return JSON.parseObject(JSON.toJSONString(deviceMap));
    }

}

/*
 * Turns a script purchase request into a billing flow. doBilling validates the JSON, sends a
 * pay_sign GET request to the pay server, and, when the server answers with data, passes its
 * billing index and order number to GameInterface.doBilling. The SDK's result code then drives
 * onBillingSuccess or onBillingFail, which send the original request string back to script
 * functions on the GL thread. The value returned to the script only says that the request was
 * sent; the purchase outcome arrives later through those callbacks.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.cgddz.jsb.Result;
import com.zendarel.game.cgddz.jsb.inf.model.shop.JSBShopPaySign;
import com.zendarel.game.cgddz.model.PaySignResponse;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.telrorix.android.model.Model;
import com.telrorix.android.net.NetRequest;
import com.telrorix.android.net.UrlGetAsynTask;
import com.telrorix.android.net.lobby.BasePhpModel;
import com.telrorix.android.net.lobby.HttpPhpPayRequest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 商店功能JSB接口。
 * 
 * <p>
 * 该类主要功能是提供支付功能支持。
 * </p>
 * 
 */
public class JSBShopInterface {

    /**
     * Serves as the network and SDK context; the script callbacks work only when this is a
     * Cocos2dxActivity.
     */
    private Activity activity = null;
    
    public JSBShopInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * doBilling方法，处理计费相关逻辑。
     * 
     * <p>
     * 这个方法是对支付功能实现的封装，表现形式上要求外部提供商品Id和支付成功与失败 的回调方法，内部封装服务接口调用的实现。
     * </p>
     * 
     * @param args 支付信息
     * 
     * @return 支付结果描述
     */
    @JSBInterface
    public Object doBilling(final String args) {

        Result result = new Result();

        /**
         * 检查如下参数：
         * goodsId 商品Id 
         * token 登录凭证 
         * uid 用户Id
         */
        
        if(TextUtils.isEmpty(args)) {
            result.setCode(-1);
            result.setMessage("参数无效");
            result.setSuccess(false);
            // Code -1 is returned for a null or empty argument string.
            return JSONObject.toJSONString(result);
        }
        
        // JSON字符串转换为ShopPaySign类以便检查数据
        JSBShopPaySign shopPaySign = JSON.parseObject(args, JSBShopPaySign.class);
        
        // Code -2 is returned when parsing gives null or when goodsId, token or uid is empty;
        // shopCount, clientId and amount are not checked and go into the request as they are.
        if(shopPaySign == null || TextUtils.isEmpty(shopPaySign.getGoodsId()) || TextUtils.isEmpty(shopPaySign.getToken()) || TextUtils.isEmpty(shopPaySign.getUid())) {
            result.setCode(-2);
            result.setMessage("参数无效，{goodsId|token|uid}为空");
            result.setSuccess(false);
            return JSONObject.toJSONString(result);
        }
        
        // Code 1 reports success and code 2 reports failure, each passing on the original args
        // string; any other code is ignored, so the script gets no callback.
        GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {  
            
             @Override  
             public void onResult(int resultCode, String billingIndex, Object obj) {  
                 
                 switch (resultCode) {  
                     case 1:  
                         Log.d("JSBShopInterface", "计费调用成功");  
                         onBillingSuccess(args);
                         break;  
                     case 2:  
                         Log.d("JSBShopInterface", "计费调用失败");  
                         onBillingFail(args);
                         break;  
                     default:  
                         break;  
                 }
             }
        };
        
        HttpPhpPayRequest request = new HttpPhpPayRequest(activity
            , new NetRequest.CallBackAsync<PaySignResponse>() {
            
            @Override
            public void callBackAsync(Model<PaySignResponse> response) {
                // A null, failed or data-less response ends here without any notice: billing is
                // not started and neither script callback fires.
                if(response != null && response.getSuccess()) {
                    if(response.getData() != null) {
                        // The response is cast to BasePhpModel to reach getContent, which supplies
                        // the billing index and the order number handed to the SDK together with
                        // billingCallback.
                        BasePhpModel<PaySignResponse> basePhpModel = (BasePhpModel<PaySignResponse>) response;
                        GameInterface.doBilling(activity, true, true,
                                basePhpModel.getData().getContent().getBillingIndex(),
                                basePhpModel.getData().getContent().getOrderno(), billingCallback);
                    }
                }
            }
        });

        // Values from the script (shopcount, token, cid, shopid, amount, uid) are combined with
        // device data from AppUtils and with fixed values such as method pay_sign and signtype
        // 103.
        request.addParameter("shopcount", shopPaySign.getShopCount());
        request.addParameter("iccid", AppUtils.getICCID(activity));
        request.addParameter("method", "pay_sign");
        request.addParameter("signtype", "103");
        // reqtime is whole seconds, because integer division drops the milliseconds; for example,
        // 12345678 ms becomes 12345.
        request.addParameter("reqtime", (System.currentTimeMillis() / 1000) + "");
        request.addParameter("token", shopPaySign.getToken());
        // Colons are removed from the MAC address, so aa:bb:cc becomes aabbcc.
        request.addParameter("mac", AppUtils.getMac(activity).replaceAll(":", ""));
        request.addParameter("scid", "1");
        request.addParameter("cid", shopPaySign.getClientId());
        request.addParameter("shopid", shopPaySign.getGoodsId());
        request.addParameter("format", "json");
        request.addParameter("opid", "1");
        request.addParameter("gid", "100");
        request.addParameter("amount", shopPaySign.getAmount());
        request.addParameter("imei", AppUtils.getIMEI(activity));
        request.addParameter("brand", Build.BRAND);
        request.addParameter("vername", AppUtils.getCurAppPackageInfo(activity).getVersionName());
        request.addParameter("uid", shopPaySign.getUid());
        request.addParameter("osid", "2");
        request.addParameter("pkg", AppUtils.getCurAppPackageInfo(activity).getPackageName());
        request.addParameter("imsi", AppUtils.getIMSI(activity));
        request.addParameter("playid", "0");
        request.addParameter("ext", "");
        request.addParameter("plist", "");
        request.addParameter("pver", "");

        // Asynchronous GET. The response is handled in the callback above. The system property
        // pay.url points it at another pay server.
        UrlGetAsynTask.getInstance().doNetGet(System.getProperty("pay.url", "https://pay.example/pay.php"), request, PaySignResponse.class);
                    
        // Unlike the error paths, this path sets no code, and success here only means the request
        // was sent.
        result.setMessage("成功");
        result.setSuccess(true);
        return JSON.toJSONString(result);
    }

    /**
     * 计费成功时通知游戏脚本。
     * 
     * @param args 结果描述
     */
    public void onBillingSuccess(final String args) {

        // If the activity is not a Cocos2dxActivity, the notification is dropped without any
        // message.
        if (activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // The script receives the original request JSON, escaped for a single-quoted
                    // literal, rather than the SDK's result data.
                    Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.doBillSuccess('" + escapeJs(args) + "')");
                }
            });
        }
    }

    /**
     * 计费失败时通知游戏脚本。
     * 
     * @param args 结果描述
     */
    public void onBillingFail(final String args) {

        if (activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // Mirrors onBillingSuccess but calls doBillFailed.
                    Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.doBillFailed('" + escapeJs(args) + "')");
                }
            });
        }
    }

    /**
     * 转义字符串，使其可安全放入JS单引号字符串字面量。
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Uses the same escaping order as the login bridge: backslashes first, then quotes,
        // newlines and carriage returns.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}

/*
 * Takes a JSON share request from the script, parses it with fastjson into JSBShareContent, and
 * then either fills a reused ShareDialog or builds a OnekeyShare panel, showing the UI on the UI
 * thread. Both entry points validate input the same way and return a JSON Result: code -1 for an
 * empty string, -2 when parsing yields null, and 0 once the UI work has been queued. A code of 0
 * only means the UI was queued, not that anything was shared.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zendarel.game.cgddz.R;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.cgddz.jsb.Result;
import com.zendarel.game.cgddz.jsb.inf.model.share.JSBShareContent;
import com.zendarel.game.cgddz.ui.ShareDialog;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享功能JSB接口。
 * 
 * <p>
 * 该类主要功能是提供游戏分享功能。
 * </p>
 * 
 */
public class JSBShareSDKInterface {
    
    /**
     * Used as the dialog context, as the source of resources and as the thread for showing UI.
     */
    private Activity activity;
    
    /**
     * Created lazily on the UI thread by the first share and reused afterwards, so each later
     * share overwrites the fields of the same dialog.
     */
    private ShareDialog shareDialog;

    public JSBShareSDKInterface(Activity activity) {
        
        this.activity = activity;
    }

    /**
     * 分享操作。
     * 
     * @param shareContent 分享内容（JSONString）
     * 
     * @return 调用成功与否描述
     */
    @JSBInterface
    public Object share(String shareContent) {

        Result result = new Result();

        if (TextUtils.isEmpty(shareContent)) {

            result.setCode(-1);
            result.setMessage("分享参数为空");
            result.setSuccess(false);
            return JSON.toJSONString(result);
        }

        // Only a null parse result is caught below; fields missing from the JSON reach the dialog
        // or panel as null values.
        final JSBShareContent shareObject = JSON.parseObject(shareContent, JSBShareContent.class);

        if (shareObject == null) {

            result.setCode(-2);
            result.setMessage("分享参数转换失败");
            result.setSuccess(false);
            return JSON.toJSONString(result);
        }

        // The dialog is created and updated on the UI thread, which happens after this method has
        // already returned its result.
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                if(shareDialog == null){
                    
                    shareDialog = new ShareDialog(activity);
                }
                
                shareDialog.setContent(shareObject.getContent());
                shareDialog.setTitle(shareObject.getTitle());
                shareDialog.setUrl(shareObject.getUrl());
                shareDialog.setImageUrl(shareObject.getImage());
                shareDialog.setImagePath(shareObject.getImagePath());
                shareDialog.setExt(shareObject.getExt());
                
                // If the dialog is already visible, it is not shown again, but the new content
                // above has still been written into it.
                if(!shareDialog.isShowing()){
                    
                    shareDialog.show();
                }
            }
        });
        
        // Success is reported as soon as the runnable is queued.
        result.setCode(0);
        result.setMessage("调用分享成功");
        result.setSuccess(true);
        
        return JSON.toJSONString(result);
    }
    
    
    @JSBInterface
    public Object shareOks(String shareContent){

        Result result = new Result();

        if (TextUtils.isEmpty(shareContent)) {

            result.setCode(-1);
            result.setMessage("分享参数为空");
            result.setSuccess(false);
            return JSON.toJSONString(result);
        }

        final JSBShareContent shareObject = JSON.parseObject(shareContent, JSBShareContent.class);

        if (shareObject == null) {

            result.setCode(-2);
            result.setMessage("分享参数转换失败");
            result.setSuccess(false);
            return JSON.toJSONString(result);
        }
        
        // A new OnekeyShare is built for each call on the calling thread; only the show call is
        // moved to the UI thread.
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        //分享标题
        oks.setTitle(shareObject.getTitle());
        
        // 分享文本
        oks.setText(shareObject.getContent());
        //分享url
        oks.setUrl(shareObject.getUrl());
        //网络图片
        oks.setImageUrl(shareObject.getImage());

        //隐藏朋友圈
        oks.addHiddenPlatform("WechatMoments");
        //隐藏微信收藏
        oks.addHiddenPlatform("WechatFavorite");
        //隐藏短信
        oks.addHiddenPlatform("ShortMessage");
        
        // 以自定义入口提供短信分享
        Bitmap enableLogo = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ssdk_oks_classic_shortmessage);

        // Three platforms are hidden above, and SMS comes back as a custom entry with the bundled
        // short-message icon and this label.
        String label = "短信分享";
        
        oks.setCustomerLogo(enableLogo, label,
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // 短信分享操作
                        String body = shareObject.getTitle() + "\n" + shareObject.getContent() + "\n"
                            + shareObject.getUrl();
                        // For example, title A, content B and URL C give the body A, B and C on
                        // separate lines; a null field appears as the text null.
                        AppUtils.sendSmsForeground(activity, body);
                    }
                });
        
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // OnekeyShare.show needs the activity as its context and runs on the UI thread.
                oks.show(activity);
            }
        });
        
        // Returned before the panel appears, in the same way as share.
        result.setCode(0);
        result.setMessage("调用分享成功");
        result.setSuccess(true);
        return JSON.toJSONString(result);
    }
}

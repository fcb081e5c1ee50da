/*
 * Shows a home screen whose button opens a custom share dialog. onCreate binds the button and two
 * text fields, and a click runs showShare. showShare configures a OnekeyShare object, prints the
 * app's private files to standard output, copies HappyScene.png from the files directory to
 * external storage and passes that copied path to ShareDialog. The billingCallback field receives
 * the result of GameInterface.doBilling calls made from doBilling.
 */
package com.zendarel.game.cgddz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cmgame.billing.api.GameInterface;

import com.zendarel.game.cgddz.service.DownloadNotification;
import com.zendarel.game.cgddz.ui.ShareDialog;
import com.zendarel.game.ddz.base.activity.BaseActivity;
import com.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HomeActivity extends BaseActivity {

    Button btn = null;
    EditText goods_id;
    EditText goods_price;
    /**
     * Receives the billing outcome: codes 1 and 2 each log a message under the JSBShopInterface
     * tag, and any other code is ignored.
     */
    GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback(){

        @Override
        public void onResult(int code, String transcationId, Object arg) {
            switch (code) {
            case 1:
                Log.d("JSBShopInterface", "计费调用成功");
                break;
            case 2:
                Log.d("JSBShopInterface", "计费调用失败");
                break;
            default:
                break;

            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below return null.
        setContentView(R.layout.activity_home);
        btn = (Button)this.findViewById(R.id.activity_home_btn);
        goods_id = (EditText)this.findViewById(R.id.goods_id);
        goods_price = (EditText)this.findViewById(R.id.goods_price);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.showShare();
            }
        });
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("全网斗地主");
        oks.setText("一起来站！点击下方链接快来开启！0708");
        oks.setUrl("http://203.0.113.10:98/html5/gameDownLoad/?secretKey=SECRET_KEY_PLACEHOLDER&battleCode=0708");
        oks.setImageUrl("http://img.example/hall/android/icon/icon_1.png");

        // Lists each entry of the app's private files directory; listFiles returns null when the
        // directory is missing or unreadable, hence the check.
        File mFile = new File("/data/data/com.zendarel.game.cgddz/files");
        File [] files = mFile.listFiles();
        if (files != null) {
            for (File f : files){
                System.out.println(f.getAbsolutePath());
            }
        }

        // Copies the image in 1024-byte chunks; any read result that is not positive, including -1
        // at end of file, ends the loop.
        try{
            File file = new File("/data/data/com.zendarel.game.cgddz/files/HappyScene.png");
            // A missing source file throws FileNotFoundException, an IOException, which is caught
            // below; the dialog is then still shown with the external path.
            FileInputStream inputStream = new FileInputStream(file);
            File newFile = new File("/sdcard/HappyScene.png");
            byte [] array = new byte[1024];
            FileOutputStream outputStream = null;
            try{
                outputStream = new FileOutputStream(newFile);
                while(true){
                    int l = inputStream.read(array);
                    if (l > 0){
                        outputStream.write(array,0,l);
                    }else{
                        break;
                    }
                }
            }finally{
                // Runs whether or not the copy succeeded, so the input stream is closed;
                // outputStream stays null if its constructor threw.
                inputStream.close();
                if (outputStream != null){
                    outputStream.close();
                }
            }

        }catch(IOException e){
            e.printStackTrace();
        }

        //自定义分享样式
        ShareDialog shareDialog = new ShareDialog(this, "全网斗地主", "一起来站！点击下方链接快来开启！0708", "",null,"/sdcard/HappyScene.png");
        // The dialog gets the external copy's path, so it is built after the copy step.
        shareDialog.show();
    }

    // 计费
    private void doBilling() {
        // Billing code and consumer id are fixed; the outcome is delivered to
        // billingCallback.onResult.
        String code = "004";
        String consumerId = "0123456789012345";
        GameInterface.doBilling(this, true, true, code, consumerId, billingCallback);
    }

    private void openApp() {
        // Download id 1 with empty name and icon arguments.
        DownloadNotification downloadNotification =new  DownloadNotification(this, "http://gdown.baidu.com/data/wisegame/74ac7c397e120549/QQ_708.apk", 1, "", "");
        downloadNotification.startDownloadNotification();
    }
}

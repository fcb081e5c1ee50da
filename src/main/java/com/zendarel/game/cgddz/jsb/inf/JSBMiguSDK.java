/*
 * Starts the GameInterface login when the script calls miguLogin, handles the SDK's result codes
 * by retrying, reporting success or reporting failure, and reports back to the script by
 * evaluating JavaScript on the GL thread. A static flag shared by all instances records that a
 * login callback has already fired, which limits the self-retry on codes 0 and 11 to the first
 * callback. exitMiguSDK works on its own, showing a confirmation dialog that can end the app.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.zendarel.game.cgddz.AppActivity;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.ddz.base.application.BaseApplication;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JSBMiguSDK {

    /**
     * 咪咕SDK提供安全验证的密码。
     */
    private static final String loginNo = "YOUR_MIGU_LOGIN_NO";

    /**
     * Serves as the SDK context and as the target for posting work to the UI and GL threads.
     */
    private AppActivity appActivity;

    /**
     * Set to true at the end of every login callback whatever the result code, and static, so it
     * is shared by every instance.
     */
    private static boolean sdkInited = false;

    public JSBMiguSDK(AppActivity appActivity) { this.appActivity = appActivity; }

    @JSBInterface
    public Object miguLogin(String params) {
        // SDK initialization is posted to the UI thread, so the bridge call returns null at once,
        // long before any login result arrives.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run () {
                doMiguLogin();
            }
        });
        return null;
    }

    private void doMiguLogin () {
        logonMiguSDK();
    }

    /**
     * 咪咕SDK启动相关设置
     */
    private void logonMiguSDK() {
        // 初始化咪咕SDK，并提供登录结果回调
        GameInterface.initializeApp(appActivity, loginNo, new GameInterface.ILoginCallback() {
            public void onResult(int resultCode, String message, Object arg) {
                // Codes 1 and 2 both report success with the SDK message. Code 0 retries on the
                // first callback and reports a fixed error afterwards. Code 22 only logs. Code 11
                // retries on the first callback and is silent afterwards. For example, code 0
                // twice gives one retry and then onLoginError.
                switch (resultCode) {
                    case 1:
                        Log.w("MainActivity", "隐式登录成功:" + message);
                        onLoginSuccess(message);
                        break;
                    case 2:
                        Log.w("MainActivity", "显式登录成功:" + message);
                        onLoginSuccess(message);
                        break;
                    case 0:
                        Log.w("MainActivity", "未发起登录或无法获取登录结果:" + message);
                        if(!sdkInited) {
                            logonMiguSDK();
                        } else {
                            onLoginError("登录失败");
                        }
                        break;
                    case 22:
                        Log.w("MainActivity", "显式登录失败:" + message);
                        break;
                    case 11:
                        Log.w("MainActivity", "登录失败:" + message);
                        if(!sdkInited) {
                            logonMiguSDK();
                        }
                        break;
                    default:
                        break;
                }
                // Set after the switch, so a retry started inside it was decided while the flag
                // was still false; any later callback skips the retry.
                sdkInited = true;
            }
        });
    }

    @JSBInterface
    public Object exitMiguSDK(String params) {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The negative button only closes the dialog; the neutral button closes it and
                // then calls BaseApplication.exitApp.
                new AlertDialog.Builder(appActivity).setTitle("提示")
                        .setMessage("是否要退出游戏?")
                        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("立即退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseApplication.exitApp();
                            }
                        })
                        .show();
            }
        });
        return null;
    }

    /**
     * Hands the SDK message to the script's onMiguSDKLoginSuccess on the GL thread, escaped so it
     * stays inside the single-quoted literal.
     */
    public void onLoginSuccess(final String args) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.onMiguSDKLoginSuccess('" + escapeJs(args) + "')");
            }
        });
    }

    /**
     * Same pattern as onLoginSuccess, but it calls onMiguSDKLoginError; the login code passes it
     * only the fixed text 登录失败.
     */
    public void onLoginError(final String args) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.onMiguSDKLoginError('" + escapeJs(args) + "')");
            }
        });
    }

    /**
     * 转义字符串，使其可安全放入JS单引号字符串字面量。
     */
    private static String escapeJs(String value) {
        // A null value stays null, and string concatenation then puts the text null between the
        // quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}

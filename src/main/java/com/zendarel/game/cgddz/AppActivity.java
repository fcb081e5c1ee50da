/*
 * Hosts the Cocos2d-x game and ties it to the native side. Before the engine's onCreate it
 * registers the Java objects that JavaScript reaches through JsBridge and the WebView, then copies
 * the launching intent's token and extras into static fields of CGDDZApplication. The lifecycle
 * callbacks are forwarded to SDKWrapper, and onResume and onPause hold and release a screen wake
 * lock. Cellular readings from a telephony listener and WiFi readings from a five-second timer
 * become SignalInfo JSON that is evaluated as JS on the GL thread. A screenshot listener, started
 * in onResume and stopped in onStop, shows a share dialog for each new image path and closes it
 * after four seconds.
 */
package com.zendarel.game.cgddz;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.anysdk.framework.AActivityCallback;
import com.zendarel.game.cgddz.js.intf.JSWebShareInterface;
import com.zendarel.game.cgddz.jsb.JsBridge;
import com.zendarel.game.cgddz.jsb.inf.JSBAccountIntface;
import com.zendarel.game.cgddz.jsb.inf.JSBAppInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBAppUpgradeInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBDeviceInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBLoggerInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBMiguSDK;
import com.zendarel.game.cgddz.jsb.inf.JSBShareSDKInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBShopInterface;
import com.zendarel.game.cgddz.jsb.inf.JSBTDInterface;
import com.zendarel.game.cgddz.ui.ShareDialog;
import com.zendarel.game.cgddz.ui.screenshot.ScreenShotListenManager;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.zendarel.game.ddz.base.activity.ISelfActivity;
import com.zendarel.game.tdlib.TDAgentProxy;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebView;

public class AppActivity extends Cocos2dxActivity implements ISelfActivity {
    /**
     * Starts empty; onCreate overwrites it with the intent's "token" extra, which getStringExtra
     * returns as null when the extra is absent.
     */
    private String token="";
    private String clipBoardText = "";

    public String getToken() {
        return token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 往js_bridge注册App
        JsBridge.registerJSBInterface("jsbLog", new JSBLoggerInterface());
        JsBridge.registerJSBInterface("jsbAccount", new JSBAccountIntface());
        JsBridge.registerJSBInterface("jsbShop", new JSBShopInterface(this));
        JsBridge.registerJSBInterface("jsbShare", new JSBShareSDKInterface(this));
        JsBridge.registerJSBInterface("jsbTD", new JSBTDInterface(this));
        JsBridge.registerJSBInterface("jsbApp", new JSBAppInterface(this));
        JsBridge.registerJSBInterface("jsbMiguSDK", new JSBMiguSDK(this));
        JsBridge.registerJSBInterface("jsbAppUpgrade", new JSBAppUpgradeInterface(this));
        JsBridge.registerJSBInterface("jsbDevice", new JSBDeviceInterface(this));

        // 注册WebView分享接口
        Cocos2dxWebView.registerJsApi(new JSWebShareInterface(this));
        // The base class is created only after every bridge interface is registered, so the names
        // are in place before Cocos2dxActivity sets up.
        super.onCreate(savedInstanceState);

        SDKWrapper.getInstance().init(this);
        SDKWrapper.getInstance().setActivityCallBack(activityCallback);
        // The same value, possibly null, also goes into the static CGDDZApplication.accessToken.
        token = getIntent().getStringExtra("token");
        CGDDZApplication.accessToken = token;
        Bundle extras = getIntent().getExtras();
        // Each extra is turned into text with String.valueOf, so an int 3 becomes "3" and a null
        // value becomes "null". A new map replaces any earlier one, and when the intent has no
        // extras the earlier map is left as it was.
        if (extras != null) {
            CGDDZApplication.initParams = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                CGDDZApplication.initParams.put(key, String.valueOf(extras.get(key)));
            }
        }

        //防灭屏变量实例化
        mWakeLock =
                ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK, "AppActivity"
                );

        //截屏变量赋值、消息监听绑定
        mScreenShotListenerManager = ScreenShotListenManager.newInstance(this);
        // Kept in a field because onResume, onPause and onStop call the listener directly, besides
        // the manager calling onShot.
        gamenScreenShotLisener = new GamenScreenShotLisener();
        mScreenShotListenerManager.setListener(gamenScreenShotLisener);
    }

    /**
     * These three stay null until startSignalLevelScan runs. stopSignalLevelScan checks the
     * listener and the timer before using them.
     */
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = null;
    private Timer wifiListenerTimer = null;
    private WifiManager wifiManager = null;
    /**
     * Created once in onCreate and held only between onResume and onPause, so the screen does not
     * dim while the game is in front.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private GamenScreenShotLisener gamenScreenShotLisener = null;
    private ScreenShotListenManager mScreenShotListenerManager = null;


    /**
     * 开始监听信号
     */
    public void startSignalLevelScan() {
        // A call replaces the listener and timer of the call before; onDestroy stops both.
        stopSignalLevelScan();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        // With LISTEN_SIGNAL_STRENGTHS the system calls onSignalStrengthsChanged on each change of
        // the cellular signal.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        wifiListenerTimer = new Timer();//1秒后开始，每隔5秒获取wifi信号强度并回调
        wifiListenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. onSignalLevel moves the JS call onto the GL thread.
                int level = getWifiSignalLevel();
                onSignalLevel("wifi", level);
            }
        }, 1000, 5000);
    }

    /**
     * The fields keep the stopped listener and the cancelled timer. A cancelled java.util.Timer
     * cannot be scheduled again, which is why startSignalLevelScan always builds a new one.
     */
    private void stopSignalLevelScan() {
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (wifiListenerTimer != null) {
            wifiListenerTimer.cancel();
        }
    }


    //实现信号强度监听的接口实现类
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only GSM readings are forwarded; for other signal types the callback sends nothing
            // to JS. getLevel gives 0 to 4.
            if (signalStrength.isGsm()) {
                onSignalLevel("mobile", signalStrength.getLevel());
            }
        }
    }


    //获取wifi信号强度，未连接时返回0
    public int getWifiSignalLevel() {
        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int level = 0;
        // A null BSSID means no WiFi connection, so 0 is returned. Otherwise calculateSignalLevel
        // with 6 levels maps the RSSI linearly onto 0 to 5: -100 dBm or lower gives 0, -55 dBm or
        // higher gives 5, and -80 dBm gives 20*5/45, which is 2.
        if (info.getBSSID() != null) {
            level = WifiManager.calculateSignalLevel(info.getRssi(), 6);
        }
        return level;
    }

    /**
     * Called from the telephony callback and from the WiFi timer thread. The connection type is
     * checked and the JSON is built on the calling thread, and only the evalString runs on the GL
     * thread.
     */
    private void onSignalLevel(final String type, int level) {
        final int connectType = AppUtils.getConnectedType(this);
        final SignalInfo signalInfo = new SignalInfo();
        // The reading is filled in only when the event type matches the current connection type
        // (TYPE_MOBILE with "mobile", TYPE_WIFI with "wifi"). Otherwise JS still gets a SignalInfo
        // with connectType -1 and signalLevel 0.
        if ((type.equals("mobile") && connectType == ConnectivityManager.TYPE_MOBILE)
                || (type.equals("wifi") && connectType == ConnectivityManager.TYPE_WIFI)) {
            signalInfo.setConnectType(connectType);
            signalInfo.setSignalLevel(level);
            Log.i("On Signal Level", JSON.toJSONString(signalInfo));
        }
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is placed inside single quotes, so JS receives it as a string; a WiFi
                // reading of 3 carries connectType 1 (TYPE_WIFI) and signalLevel 3.
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.singalStatus('" + JSON.toJSONString(signalInfo) + "')");
            }
        });
    }

    /**
     * Carries one reading to JS. JSON.toJSONString reads the getters, so renaming them changes the
     * keys that JS sees.
     */
    private class SignalInfo {
        private int connectType = -1;
        private int signalLevel;


        public int getConnectType() {
            return connectType;
        }

        public void setConnectType(int connectType) {
            this.connectType = connectType;
        }

        public int getSignalLevel() {
            return signalLevel;
        }

        public void setSignalLevel(int signalLevel) {
            this.signalLevel = signalLevel;
        }
    }

    /**
     * Handed to SDKWrapper in onCreate; of these methods only onBackPressed has a body.
     */
    public AActivityCallback activityCallback = new AActivityCallback() {
        @Override
        public void onStop() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onNewIntent(Intent intent) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onBackPressed() {
            // This relies on "jsbMiguSDK" having been registered as a JSBMiguSDK in onCreate.
            JSBMiguSDK jsbMiguSDK = JsBridge.getJSBInterface("jsbMiguSDK");
            jsbMiguSDK.exitMiguSDK(null);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onRestart() {
        }
    };

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // The view that is returned to the engine is also handed to SDKWrapper.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // Pairs with onPageEnd in onPause, which uses the same page name string.
        TDAgentProxy.getInstance().onPageStart(this, "游戏容器启动");

        //防止息屏
        mWakeLock.setReferenceCounted(false);
        // Reference counting is off, so repeated resumes do not stack acquisitions and the single
        // release in onPause frees the lock.
        mWakeLock.acquire();

        //截图监控
        //开始监听
        mScreenShotListenerManager.startListen();
        // After listening restarts, this rebuilds the share dialog when one was kept from before
        // the pause, so it reappears on return.
        gamenScreenShotLisener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        TDAgentProxy.getInstance().onPageEnd(this, "游戏容器关闭");

        //防灭屏-释放
        mWakeLock.release();

        //关闭截屏分享框
        gamenScreenShotLisener.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
        // Stops the cellular listener and the WiFi timer if startSignalLevelScan was ever called.
        stopSignalLevelScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();

        //停止截屏监听
        mScreenShotListenerManager.stopListen();
        // Dismisses a showing dialog but keeps shareDialog and imagePath, which lets onResume
        // rebuild it later.
        gamenScreenShotLisener.onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper sees the back press before the base class. The configuration, state-restore,
        // state-save and start callbacks below also call the wrapper first, while the other
        // lifecycle methods call super first.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back key-downs go to the GL view and are consumed here instead of reaching the
        // Activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getGLSurfaceView().onKeyDown(keyCode, event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //截屏监听对象
    private class GamenScreenShotLisener implements ScreenShotListenManager.OnScreenShotListener {

        /**
         * The path last shown. Comparing against it lets onShot ignore repeated reports of the
         * same screenshot.
         */
        private String imagePath;
        private ShareDialog shareDialog = null;
        /**
         * Auto-close timer. It stays null until doStopSchedule first runs and is set back to null
         * when it fires.
         */
        Timer timer = null;

        @Override
        public void onShot(String imagePath) {
            // An empty or null path closes and drops any dialog instead of showing one.
            if (TextUtils.isEmpty(imagePath)) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
                return;
            }
            //去除重复的截屏
            if (this.imagePath == null || !this.imagePath.equals(imagePath)) {
                // One dialog is reused for successive screenshots; only its image path changes.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(AppActivity.this, R.layout.dialog_share_screen_shot);
                }
                shareDialog.setImagePath(imagePath);
                this.imagePath = imagePath;
                // When the dialog is already showing, the new image is set but the close timer is
                // not restarted.
                if (!shareDialog.isShowing() && imagePath != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareDialog.show();
                        }
                    });
                    //开启分享展示
                    doStopSchedule();
                }
            }
        }

        /**
         * Unlike the click handler and the timer, this keeps shareDialog and imagePath, which
         * onResume needs.
         */
        public void onStop() {
            //只在通知栏存在时，才释放
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                timer.cancel();
            }
        }

        /**
         * Builds a new dialog from the stored path, dismisses the old one and restarts the close
         * timer, so a resumed screenshot shows for another four seconds.
         */
        public void onResume() {
            if (shareDialog != null && !TextUtils.isEmpty(imagePath)) {
                //重新创建对话框       最为保险
                ShareDialog tempDialog = new ShareDialog(AppActivity.this, R.layout.dialog_share_screen_shot);
                tempDialog.setImagePath(imagePath);

                shareDialog.dismiss();
                shareDialog = tempDialog;
                shareDialog.show();
                //开启分享展示
                doStopSchedule();
            }
        }

        /**
         * Wires the share click to the current dialog, cancels any pending close and schedules a
         * new one. When it fires it clears dialog, path and timer, so the next screenshot starts
         * from nothing.
         */
        private void doStopSchedule() {
            onShareClick(shareDialog);
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer's own thread, so the closing goes to the UI thread, where
                    // onShot, onStop and onResume run.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            timer.cancel();
                            timer = null;
                            shareDialog = null;
                            imagePath = null;
                        }
                    });
                }

                //4秒后自动关闭分享框
            }, 2000 * 2);
        }

        //对对话框赋值
        private void onShareClick(ShareDialog shareDialog) {
            // The handler reads the field rather than this parameter, so it acts on whichever
            // dialog is current when clicked. Clearing imagePath lets the same screenshot path
            // show a dialog again.
            if (shareDialog != null) {
                shareDialog.setOnShareClick(new ShareDialog.OnShareClick() {
                    @Override
                    public void onShare(String sharePlatform) {
                        //重置图片路径
                        imagePath = null;
                        if (GamenScreenShotLisener.this.shareDialog != null
                                && GamenScreenShotLisener.this.shareDialog.isShowing()) {
                            GamenScreenShotLisener.this.shareDialog.dismiss();
                        }
                        GamenScreenShotLisener.this.shareDialog = null;
                    }
                });
            }
        }
    }

    /**
     * From API 12 to 18 this hides the navigation bar. From 19 on it hides the navigation and
     * status bars in sticky immersive mode, so a swipe shows them only briefly.
     */
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键android>11 android<19
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            // Reached for SDK 12 through 18 only: HONEYCOMB is 11 and KITKAT is 19, and both
            // comparisons are strict. SDK 11 and lower change nothing.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}

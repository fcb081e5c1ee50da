/*
 * Drives self-upgrade downloads for the script side. The constructor fixes a static APK path under
 * the download directory, named after appId, and deletes a leftover file there that cannot be
 * parsed or matches the running app's package and version. upgrade checks that cached file and the
 * network type before downloading, while forceUpgrade downloads directly; both set the
 * downloadNotification field that the show, pause and dismiss calls act on. Download events are
 * relayed to script by evaluating fw.jsbutils functions on the GL thread.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.text.TextUtils;

import com.zendarel.game.cgddz.AppActivity;
import com.zendarel.game.cgddz.AppPackageInfo;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.cgddz.service.DownloadNotification;
import com.zendarel.game.cgddz.utils.AppUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JSBAppUpgradeInterface {

    /**
     * Static, so every instance shares the path computed by the most recent constructor, e.g.
     * "<download dir>/999999.apk".
     */
    private static String appPath = null;

    private AppActivity appActivity;

    private DownloadNotification downloadNotification;

    /**
     * Used both as the APK file name and as the download id passed to DownloadNotification.
     */
    private final static int appId = 999999;

    public JSBAppUpgradeInterface(AppActivity appActivity) {
        this.appActivity = appActivity;
        appPath = AppUtils.getDownloadDir(appActivity) + "/" + appId + ".apk";

        File appFile = new File(appPath);

        if (appFile.exists()) {
            AppPackageInfo apkInfo = AppUtils.apkInfo(appPath, appActivity);

            AppPackageInfo curAppInfo = AppUtils.getCurAppPackageInfo(appActivity);

            // Deletes the cached APK when it is unparsable (apkInfo null) or has the same package,
            // version code and version name as the running app; any other APK is kept for install.
            if (apkInfo == null
                    || (curAppInfo.getPackageName().equals(apkInfo.getPackageName())
                    && curAppInfo.getVersionCode().equals(apkInfo.getVersionCode())
                    && curAppInfo.getVersionName().equals(apkInfo.getVersionName()))) {

                appFile.delete();
            }
        }
    }

    @JSBInterface
    public Object upgrade(final String url) {
        // A null or empty url does nothing; null is returned either way.
        if (!TextUtils.isEmpty(url)) {
            doDownload(url);
        }
        return null;
    }

    @JSBInterface
    public Object forceUpgrade(String url) {

        // Skips the cached-file and network checks of upgrade.
        forceDownload(url);
        return null;
    }

    @JSBInterface
    public Object showNotification(String str) {

        // Until a download has started, downloadNotification is null and this call does nothing.
        if (downloadNotification != null) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadNotification.showDownloadNotification();
                }
            });

        }
        return null;
    }

    @JSBInterface
    public Object pauseDownload(String params) {

        if (downloadNotification != null) {
            // Unlike show and dismiss, pause runs on the caller's thread instead of being posted
            // to the UI thread.
            downloadNotification.pauseDownload();
        }
        return null;
    }

    @JSBInterface
    public Object dismissNotification(String str) {

        if (downloadNotification != null) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadNotification.dismissDownloadNotification();
                }
            });
        }
        return null;
    }

    @JSBInterface
    public Object install(String str) {

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Installs the file at the shared appPath; the call returns null before the
                // install runs.
                AppUtils.installPackageApk(appActivity, new File(appPath));
            }
        });
        return null;
    }

    private void doDownload(final String url) {

        // A cached APK is installed straight away and script is told the download completed, with
        // no network use.
        if (new File(appPath).exists()) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppUtils.installPackageApk(appActivity, new File(appPath));
                }
            });
            downloadComplete();
        } else {
            // Mobile data only notifies script through connectMobile, Wi-Fi downloads at once, and
            // any other type reports errorNetwork.
            int networkType = AppUtils.getConnectedType(appActivity);
            if (networkType == android.net.ConnectivityManager.TYPE_MOBILE) {
                connectMobile();

            } else if (networkType == android.net.ConnectivityManager.TYPE_WIFI) {
                forceDownload(url);
            } else {
                errorNetwork();
            }
        }
    }

    private void forceDownload(final String url) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces any earlier notification object; it is created on the UI thread, so
                // calls arriving before this runnable runs still see the old or null value. Each
                // callback ignores appId and forwards to a helper below.
                downloadNotification = new DownloadNotification(appActivity, url, appId, new DownloadNotification.FileDownloadCallback() {
                    @Override
                    public void onStart(int appId) {
                        downloadStart();
                    }

                    @Override
                    public void onConnect(int appId) {
                        downloadConnected();
                    }

                    @Override
                    public void onPause(int appId) {
                        downloadPause();
                    }

                    @Override
                    public void onComplete(int appId) {
                        downloadComplete();
                    }

                    @Override
                    public void onPercentage(int appId, float percent) {
                        downloadPercent(percent);
                    }

                    @Override
                    public void onFail(int appId) {
                        downloadError();
                    }
                });

                downloadNotification.startDownload();
            }
        });

    }

    private void connectMobile() {
        // evalString is posted to the GL thread, where the cocos2d-x script engine runs; each
        // helper below does the same with its own function.
        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.connectMobile()");
            }
        });
    }

    private void errorNetwork() {
        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.errorNetwork()");
            }
        });
    }

    private void downloadStart() {
        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadStart()");
            }
        });
    }

    private void downloadConnected() {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadConnected()");

            }
        });
    }

    private void downloadError() {

        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadError()");

            }
        });
    }

    private void downloadComplete() {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadComplete()");

            }
        });
    }

    private void downloadPercent(final float percent) {
        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // percent is appended with Java float formatting, e.g. 42.5f yields
                // fw.jsbutils.downloadPercent(42.5).
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadPercent(" + percent + ")");

            }
        });
    }

    private void downloadPause() {
        appActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fw.jsbutils.downloadPause()");

            }
        });

    }
}

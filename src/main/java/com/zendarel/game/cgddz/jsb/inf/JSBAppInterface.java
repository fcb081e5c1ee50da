/*
 * Groups app-level bridge methods annotated for JsBridge: one-shot init parameters, version name,
 * exit, launching or downloading a recommended game, and Wi-Fi signal queries. Each takes a single
 * String and returns an Object, which the bridge turns into text with String.valueOf. UI work is
 * posted to the activity's UI thread, so those calls return before the work runs.
 */
package com.zendarel.game.cgddz.jsb.inf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zendarel.game.cgddz.AppActivity;
import com.zendarel.game.cgddz.AppPackageInfo;
import com.zendarel.game.cgddz.CGDDZApplication;
import com.zendarel.game.cgddz.jsb.JSBInterface;
import com.zendarel.game.cgddz.jsb.Result;
import com.zendarel.game.cgddz.jsb.inf.model.app.AppRecommandGame;
import com.zendarel.game.cgddz.service.DownloadNotification;
import com.zendarel.game.cgddz.utils.AppUtils;

public class JSBAppInterface {

    private Activity activity;

    public JSBAppInterface(Activity activity) {
        this.activity = activity;
    }


    @JSBInterface
    public Object getAppInitParams(String params) {
        String jsonString = null;
        // Hands out the init params once: after serialization the static field is cleared, so
        // later calls return null until it is set again.
        if (CGDDZApplication.initParams == null) {
            jsonString = null;
        } else {
            jsonString = JSON.toJSONString(CGDDZApplication.initParams);
            CGDDZApplication.initParams = null;
        }
        return jsonString;
    }

    @JSBInterface
    public Object getVersion(String params) {
        AppPackageInfo appPackageInfo = AppUtils.getCurAppPackageInfo(activity);
        return appPackageInfo.getVersionName();
    }

    @JSBInterface
    public Object exitApp(String params) {

        // An AppActivity exits through its activityCallback back-press handling; any other
        // activity is finished. Both run on the UI thread.
        if (activity instanceof AppActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity) activity).activityCallback.onBackPressed();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();

                }
            });
        }
        return null;
    }

    @JSBInterface
    public Object openH5App(String params) {
        String jsonResult = null;
        if (params == null)
            return null;
        // params is parsed as JSON into AppRecommandGame; the branch taken depends on its
        // packageName and downloadUrl.
        AppRecommandGame gameInfo = JSON.parseObject(params, AppRecommandGame.class);

        Result result = new Result();
        // A packageName containing "http" is neither launched nor downloaded; the result still
        // reports success with code 0.
        if (gameInfo.getPackageName().indexOf("http") >= 0) {
            result.setSuccess(true);
            result.setMessage("无法执行" + gameInfo.getAppName() + "的下载");
            result.setCode(0);
            result.setData(gameInfo);
            jsonResult = JSON.toJSONString(result);
        } else {
            // Installed apps are launched on the UI thread; the reply is built at once, so success
            // means the launch was posted, not finished.
            if (AppUtils.isAppInstalled(activity, gameInfo.getPackageName())) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.startAppWithPackageName(activity, gameInfo.getPackageName(), gameInfo.getLauncherName());
                    }
                });
                result.setSuccess(true);
                result.setMessage("已执行" + gameInfo.getAppName() + "的启动任务");
                result.setCode(0);
                result.setData(gameInfo);
                jsonResult = JSON.toJSONString(result);
            } else {
                // With a download URL, a confirm dialog is shown and the download starts only on
                // confirm, while the result is returned before that choice; without one, success
                // is false and code is -1.
                if (!TextUtils.isEmpty(gameInfo.getDownloadUrl())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle("下载应用")
                                    .setMessage("将开启" + gameInfo.getAppName() + "的下载任务")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // appId must parse as an int, or Integer.parseInt
                                            // throws NumberFormatException inside the click
                                            // handler.
                                            DownloadNotification downloadNotification = new DownloadNotification(activity, gameInfo.getDownloadUrl(), Integer.parseInt(gameInfo.getAppId()), gameInfo.getName(), gameInfo.getIcon());
                                            downloadNotification.startDownloadNotification();
                                        }
                                    })
                                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                    });
                    result.setSuccess(true);
                    result.setMessage("已执行" + gameInfo.getAppName() + "的下载任务");
                    result.setCode(0);
                    result.setData(gameInfo);
                    jsonResult = JSON.toJSONString(result);
                } else {
                    result.setSuccess(false);
                    result.setMessage("未提供下载地址");
                    result.setCode(-1);
                    result.setData(gameInfo);
                    jsonResult = JSON.toJSONString(result);
                }
            }

        }
        return jsonResult;
    }

    @JSBInterface
    public Object startSignalScan(String params) {

        // Posts the scan start to the UI thread and returns null at once; the activity must be an
        // AppActivity or the cast fails when the runnable runs.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((AppActivity) activity).startSignalLevelScan();
            }
        });
        return null;
    }

    @JSBInterface
    public Object getNetworkState(String params) {

        // Runs on the caller's thread; any positive level maps to "1", e.g. level 3 gives "1" and
        // level 0 gives "0".
        int level = ((AppActivity) activity).getWifiSignalLevel();
        return level > 0 ? "1" : "0";
    }

}

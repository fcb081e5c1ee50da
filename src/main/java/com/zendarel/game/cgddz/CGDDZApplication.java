/*
 * Sets up process-wide services at start. It reads app ids and keys from the generated BuildConfig
 * by reflection into static fields, preloads the GET and POST task singletons, loads the native
 * library, installs the crash log handler and initialises MobSDK, the two WeChat ShareSDK
 * platforms and TDAgentProxy. OpenInstall is initialised only in the main process. AppActivity
 * later fills the static accessToken and initParams from its launching intent.
 */
package com.zendarel.game.cgddz;

import android.app.ActivityManager;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fm.openinstall.OpenInstall;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.zendarel.game.ddz.base.application.BaseApplication;
import com.zendarel.game.tdlib.TDAgentProxy;
import com.mob.MobSDK;
import com.telrorix.android.CrashHandler;
import com.telrorix.android.CrashLogHandler;
import com.telrorix.android.net.UrlGetAsynTask;
import com.telrorix.android.net.UrlPostAsynTask;

import java.util.HashMap;
import java.util.Map;

public class CGDDZApplication extends BaseApplication implements CrashHandler.CrashHandlerCallBack{
	/**
	 * The class name is built from this class's package, so these read fields of
	 * com.zendarel.game.cgddz.BuildConfig by name. They run when the class loads, before onCreate.
	 */
	public static String APP_ID_UNION = (String) AppUtils.getStaticFieldValue(
			CGDDZApplication.class.getPackage().getName() + ".BuildConfig", "UNION_APP_ID");
	public static String APP_KEY_UNION = (String) AppUtils.getStaticFieldValue(
			CGDDZApplication.class.getPackage().getName() + ".BuildConfig", "UNION_APP_KEY");
	public static String SOURCE_ID_UNION = (String) AppUtils.getStaticFieldValue(
			CGDDZApplication.class.getPackage().getName() + ".BuildConfig", "UNION_APP_SOURCEID");
	public static String WX_APP_ID = (String) AppUtils.getStaticFieldValue(
			CGDDZApplication.class.getPackage().getName() + ".BuildConfig", "APP_ID");
	public static String WX_APP_SECRET = (String) AppUtils.getStaticFieldValue(
			CGDDZApplication.class.getPackage().getName() + ".BuildConfig", "APP_SECRET");
	/**
	 * Both start null and are set by AppActivity.onCreate; initParams stays null when the intent
	 * had no extras.
	 */
	public static String accessToken = null;
	public static Map<String, String> initParams = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		UrlGetAsynTask.getInstance(); // 触发单例初始化
		UrlPostAsynTask.getInstance(); // 触发单例初始化

		//加载native库
		System.loadLibrary("megjb");

		CrashLogHandler crashHandler = CrashLogHandler.getInstance();

		crashHandler.init(
				getApplicationContext(),
				"/sdcard/");

		// 初始化MobSDK
		MobSDK.init(this.getApplicationContext(), null, null);
		initShareSDK();
		TDAgentProxy.getInstance().init(this);

		if (isMainProcess()) {
			// 初始化openinstall
			OpenInstall.init(this);
		}
	}

	@Override
	public void crashHandlerCallback() {

	}

	/**
	 * Finds this pid among the running processes and compares that process's name with the package
	 * name. A secondary process such as "package:remote" gives false, and so does a pid missing
	 * from the list.
	 */
	public boolean isMainProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return getApplicationInfo().packageName.equals(appProcess.processName);
			}
		}
		return false;
	}

	private void initShareSDK(){
		HashMap<String,Object> initParams = new HashMap<String, Object>();
		initParams.put("Id","4");
		initParams.put("AppId", WX_APP_ID);
		initParams.put("AppSecret", WX_APP_SECRET);
		//下面是小程序配置
		initParams.put("userName","YOUR_MINI_PROGRAM_USERNAME");
		initParams.put("path","/page/API/pages/share/share");
		initParams.put("BypassApproval","false");
		initParams.put("Enable","true");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, initParams);

		// The map given for Wechat is changed in place and passed again, differing only in Id 5.
		initParams.put("Id", "5");
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, initParams);
	}
}

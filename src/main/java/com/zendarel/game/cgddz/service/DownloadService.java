/*
 * A started service that runs APK downloads for app ids delivered as Intent extras. It runs each
 * request through MultipleFileDownload and relays its events to registered listeners.
 * onStartCommand reads the extras into a DownLoadModel and either pauses or starts the task for
 * download-dir/appId.apk. Each download callback packs the model and event data into a Bundle and
 * posts it to downloadHandler. The handler turns this into an HttpDownLoadModel and fans it out
 * through postListener. If the latest start intent asked for it, the handler also installs the APK
 * on completion.
 */
package com.zendarel.game.cgddz.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.zendarel.game.cgddz.service.HttpDownLoadModel.HttpDownLoadListener;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.zendarel.game.cgddz.utils.download.MultipleFileDownload;
import com.telrorix.android.LogUtils;

import java.io.File;
import java.io.Serializable;

public class DownloadService extends Service
{

	final static String TAG = DownloadService.class.getSimpleName();
	
	/**
	 * Intent extra keys read by onStartCommand; APP_ID defaults to -1 when absent, and no download
	 * is started or paused then.
	 */
	public static final String APP_ID = "app_id";
	
	public static final String PACKAGE_NAME = "packageName";
	
	public static final String APP_NAME = "appName";

	public static final String DOWNLOAD_URL = "downloadUrl";
	
	public static final String POS = "pos";

	public static final String PAUSE = "pause";

	public static final String INSTALL = "install";

	/**
	 * Overwritten by every start command, so the value from the most recent intent decides whether
	 * any download that completes afterwards is installed.
	 */
	private boolean install ;

	/**
	 * Bundle keys shared between the download callbacks and downloadHandler; LEN and CURR carry
	 * floats, while TOTAL carries the long from onConnected.
	 */
	static final String APPDATA = "appData";

	static final String TOTAL = "total";
	
	static final String CURR = "curr";
	
	static final String LEN = "len";
	
	static final String RANGE_SUPPORT = "isRangeSupport";
	
	/**
	 * Listeners keyed by an int command; postListener notifies every non-null entry.
	 */
	protected SparseArray<HttpDownLoadListener> mDownloadListeners = new SparseArray<HttpDownLoadListener>();

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service cannot be bound and is driven only through startService
		// intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service can receive a null intent, which is ignored here.
		if (intent != null) {
			boolean pause = intent.getBooleanExtra(PAUSE, false);
			install = intent.getBooleanExtra(INSTALL, false);
			int  appid = intent.getIntExtra(APP_ID, -1);
			String packageName = intent.getStringExtra(PACKAGE_NAME);
			String appName = intent.getStringExtra(APP_NAME);
			String url = intent.getStringExtra(DOWNLOAD_URL);
			DownLoadModel downLoadModel = new DownLoadModel();
			downLoadModel.appId = appid;
			downLoadModel.appName = appName;
			downLoadModel.packageName = packageName;
			downLoadModel.url = url;
			// The PAUSE extra chooses between pausing and starting; both branches need a real app
			// id.
			if (pause) {
				if (appid != -1) {
					pauseDownloadWithPosAfter(downLoadModel);
				} else if (appid != -1) {
					 pauseDownloadWithAppIdAfter(downLoadModel);
				}
			} else {
				if (appid != -1) {
					 startDownloadWithPosAfter(downLoadModel);
				} else if (appid != -1) {
					 startDownloadWithAppIdAfter(downLoadModel);
				}
			}
		}
		// The default return value keeps the service sticky, which is why the null-intent check
		// above is needed.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serializable so that the same instance captured by a task's callbacks can ride in every
	 * message Bundle under APPDATA; its private fields are read directly by the enclosing service.
	 */
	public static class DownLoadModel implements Serializable {
		private int appId;
		private String packageName;
		private String appName;
		private String url;
	}

	// 消息类型: -1 失败, 0 开始, 1 已连接, 2 暂停, 3 进度, 4 完成
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			// A new model is filled per message, so listeners never share one object across
			// events.
			HttpDownLoadModel model = new HttpDownLoadModel();
			Bundle data = msg.getData();
			int pos = data.getInt(POS);
			DownLoadModel ret = (DownLoadModel) data.getSerializable(APPDATA);
			
			// The internal codes differ from the HttpDownLoadListener constants: pause 2 maps to
			// onDownloadPause 4, progress 3 to onProgress 2, completion 4 to onComplete 3, and
			// failure -1 to onFailure 6.
			switch (msg.what) {
			case -1:
				LogUtils.e(TAG, "下载出错");
				model.appid = ret.appId;
				model.pos = pos;
				postListener(HttpDownLoadListener.onFailure, model);
				break;
			case 0:
				LogUtils.e(TAG, "开始下载");
				model.appid = ret.appId;
				model.pos = pos;
				postListener(HttpDownLoadListener.onDownloadStart, model);
				break;
			case 1:
				LogUtils.e(TAG, "正在连接");
				model.appid = ret.appId;
				model.pos = pos;
				model.total = data.getLong(TOTAL);
				model.isRangeSupport = data.getBoolean(RANGE_SUPPORT);
				postListener(HttpDownLoadListener.onConnected, model);
				break;
			case 2:
				LogUtils.e(TAG, "暂停");
				model.appid = ret.appId;
				model.pos = pos;
				postListener(HttpDownLoadListener.onDownloadPause, model);
				break;
			case 3:
				float curr = data.getFloat(CURR);
				float total = data.getFloat(LEN);
				// Both values are floats, so curr 300 of len 1200 gives 25.0, stored as progress
				// 25, finished 300 and total 1200.
				float progress = (curr / total) * 100;
				LogUtils.e(TAG, "下载中progress=" + progress + "%");
				model.appid = ret.appId;
				model.pos = pos;
				model.finished = (long) curr;
				model.total = (long) total;
				model.progress = (int) progress;
				postListener(HttpDownLoadListener.onProgress, model);
				break;
				case 4:
					LogUtils.e(TAG, "结束下载");
					model.appid = ret.appId;
					model.pos = pos;
					postListener(HttpDownLoadListener.onComplete, model);
					// Listeners hear onComplete before the install starts, and the APK path
					// matches the one the task was started with.
					if(install){
						/**
						*  APK下载完毕后立即安装
						 */
						File apk_file = new File(AppUtils.getDownloadDir(DownloadService.this)+"/"+ret.appId+".apk");
						AppUtils.installPackageApk(DownloadService.this, apk_file);
					}
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Pauses the task matching this URL and target path; the extra appId check repeats the one in
	 * onStartCommand.
	 */
	private void pauseDownloadWithPosAfter(DownLoadModel downLoadModel)
	{
		LogUtils.e(TAG, "--pauseDownloadWithPosAfter--");
		if (downLoadModel.appId != -1)
		{
			MultipleFileDownload.pauseDownloadTask(downLoadModel.url, AppUtils.getDownloadDir(DownloadService.this)+"/"+downLoadModel.appId+".apk");
		}
	}
	
	private void pauseDownloadWithAppIdAfter(DownLoadModel downLoadModel)
	{
		if (downLoadModel.appId != -1)
		{
			MultipleFileDownload.pauseDownloadTask(downLoadModel.url, AppUtils.getDownloadDir(DownloadService.this)+"/"+downLoadModel.appId+".apk");
		}
	}
	
	/**
	 * Each callback wraps its event in a message whose what is the internal code and whose Bundle
	 * holds the model, so listeners run on downloadHandler's thread rather than the download
	 * thread.
	 */
	private void startDownloadWithPosAfter(DownLoadModel downLoadModel)
	{
		LogUtils.e(TAG, "--startDownloadWithPosAfter--");
		if (downLoadModel.appId != -1)
		{
			MultipleFileDownload.startDownloadTask(downLoadModel.url, downLoadModel.appId+".apk",
					AppUtils.getDownloadDir(DownloadService.this)+"/"+downLoadModel.appId+".apk",
					new MultipleFileDownload.IFileDownloadCallback()
					{
						
						@Override
						public void onPercentage(int dID, float total, float curr)
						{
							Message msg = downloadHandler.obtainMessage(3);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putFloat(CURR, curr);
							data.putFloat(LEN, total);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onFailed(int dID, float percent, int errCode)
						{
							Message msg = downloadHandler.obtainMessage(-1);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onDownloadStart(int dID)
						{
							Message msg = downloadHandler.obtainMessage(0);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onConnected(int dID, long total, boolean isRangeSupport)
						{
							Message msg = downloadHandler.obtainMessage(1);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putLong(TOTAL, total);
							data.putBoolean(RANGE_SUPPORT, isRangeSupport);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onComplete(int dID, String url, String localFile)
						{
							Message msg = downloadHandler.obtainMessage(4);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onPaused(int dID)
						{
							Log.e(TAG, "---onPaused--" + dID);
							Message msg = downloadHandler.obtainMessage(2);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
					});
		}
	}
	
	/**
	 * Same event wiring as startDownloadWithPosAfter, except that pause events are not relayed.
	 */
	private void startDownloadWithAppIdAfter(DownLoadModel downLoadModel)
	{
		if (downLoadModel.appId != -1)
		{
			MultipleFileDownload.startDownloadTask(downLoadModel.url, downLoadModel.appId+".apk",
					AppUtils.getDownloadDir(DownloadService.this)+"/"+downLoadModel.appId+".apk",
					new MultipleFileDownload.IFileDownloadCallback()
					{
						
						@Override
						public void onPercentage(int dID, float total, float curr)
						{
							Message msg = downloadHandler.obtainMessage(3);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putFloat(CURR, curr);
							data.putFloat(LEN, total);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onFailed(int dID, float percent, int errCode)
						{
							Message msg = downloadHandler.obtainMessage(-1);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onDownloadStart(int dID)
						{
							Message msg = downloadHandler.obtainMessage(0);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onConnected(int dID, long total, boolean isRangeSupport)
						{
							Message msg = downloadHandler.obtainMessage(1);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putLong(TOTAL, total);
							data.putBoolean(RANGE_SUPPORT, isRangeSupport);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						@Override
						public void onComplete(int dID, String url, String localFile)
						{
							Message msg = downloadHandler.obtainMessage(4);
							Bundle data = new Bundle();
							data.putInt(APP_ID, downLoadModel.appId);
							data.putSerializable(APPDATA, downLoadModel);
							msg.setData(data);
							downloadHandler.sendMessage(msg);
						}
						
						// Left empty, so a pause of a task started here reaches no listener.
						@Override
						public void onPaused(int dID)
						{
						}
					});
		}
	}
	
	/**
	 * 通知监听的方法
	 */
	public void postListener(int state, HttpDownLoadModel data)
	{
		// Iterates by index and looks each key up again, skipping null entries; with no listeners
		// the event is dropped.
		for (int index = 0; index < mDownloadListeners.size(); index++)
		{
			int cmd = mDownloadListeners.keyAt(index);
			if (mDownloadListeners.get(cmd) != null)
			{
				mDownloadListeners.get(cmd).onHttpDownload(state, data);
			}

		}
	}

		/**
		 * 添加指定的listener
		 */
		public void addDownloadListener(int cmd, HttpDownLoadListener  cls)
		{
			// SparseArray.append falls back to an ordinary put for a key that is not larger than
			// the existing ones, so a second listener with the same cmd replaces the first.
			mDownloadListeners.append(cmd, cls);
		}

}

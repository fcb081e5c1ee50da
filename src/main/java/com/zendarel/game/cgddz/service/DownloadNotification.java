/*
 * Holds the state for downloading one APK, named after the app id, and for showing its progress
 * either as a status-bar notification or through a caller's FileDownloadCallback. downloadApk
 * starts a MultipleFileDownload task whose callbacks post bare message codes to mHandler. The
 * handler, running on the thread that built this object, reads the shared progress field and
 * updates the optional slider and text, the notification and the callback. When the download
 * finishes the APK is installed, and in notification mode the notification is then dismissed.
 * showDownloadNotification must run before progress arrives so that manager and builder exist.
 */
package com.zendarel.game.cgddz.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gc.materialdesign.views.Slider;
import com.zendarel.game.cgddz.R;
import com.zendarel.game.cgddz.utils.AppUtils;
import com.zendarel.game.cgddz.utils.download.MultipleFileDownload;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadNotification
{
    /**
     * Message codes sent from the download callbacks to mHandler; only their distinctness matters,
     * since each selects one case in handleMessage and the messages carry no other data.
     */
    private static final int DOWNLOAD = 4;
    private static final int DOWNLOAD_CONNECTED = 2;
    private static final int DOWNLOAD_FAIL = 3;
    
    private static final int DOWNLOAD_FINISH = 5;
    
    private static final int DOWNLOAD_PAUSE = 6;
    
    private static final int DOWNLOAD_START = 1;
    
    private Activity mContext;
    
    private boolean cancelUpdate = false;
    
    private NotificationCompat.Builder builder;
    
    private String mUrl;
    private int appId;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private NotificationManager manager;
    /**
     * Base id, offset by appId in both constructors, so each app gets its own notification slot:
     * appId 7 gives id 1007.
     */
    private int notificationId = 1000;
    
    private PendingIntent pendingIntent;
    
    /**
     * Last percentage posted to the handler; the download callback writes it and handleMessage
     * reads it, so the handler shows the value current when the message is handled.
     */
    private int progress;
    
    private Slider slider;
    
    private TextView tvProgress;
    /**
     * Set only by showDownloadNotification; it routes progress to the status bar and makes
     * completion install through notificationComplete, which also dismisses the notification.
     */
    boolean useNotification = false;
    
    /**
     * Callback mode: events go to downloadCallback, and no notification is shown unless
     * showDownloadNotification is called later.
     */
    public DownloadNotification(Activity context,String url,int appId, FileDownloadCallback downloadCallback)
    {
        this.mContext = context;
        this.mUrl = url;
        this.appId = appId;
        this.notificationId+=appId;
        this.downloadCallback=downloadCallback;
    }
    
    
    private String title;
    private String iconUrl;
    
    /**作为通知时启用**/
    public DownloadNotification(Activity context, String url, int appId, String title, String iconUrl)
    {
        // Notification mode: downloadCallback stays null, so handler events only update the
        // notification, the optional views and the install step; title becomes the notification's
        // content title.
        this.mContext = context;
        this.mUrl = url;
        this.appId = appId;
        this.title=title;
        this.iconUrl=iconUrl;
        this.notificationId+=appId;
        this.downloadCallback=null;
    }
    
    public void pauseDownload(){
        // The target path must be built exactly as in downloadApk and install, download dir plus
        // "/" plus appId plus ".apk", or the pause will not match the running task.
        MultipleFileDownload.pauseDownloadTask(mUrl, AppUtils.getDownloadDir(mContext)+"/"+appId+".apk");
    }
    
	private FileDownloadCallback downloadCallback;

	/**
	 * Every method receives the appId as downId and is called from mHandler, so on the thread that
	 * created the DownloadNotification.
	 */
	public interface FileDownloadCallback {
		public void onStart(int downId);
		public void onConnect(int downId);
		public void onFail(int downId);
		public void onPause(int downId);
		public void onComplete(int downId);
		public void onPercentage(int downId,float percent);
	}
    /**
     * Fetches and decodes an image over HTTP on the calling thread; any exception, including a bad
     * URL or an undecodable stream, is printed and yields null, and the connection is always
     * disconnected in finally.
     */
    public Bitmap GetImageInputStream(String imageurl)
    {
        URL url;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try
        {
            url = new URL(imageurl);
            connection = (HttpURLConnection)url.openConnection();
            // Only the connect phase is bounded here, at 6000 ms.
            connection.setConnectTimeout(6000); // 超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); // 设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return bitmap;
    }
    
    public void startDownloadNotification()
    {
        // The notification is created first so that manager and builder are set before any
        // progress message reaches showProcess.
        showDownloadNotification();
        downloadApk();
    }
    
    public void startDownload(){
        downloadApk();
    }
    
    public void install() {
        // Installs from the same download-dir/appId.apk path that downloadApk writes to.
        AppUtils.installPackageApk(mContext, new File(AppUtils.getDownloadDir(mContext)+"/"+appId+".apk"));
    }
    
    /** 显示下载通知 */
    public void showDownloadNotification()
    {
        // Set before the notification exists so that every later DOWNLOAD and DOWNLOAD_FINISH
        // message takes the notification path.
        useNotification=true;
        String content = "准备下载安装包";

        createNotification(mContext, this.title, content);
    }
    
    // 取消通知
    public void dismissDownloadNotification()
    {
        // Before Honeycomb the RemoteViews notification gets pendingIntent reattached; newer
        // versions rebuild with the progress bar full at 100.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            mNotification.contentIntent = pendingIntent;
            manager.notify(notificationId, mNotification);
        }
        else
        {
            builder.setSmallIcon(R.mipmap.ic_gd).setContentIntent(pendingIntent).setProgress(100, 100, false);
            manager.notify(notificationId, builder.build());
        }
        // The final state is posted first and the notification is then removed by the same id.
        manager.cancel(notificationId);
    }
    
    /**
     * 调用下载类下载apk
     */
    private void downloadApk()
    {
        // The file name and full path both derive from appId, and pauseDownload and install
        // rebuild the same path.
        MultipleFileDownload.startDownloadTask(mUrl, appId+".apk", AppUtils.getDownloadDir(mContext)+"/"+appId+".apk", new MultipleFileDownload.IFileDownloadCallback()
        {
            
            @Override
            public void onPercentage(int dID, float total, float curr)
            {
                // Truncating percentage: curr 512 of total 1024 gives 50, while 530 of 1024 gives
                // 51.
                int progress = (int)(curr / total * 100);
                // Throttles updates to multiples of 5 that changed: 50 is posted once, 51 to 54
                // are skipped, and 55 is posted next.
                if ((progress % 10 == 0 || progress % 10 == 5) && progress != DownloadNotification.this.progress)
                {
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    DownloadNotification.this.progress = progress;
                }
            }
            
            @Override
            public void onFailed(int dID, float percent, int errCode)
            {
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
            
            @Override
            public void onDownloadStart(int dID)
            {
            		mHandler.sendEmptyMessage(DOWNLOAD_START);
            }
            
            @Override
            public void onConnected(int dID, long total, boolean isRangeSupport)
            {
            		mHandler.sendEmptyMessage(DOWNLOAD_CONNECTED);
            }
            
            @Override
            public void onComplete(int dID, String url, String localFile)
            {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            }
            
			@Override
			public void onPaused(int dID) {
				mHandler.sendEmptyMessage(DOWNLOAD_PAUSE);
			}
        });
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so all
     * UI and callback work below runs there rather than on the download thread.
     */
    private Handler mHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWNLOAD_START:
                	if(downloadCallback!=null){
                		downloadCallback.onStart(appId);
                	}
                	break;
                    
                case DOWNLOAD_CONNECTED:
                	if(downloadCallback!=null){
                		downloadCallback.onConnect(appId);
                	}
                	break;
                	
                case DOWNLOAD:
                	// The slider and text view are updated only when both are set.
                	if(slider != null && tvProgress!=null){
                		slider.setValue(progress);
                		tvProgress.setText(progress+"%");
                		
                	}
                	
                    if (useNotification)
                    {
                        showProcess(progress);
                    }
                    if(downloadCallback!=null){
                    	downloadCallback.onPercentage(appId, progress);
                    }
                    break;
                case DOWNLOAD_PAUSE:
                	if(downloadCallback!=null){
                		downloadCallback.onPause(appId);
                	}
                	break;
                case DOWNLOAD_FAIL:
                	if(downloadCallback!=null){
                		downloadCallback.onFail(appId);
                	}
                	break;
                case DOWNLOAD_FINISH:
                	if(downloadCallback!=null){
                		downloadCallback.onComplete(appId);
                	}
                    // Rebuilt from the same download dir and appId.apk name used when the task was
                    // started.
                    File file = new File(AppUtils.getDownloadDir(mContext), appId+ ".apk");
                    String filePath = file.getPath();
                    
                    //下载完成直接安装，通知时由notificationComplete安装
		            if (useNotification) {
		            // notificationComplete installs and then dismisses; callback mode installs
		            // directly and leaves no notification behind.
		            notificationComplete(mContext, filePath);
		            } else {
		            AppUtils.installPackageApk(mContext, file);
		            }
                    break;
                default:
                    break;
            }
        }
    };
    
    /** 进度条改变 */
    private void showProcess(int process)
    {
        // The soft_process resource is formatted with the percentage and a "%" is appended;
        // pre-Honeycomb updates are skipped unless createNotification built mRemoteViews.
        String soft_process = mContext.getResources().getString(R.string.soft_process);
        
        soft_process = String.format(soft_process, process) + "%";
        
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            if (mRemoteViews != null)
            {
                mNotification.contentView.setTextViewText(R.id.tvProgressText, soft_process);
                mNotification.contentView.setProgressBar(R.id.progressbar, 100, process, false);
                manager.notify(notificationId, mNotification);
            }
        }
        else
        {
            builder.setSmallIcon(R.mipmap.ic_gd).setContentText(soft_process).setProgress(100, process, false);
            manager.notify(notificationId, builder.build());
        }
        
    }
    
    /** 通知完成 */
    public void notificationComplete(Activity ctx, String path)
    {
        /**
         *  APK下载完毕后立即安装
         */
        AppUtils.installPackageApk(mContext, new File(path));
        
        // Dismissal follows the install request, so the notification is cancelled after the
        // installer is launched.
        dismissDownloadNotification();
    }
    
    /** 创建下载进度通知 */
    private void createNotification(Context ctx, String title, String content)
    {
        // Must run before showProcess or dismissDownloadNotification, because both use manager,
        // and builder or mNotification.
        manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(ctx);
        
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            String soft_process = mContext.getResources().getString(R.string.soft_process);
            
            soft_process = String.format(soft_process, 0);
            // Pre-Honeycomb devices get a custom RemoteViews layout whose progress bar and text
            // are updated in place; newer ones use the builder's own progress bar.
            mNotification = new Notification(R.mipmap.ic_launcher, "", System.currentTimeMillis());
            mRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_contentview);
            mNotification.contentView = mRemoteViews;
            mNotification.contentView.setTextViewText(R.id.tvProgressText, soft_process);
            mNotification.contentView.setProgressBar(R.id.progressbar, 100, 0, false);
            // An empty Intent, so tapping the progress notification opens nothing.
            mNotification.contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(), 0);
            manager.notify(notificationId, mNotification);
        }
        else
        {
            // Starts at 0 of 100 with the "preparing" content text until the first progress
            // message replaces it.
            builder.setSmallIcon(R.mipmap.ic_gd).setContentTitle(title).setContentText(content)
                .setProgress(100, 0, false);
            manager.notify(notificationId, builder.build());
        }
    }
    
    /** 创建待定对象 使用 file:///mnt/sdcard/aaa.txt 一个写法 */
    private PendingIntent createPendingIntent(Context ctx, String path)
    {
        // Builds an ACTION_VIEW intent for the file with the APK MIME type and also stores it in
        // pendingIntent, which dismissDownloadNotification attaches to the notification.
        Uri uri = Uri.fromFile(new File(path));
        // 文件格式的Uri
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置文件格式的Uri及安装包类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 创建一个延迟性的intent
        pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        return pendingIntent;
        
    }
    
}

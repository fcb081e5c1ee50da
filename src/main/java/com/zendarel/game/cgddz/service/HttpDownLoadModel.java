/*
 * Carries one download event's data (app id, position, byte counts, percentage, range support) to
 * HttpDownLoadListener implementations. The nested interface defines the event type codes passed
 * with it.
 */
package com.zendarel.game.cgddz.service;

import java.io.Serializable;

/**
 * @ClassName: HttpDownLoadModel
 * @Description: 下载model类
 * 
 */
public class HttpDownLoadModel implements Serializable
{
    public interface HttpDownLoadListener
    {
        public static final int CMD_LIST = 100;
        
        public static final int CMD_DET = 101;
        
        public static final int CMD_ITEM = 102;
        /**
         * Event type codes passed as onHttpDownload's type; DownloadService maps its own message
         * codes onto these.
         */
        public static final int onDownloadStart = 0;
        public static final int onConnected = 1;
        public static final int onProgress = 2;
        public static final int onComplete = 3;
        public static final int onDownloadPause = 4;
        public static final int onDownloadCancel = 5;
        public static final int onFailure = 6;
        
        public void onHttpDownload(int type, HttpDownLoadModel data);
        
    }
    
    public HttpDownLoadModel()
    {
        super();
    }
    
    private static final long serialVersionUID = 1L;
    
    public Exception e;
    
    public long finished;
    
    public boolean isRangeSupport;
    
    /**
     * -1 marks pos and appid as unset until DownloadService fills them.
     */
    public int pos = -1;
    
    public int appid = -1;
    
    public int progress;
    
    public long total;
}

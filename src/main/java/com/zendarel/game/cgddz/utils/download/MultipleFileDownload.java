/*
 * Keeps a static map from url|localPath keys to running tasks, guarded by synchronizing on the
 * map. Each task runs on a new thread named after the file. pauseDownloadTask only sets the task's
 * volatile paused flag, which the task checks between reads. Each task reports through its
 * callback on its own download thread: start, then connected with the total length, then progress
 * per chunk. It ends with complete, failed or paused, removing itself from the map first.
 */
package com.zendarel.game.cgddz.utils.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP, each task on its own thread. A task writes to localPath + ".tmp" and
 * renames it to localPath when done. A paused task keeps its partial file: started again, it
 * resumes with a Range request, or starts over when the server does not answer with a range.
 */
public class MultipleFileDownload {

    private static final String TAG = "MultipleFileDownload";

    /** errCode of onFailed when the server answers neither 200 nor 206. */
    public static final int ERROR_HTTP = 1;

    /** errCode of onFailed when the connection or the file fails. */
    public static final int ERROR_IO = 2;

    public interface IFileDownloadCallback {
        void onDownloadStart(int dID);

        void onConnected(int dID, long total, boolean isRangeSupport);

        void onPercentage(int dID, float total, float curr);

        void onComplete(int dID, String url, String localFile);

        void onFailed(int dID, float percent, int errCode);

        void onPaused(int dID);
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Keyed by url + "|" + localPath, so one url downloaded to two paths runs as two tasks, while
     * a repeat of the same pair is refused until the first task releases.
     */
    private static final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    /**
     * Starts the download of url into localPath, unless that download is running already.
     */
    public static void startDownloadTask(String url, String fileName, String localPath, IFileDownloadCallback callback) {
        synchronized (tasks) {
            String key = url + "|" + localPath;
            if (tasks.containsKey(key)) {
                Log.w(TAG, fileName + " is downloading already");
                return;
            }
            DownloadTask task = new DownloadTask(key, url, localPath, callback);
            tasks.put(key, task);
            new Thread(task, TAG + "-" + fileName).start();
        }
    }

    public static void pauseDownloadTask(String url, String localPath) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(url + "|" + localPath);
            if (task != null) {
                task.paused = true;
            }
        }
    }

    private static class DownloadTask implements Runnable {

        /**
         * Ids come from a process-wide counter starting at 1, so a restarted key still gets a new
         * dID.
         */
        private final int id = nextId.getAndIncrement();
        private final String key;
        private final String url;
        private final String localPath;
        private final IFileDownloadCallback callback;
        private volatile boolean paused;

        DownloadTask(String key, String url, String localPath, IFileDownloadCallback callback) {
            this.key = key;
            this.url = url;
            this.localPath = localPath;
            this.callback = callback;
        }

        @Override
        public void run() {
            File tmpFile = new File(localPath + ".tmp");
            // Length of a partial file left by an earlier paused or failed run; it becomes the
            // Range start.
            long done = tmpFile.exists() ? tmpFile.length() : 0;
            long total = -1;
            HttpURLConnection connection = null;
            try {
                callback.onDownloadStart(id);
                tmpFile.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                boolean rangeSupport;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    rangeSupport = true;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the whole file is coming, so done resets to 0 and the temp file
                    // is overwritten rather than appended. rangeSupport then only reports whether
                    // the server advertises byte ranges.
                    rangeSupport = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
                    done = 0;
                } else {
                    Log.e(TAG, url + " answered " + code);
                    release();
                    callback.onFailed(id, 0, ERROR_HTTP);
                    return;
                }
                // getContentLengthLong covers this response only, so the bytes already kept are
                // added; e.g. 4000 kept and a 206 body of 6000 give total 10000.
                total = done + connection.getContentLengthLong();
                callback.onConnected(id, total, rangeSupport);

                InputStream in = connection.getInputStream();
                // Appends exactly when resuming, matching the server's 206 offset.
                FileOutputStream out = new FileOutputStream(tmpFile, done > 0);
                byte[] buffer = new byte[8192];
                int read;
                try {
                    while ((read = in.read(buffer)) != -1) {
                        // Pause is checked only after a read returns, so a stalled read delays it
                        // up to the 30 s read timeout. The chunk just read is dropped, and the
                        // partial file stays for a later resume.
                        if (paused) {
                            release();
                            callback.onPaused(id);
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        callback.onPercentage(id, total, done);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                File file = new File(localPath);
                // The old file is removed first because renameTo may fail when the target exists.
                file.delete();
                boolean renamed = tmpFile.renameTo(file);
                release();
                if (!renamed) {
                    callback.onFailed(id, 100, ERROR_IO);
                    return;
                }
                callback.onComplete(id, url, localPath);
            } catch (Exception e) {
                Log.e(TAG, "download of " + url + " failed", e);
                release();
                // Percent comes from the bytes counted so far, e.g. 2500 of 10000 gives 25; before
                // the length is known it is 0.
                callback.onFailed(id, total > 0 ? done * 100f / total : 0, ERROR_IO);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Ends this task before its last callback, so that the callback may start it again.
         */
        private void release() {
            synchronized (tasks) {
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a repeated release cannot remove a newer task under the same key.
                tasks.remove(key, this);
            }
        }
    }
}

/*
 * Installs itself as the process-wide default uncaught-exception handler when init is called. On
 * each uncaught exception it writes the thread name and stack trace to a timestamped file in the
 * directory given to init. It then notifies the init context if that context implements
 * CrashHandlerCallBack. Finally it forwards the exception to whichever default handler was
 * installed before init.
 */
package com.telrorix.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception's stack trace to a log file, then hands the crash on to the
 * handler that was there before.
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashLogHandler";

    private static CrashLogHandler instance;

    private Context context;

    private String logDir;

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashLogHandler() {
    }

    public static synchronized CrashLogHandler getInstance() {
        if (instance == null) {
            instance = new CrashLogHandler();
        }
        return instance;
    }

    public void init(Context context, String logDir) {
        this.context = context;
        this.logDir = logDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a repeated init from recording this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (current != this) {
            previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Millisecond precision, so two crashes within the same second still get separate file
        // names.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(logDir, "crash-" + time + ".log");
        try {
            PrintWriter writer = new PrintWriter(file, "UTF-8");
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
            writer.close();
            LogUtils.e(TAG, "崩溃日志已写入" + file.getPath());
        } catch (IOException e) {
            LogUtils.e(TAG, "崩溃日志写入失败", e);
        }
        if (context instanceof CrashHandler.CrashHandlerCallBack) {
            ((CrashHandler.CrashHandlerCallBack) context).crashHandlerCallback();
        }
        // Forwarding lets the earlier handler still act on the crash; with none recorded, nothing
        // more happens.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}

/*
 * startListen records the start time and registers one observer each on the internal and external
 * image stores, with callbacks on the main thread. stopListen unregisters them, after which
 * startListen may run again. On a change, the observer queries the newest image row of the store
 * that changed. It passes that row's path to the listener if the path holds a screenshot keyword
 * and the capture time falls after the start time and within MAX_AGE of now.
 */
package com.zendarel.game.cgddz.ui.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * While started, watches the media store's images and reports each new screenshot's path once:
 * the newest image, when its path says it is a screenshot and it was taken just now.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    /**
     * Matched against the lowercased path, so the ASCII entries must stay lowercase; lowercasing
     * leaves the non-ASCII entries unchanged.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture",
            "screencap", "截屏", "截图"
    };

    /** How old, in ms, an image may be and still count as taken just now. */
    private static final long MAX_AGE = 10 * 1000;

    private final Context context;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private OnScreenShotListener listener;

    private final List<ContentObserver> observers = new ArrayList<ContentObserver>();

    private long startTime;

    private ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A non-empty observer list means listening is already on; returning keeps a second call
        // from registering duplicate observers or moving startTime forward.
        if (!observers.isEmpty()) {
            return;
        }
        startTime = System.currentTimeMillis();
        observe(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        observe(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void stopListen() {
        for (ContentObserver observer : observers) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observers.clear();
    }

    private void observe(final Uri uri) {
        ContentObserver observer = new ContentObserver(uiHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onMediaChange(uri);
            }
        };
        // notifyForDescendants true makes changes to individual image rows under the store URI
        // fire as well.
        context.getContentResolver().registerContentObserver(uri, true, observer);
        observers.add(observer);
    }

    private void onMediaChange(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            if (isScreenShot(path, dateTaken)) {
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private boolean isScreenShot(String path, long dateTaken) {
        // dateTaken is in ms since the epoch, and an image taken before startListen or more than
        // 10 s ago is rejected. E.g. with startTime 1000 and now 15000, dateTaken 4000 is 11000 ms
        // old and fails, while 6000 passes.
        if (path == null || dateTaken < startTime || System.currentTimeMillis() - dateTaken > MAX_AGE) {
            return false;
        }
        String lowerPath = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}

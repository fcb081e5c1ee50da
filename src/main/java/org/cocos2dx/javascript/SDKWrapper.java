/*
 * A lazily created singleton that passes the host activity's lifecycle events on to one
 * AActivityCallback, once setActivityCallBack has stored it. Only some events are forwarded:
 * resume, pause, destroy, restart, stop, back press, activity results and new intents. The
 * remaining handlers, along with init and setGLSurfaceView, have empty bodies, so those events go
 * nowhere. Before a callback is stored, every forwarded event is dropped rather than queued.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.anysdk.framework.AActivityCallback;

/**
 * Hands the game container's lifecycle on to the SDK's activity callback.
 */
public class SDKWrapper {

    private static SDKWrapper instance;

    private AActivityCallback activityCallback;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Replaces any earlier callback. Passing null turns forwarding off again, because each
     * forwarder checks for null.
     */
    public void setActivityCallBack(AActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void onResume() {
        // This null check is repeated in every forwarder. Without it, an event arriving before
        // setActivityCallBack would throw NullPointerException.
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    /**
     * Empty, so configuration changes reach no callback.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}

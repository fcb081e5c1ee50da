package com.anysdk.framework;

import android.content.Intent;

/**
 * Stand-in for AnySDK's activity callback: the lifecycle calls that SDKWrapper hands on.
 */
public interface AActivityCallback {

    void onStop();

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();
}

package com.fm.openinstall;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OpenInstall SDK: init only logs the call.
 */
public class OpenInstall {

    public static void init(Context context) {
        Log.i("OpenInstall", "init " + context.getPackageName());
    }
}

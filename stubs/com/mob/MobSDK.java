package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mob SDK: init only logs the call.
 */
public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
        Log.i("MobSDK", "init " + context.getPackageName() + " appKey=" + appKey);
    }
}

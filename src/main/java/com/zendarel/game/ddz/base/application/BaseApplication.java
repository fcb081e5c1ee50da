/*
 * Holds a static handle on the running application and a list of the live activities that
 * implement ISelfActivity. Lifecycle callbacks registered in onCreate keep that list current: an
 * activity is added when it is created and removed when it is destroyed. exitApp reads the static
 * handle, so it needs onCreate to have run first. It then finishes each activity in a copy of the
 * list.
 */
package com.zendarel.game.ddz.base.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zendarel.game.ddz.base.activity.ISelfActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities that are ISelfActivity, so that exitApp can finish them all.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate and read by exitApp; it is null until the application has been created.
     */
    private static BaseApplication instance;

    /**
     * Only the callbacks below change it, so activities that are not ISelfActivity never enter it.
     */
    private final List<Activity> selfActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof ISelfActivity) {
                    selfActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // List.remove on an activity that was never added, such as a plain Activity,
                // leaves the list unchanged.
                selfActivities.remove(activity);
            }
        });
    }

    /**
     * Finishes every live ISelfActivity. The process is left to the system.
     */
    public static void exitApp() {
        // Walks a copy because finishing may lead to onActivityDestroyed, which removes entries.
        // Removing from the live list while iterating it could throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(instance.selfActivities)) {
            activity.finish();
        }
    }
}

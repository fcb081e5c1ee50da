package com.zendarel.game.ddz.base.activity;

/**
 * Marks the app's own activities, the ones BaseApplication.exitApp finishes.
 */
public interface ISelfActivity {
}

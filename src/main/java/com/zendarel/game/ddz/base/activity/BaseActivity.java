/*
 * Activity base that, by implementing ISelfActivity, lets BaseApplication.exitApp find and finish
 * it.
 */
package com.zendarel.game.ddz.base.activity;

import android.app.Activity;

public class BaseActivity extends Activity implements ISelfActivity {
}

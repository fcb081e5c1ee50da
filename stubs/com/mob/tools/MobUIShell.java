package com.mob.tools;

import android.app.Activity;

/**
 * Stand-in for the Mob SDK's UI shell: a plain Activity.
 */
public class MobUIShell extends Activity {
}

/*
 * Subclasses MobUIShell and also marks it as an ISelfActivity, adding no members.
 */
package com.mob.tools;

import com.zendarel.game.ddz.base.activity.ISelfActivity;

public class MobUIShellImpl extends MobUIShell implements ISelfActivity {

}

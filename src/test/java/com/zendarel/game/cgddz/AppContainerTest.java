/*
 * Robolectric tests of the game container. start clears JsBridge's static interface map and
 * launches AppActivity with token and uid extras. call then sends bridge lines of the form
 * name@method@argument and idles the main looper, so posted work runs before the assertions.
 * Results are read from the bridge's answer strings, from ShadowLog entries per tag, from the wake
 * lock, the dialogs and the activities' finishing state. The crash test replaces the default
 * uncaught-exception handler and restores it in finally.
 */
package com.zendarel.game.cgddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.tendcloud.tenddata.TDAccount;
import com.telrorix.android.CrashLogHandler;
import com.zendarel.game.cgddz.jsb.JsBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppContainerTest {

    /**
     * Every interface name the container must register with JsBridge.
     */
    private static final String[] NAMES = {"jsbLog", "jsbAccount", "jsbShop", "jsbShare", "jsbTD",
            "jsbApp", "jsbMiguSDK", "jsbAppUpgrade", "jsbDevice"};

    private ActivityController<AppActivity> start() throws Exception {
        // The map is static, so without this clear, entries from an earlier test would survive.
        // Clearing it proves the activity registers them again.
        Field map = JsBridge.class.getDeclaredField("jsbInterfaceHolderMap");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
        // uid is an int extra here, yet getAppInitParams must hand it back as the string "7".
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("token", "tk-42").putExtra("uid", 7);
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    private static String call(String line) throws Exception {
        String answer = JsBridge.callInterface(line);
        // Idling runs anything the interface posted to the main thread, such as showing a dialog,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * This test needs no start: Robolectric creates the application before each test, so these
     * checks cover the application's own onCreate.
     */
    @Test
    public void appStartSetsCrashHandlerShareSdkAndAnalytics() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CGDDZApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        assertTrue(ShareSDK.getPlatformNames().contains("Wechat"));
        assertTrue(ShareSDK.getPlatformNames().contains("WechatMoments"));
        assertTrue(logs("TCAgent").contains("init com.zendarel.game.cgddz"));
        assertTrue(logs("OpenInstall").contains("init com.zendarel.game.cgddz"));
    }

    @Test
    public void containerRegistersInterfacesAndHoldsWakeLockWhileResumed() throws Exception {
        ActivityController<AppActivity> controller = start();
        for (String name : NAMES) {
            assertNotNull(name, JsBridge.getJSBInterface(name));
        }
        // setup resumes the activity, so the lock is held; pause must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void logTokenAndLaunchParams() throws Exception {
        start();
        // Calls that have no result answer the string "null".
        assertEquals("null", call("jsbLog@log@hello script"));
        assertTrue(logs("JSBLoggerInterface").contains("hello script"));
        assertEquals("tk-42", call("jsbAccount@getAccessLogonToken@"));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("token", "tk-42");
        expected.put("uid", "7");
        assertEquals(expected, JSON.parseObject(call("jsbApp@getAppInitParams@")));
        // A second call answers "null", so the launch params are handed out only once.
        assertEquals("null", call("jsbApp@getAppInitParams@"));
    }

    private static AlertDialog exitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("是否要退出游戏?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void exitAsksFirstAndThinkAgainOnlyCloses() throws Exception {
        AppActivity activity = start().get();
        assertEquals("null", call("jsbApp@exitApp@"));
        AlertDialog dialog = exitDialog();
        // The negative button only closes the dialog; the activity must keep running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quitFinishesOnlyTheAppsOwnActivities() throws Exception {
        AppActivity activity = start().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A plain Activity does not implement ISelfActivity, so it must survive the quit while the
        // two app activities finish.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        call("jsbApp@exitApp@");
        // The neutral button is the one that quits.
        exitDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(plain.isFinishing());
    }

    @Test
    public void analyticsReachTalkingData() throws Exception {
        start();
        call("jsbTD@onPageStart@大厅");
        call("jsbTD@onEvent@e1");
        call("jsbTD@onEventLabel@{\"eventId\":\"e2\",\"label\":\"l2\"}");
        // Without a label, the event is logged as a plain onEvent with no label part.
        call("jsbTD@onEventLabel@{\"eventId\":\"e3\"}");
        call("jsbTD@onLogin@{\"accountId\":\"a1\",\"accountType\":\"2\",\"accountName\":\"n1\"}");
        call("jsbTD@onRegist@{\"accountId\":\"a2\",\"accountType\":\"4\",\"accountName\":\"n2\"}");
        List<String> logs = logs("TCAgent");
        // Takes the last six TCAgent messages, one per call above, so the init log written at
        // startup does not shift the indexes.
        List<String> sent = logs.subList(logs.size() - 6, logs.size());
        assertEquals("onPageStart 大厅", sent.get(0));
        assertEquals("onEvent e1", sent.get(1));
        assertEquals("onEvent e2 label=l2", sent.get(2));
        assertEquals("onEvent e3", sent.get(3));
        // accountType is used as an index into TDAccount.AccountType values: "2" gives
        // values()[2], and onRegist below with "4" gives values()[4].
        assertEquals("onLogin a1 " + TDAccount.AccountType.values()[2] + " n1", sent.get(4));
        assertEquals("onRegister a2 " + TDAccount.AccountType.values()[4] + " n2", sent.get(5));
    }

    @Test
    public void analyticsMissingKeysSendNothing() throws Exception {
        start();
        // Each following call lacks a key the bridge needs (eventId, accountName or accountType),
        // so the TCAgent log count must stay the same.
        int before = logs("TCAgent").size();
        call("jsbTD@onEventLabel@{\"label\":\"l\"}");
        call("jsbTD@onLogin@{\"accountId\":\"a\",\"accountType\":\"1\"}");
        call("jsbTD@onRegist@{\"accountId\":\"a\",\"accountName\":\"n\"}");
        assertEquals(before, logs("TCAgent").size());
    }

    @Test
    public void crashIsLoggedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // A fresh temp directory, so the single crash file can be counted exactly.
        File dir = Files.createTempDirectory("crash").toFile();
        try {
            // Installed before init, so CrashLogHandler keeps this as the earlier handler.
            // handedOn records what gets passed on to it.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn.add(e);
                }
            });
            CrashLogHandler.getInstance().init(RuntimeEnvironment.getApplication(), dir.getPath());
            assertSame(CrashLogHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            IllegalStateException crash = new IllegalStateException("boom at the table");
            // The handler is called directly, not through a thrown exception, so the written stack
            // trace runs through this test method.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("game"), crash);

            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("java.lang.IllegalStateException: boom at the table"));
            assertTrue(text.contains("at " + getClass().getName() + ".crashIsLoggedThenHandedOn"));
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            // Puts back the handler that was in place before this test, so later tests see it
            // unchanged.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}

/*
 * After each script line or user action, the loop settles the main looper for at least 300 ms and
 * then prints what changed. It prints a newly shown dialog's visible texts, log entries not yet
 * printed, activities started since the last line, and whether AppActivity is finishing. The shown
 * and logged variables carry state from line to line, so each item is printed only once.
 */
package com.zendarel.game.cgddz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zendarel.game.cgddz.jsb.JsBridge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import payserver.PaySignServer;

/**
 * The host's part: starts the pay-sign stand-in, launches AppActivity as the launcher does with
 * the launch extras given as -Dextra.NAME=VALUE, then feeds each line of the file -Dcalls to
 * JsBridge.callInterface as the engine would, printing each answer and any dialog that opens.
 * Lines starting with '>' are the user's: '>click TEXT' clicks a view with that text in the open
 * dialog, '>wait SECONDS' waits. Run: mvn test -Dtest=AppStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PaySignServer payServer = new PaySignServer();
        // Set before the launch so that code reading the pay.url property reaches the local
        // PaySignServer.
        System.setProperty("pay.url", payServer.getUrl());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each -Dextra.NAME=VALUE becomes a string extra NAME; for example, -Dextra.uid=7 puts the
        // string "7", not an int.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                launch.putExtra(name.substring("extra.".length()), System.getProperty(name));
            }
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();
        Dialog shown = null;
        int logged = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines are skipped with no settling and no output.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith(">click ")) {
                // Searches only the most recently created dialog, so a dialog must already have
                // been shown.
                click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), line.substring(7));
            } else if (line.startsWith(">wait ")) {
                // SECONDS may be fractional: '>wait 1.5' settles for 1500 ms.
                settle((long) (Double.parseDouble(line.substring(6)) * 1000));
            } else {
                System.out.println("< " + JsBridge.callInterface(line));
            }
            // Runs after calls and actions alike, so short delays and posted work finish before
            // anything is printed.
            settle(300);
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog is printed only when it differs from the last one printed and is showing,
            // so each dialog is reported once.
            if (latest != null && latest != shown && latest.isShowing()) {
                shown = latest;
                System.out.println("dialog " + latest.getClass().getSimpleName() + ": " + texts(latest.getWindow().getDecorView()));
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // logged indexes ShadowLog's whole log, so only entries added since the previous line
            // are printed.
            for (; logged < logs.size(); logged++) {
                System.out.println("log " + logs.get(logged).tag + ": " + logs.get(logged).msg);
            }
            // getNextStartedActivity removes each intent it returns, so this loop drains them and
            // none is printed twice.
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started + " " + started.getExtras());
            }
            System.out.println("activity finishing: " + activity.isFinishing());
        }
        payServer.stop();
    }

    private static void settle(long millis) throws InterruptedException {
        // Idles at least once even for 0 ms. It idles once more after the deadline so work posted
        // during the last sleep also runs.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Only shown, non-empty TextViews count, and texts come out in depth-first view order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A TextView inside a list is clicked as an item, so the list's item-click listener
            // gets the row's position and id.
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            // Stops at the first depth-first match; false means no view in this subtree has
            // exactly that text.
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

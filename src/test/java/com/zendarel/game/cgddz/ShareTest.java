package com.zendarel.game.cgddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.game.cgddz.jsb.JsBridge;
import com.zendarel.game.cgddz.ui.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.webview.MiguJavascriptWebChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A prompt needs the MiguApp: prefix and obj android; the four args go title, text, imageUrl,
     * url, so c becomes imageUrl and u becomes url.
     */
    private static final String PROMPT = "MiguApp:{\"obj\":\"android\",\"func\":\"shareInterface\",\"args\":[\"t\",\"s\",\"c\",\"u\"]}";

    @Test
    public void shareOpensDialogThatAButtonSharesAndCloses() throws Exception {
        start();
        // Keys are unquoted and strings single-quoted, and the bridge accepts this form.
        JsBridge.callInterface("jsbShare@share@{title:'T1',content:'C1',url:'U1',image:'I1',imagePath:'',ext:'E'}");
        idle();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("T1", text(dialog, R.id.share_title));
        assertEquals("C1", text(dialog, R.id.share_content));
        // A second share while the dialog is open returns code 0 and refills the same dialog
        // instead of opening another.
        assertTrue(JsBridge.callInterface("jsbShare@share@{title:'T2',content:'C2',url:'U2',image:'I2',imagePath:'/sdcard/p2.png'}").contains("\"code\":0"));
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("T2", text(dialog, R.id.share_title));
        assertEquals("C2", text(dialog, R.id.share_content));
        // The press shares the second content, and the imagePath is passed through unchanged.
        assertEquals("share to Wechat: title=T2, text=C2, url=U2, imageUrl=I2, imagePath=/sdcard/p2.png", pressWechat(dialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareRejectsEmptyAndNullArguments() throws Exception {
        start();
        for (String method : new String[] {"share", "shareOks"}) {
            // For both methods an empty argument answers -1, the literal text null answers -2, and
            // neither opens a dialog.
            assertTrue(JsBridge.callInterface("jsbShare@" + method + "@").contains("\"code\":-1"));
            assertTrue(JsBridge.callInterface("jsbShare@" + method + "@null").contains("\"code\":-2"));
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareOksPanelOffersSmsWithTitleContentAndUrl() throws Exception {
        AppActivity activity = start().get();
        JsBridge.callInterface("jsbShare@shareOks@{title:'T',content:'C',url:'U',image:'I'}");
        idle();
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The panel lists two items, so position 1 is the SMS entry.
        assertEquals(Arrays.asList("Wechat", "短信分享"), Arrays.asList(shadowOf(panel).getItems()));
        ListView list = panel.getListView();
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body joins title, content and url with newlines.
        assertEquals("T\nC\nU", sms.getStringExtra("sms_body"));
    }

    @Test
    public void webPageShareInterfaceOpensShareDialog() throws Exception {
        WebView web = new Cocos2dxWebView(start().get());
        // Building the web view loads a script that defines window.android with shareInterface; it
        // is the last URL loaded.
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.contains("window.android = "));
        assertTrue(script, script.contains("shareInterface:function(arg0,arg1,arg2,arg3)"));
        JsPromptResult result = prompt(web, PROMPT);
        // A handled prompt is confirmed with an empty string, not cancelled.
        assertFalse(cancelled(result));
        assertEquals("", result.getStringResult());
        idle();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertEquals("t", text(dialog, R.id.share_title));
        assertEquals("s", text(dialog, R.id.share_content));
        assertTrue(pressWechat(dialog).contains("title=t, text=s, url=u, imageUrl=c,"));
    }

    @Test
    public void wrongPromptsAndArgumentCountsCallNothing() throws Exception {
        WebView web = new Cocos2dxWebView(start().get());
        // A wrong prefix or a wrong obj name cancels the prompt.
        assertTrue(cancelled(prompt(web, PROMPT.replace("MiguApp:", "Migu:"))));
        assertTrue(cancelled(prompt(web, PROMPT.replace("android", "ios"))));
        MiguJavascriptWebChromeClient chrome = (MiguJavascriptWebChromeClient) shadowOf(web).getWebChromeClient();
        // Three arguments where shareInterface takes four return null, and no dialog opens.
        assertNull(chrome.getJavascriptInterfaces().get(0).callMethod("shareInterface", Arrays.<Object>asList("t", "s", "c")));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenshotOpensShareDialogClosedByShareOrPause() throws Exception {
        ActivityController<AppActivity> controller = start();
        // A path in the Screenshots directory opens the share dialog, and pressing WeChat shares
        // that path as imagePath.
        screenshot("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(pressWechat(dialog).endsWith("imagePath=/sdcard/Pictures/Screenshots/Screenshot_1.png"));
        assertFalse(dialog.isShowing());
        screenshot("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pausing the activity closes the open dialog.
        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenshotIsReportedOnceAndClosedAfterFourSeconds() throws Exception {
        ActivityController<AppActivity> controller = start();
        // A camera picture outside the Screenshots directory opens nothing.
        screenshot("/sdcard/DCIM/Camera/IMG_1.png");
        assertNull(ShadowDialog.getLatestDialog());
        screenshot("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reporting the same screenshot again keeps the same dialog.
        screenshot("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Waits 4.5 seconds of real time, idling every 50 ms so that a close posted to the main
        // thread gets to run.
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertFalse(dialog.isShowing());
        // Once the dialog has closed, the same path opens a new dialog.
        screenshot("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pausing closes the new dialog before the test ends.
        controller.pause();
    }

    @Test
    public void homeButtonOpensHappySceneShareDialog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_btn).performClick();
        idle();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The home button shares a fixed title and the HappyScene.png image path.
        assertEquals("全网斗地主", text(dialog, R.id.share_title));
        assertTrue(pressWechat(dialog).endsWith("imagePath=/sdcard/HappyScene.png"));
    }

    /** Stands in for the media store: one image row, taken now, at {@link #path}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by screenshot before each change notice, and returned by every query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are _data for the path and datetaken; the time is now, so the row reads as a
            // just-taken picture.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "datetaken"});
            cursor.addRow(new Object[] {path, System.currentTimeMillis()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ActivityController<AppActivity> start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    private static void screenshot(String path) {
        // Registering under the media authority, which MediaStore URIs use, routes the app's
        // queries to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.path = path;
        // The change notice on the external images URI is what triggers the app's check for a new
        // screenshot.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();
    }

    private static JsPromptResult prompt(WebView web, String message) {
        // The listener does nothing; confirm or cancel is read from the shadow.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The client must report the prompt as handled even when it rejects it.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "about:blank", message, "", result));
        return result;
    }

    private static boolean cancelled(JsPromptResult result) {
        return ((ShadowJsPromptResult) Shadow.extract(result)).wasCancelled();
    }

    /** Presses 微信好友 and returns what the ShareSDK stand-in logged. */
    private static String pressWechat(Dialog dialog) {
        dialog.findViewById(R.id.share_wechat).performClick();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        // Exactly one share must have been logged, so a test can press WeChat only once.
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    private static String text(Dialog dialog, int id) {
        // Reads the dialog view with the given id as a string.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the app's JS bridge, its upgrade and H5-app downloads, DownloadService and device queries
 * under Robolectric. The server is a local HTTP server that streams a fixed 64 KB body slowly
 * enough for a download to be paused mid-stream. setUp starts that server and builds the activity
 * before each test. Tests send bridge lines through call, which also runs pending main-looper
 * work. They then check the scripts logged under the Cocos2dx bridge tag, the activity intents
 * that were started, and the files in the download directory. Each request's path and Range header
 * is recorded in requests, so tests can tell a fresh download from a resumed one.
 */
package com.zendarel.game.cgddz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.game.cgddz.jsb.JsBridge;
import com.zendarel.game.cgddz.service.DownloadService;
import com.zendarel.game.cgddz.service.HttpDownLoadModel.HttpDownLoadListener;
import com.zendarel.game.cgddz.utils.AppUtils;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndDeviceTest {

    /**
     * The bytes every download must reproduce; each finished file is compared with this array byte
     * for byte.
     */
    private final byte[] body = new byte[64 * 1024];
    /**
     * Synchronized because server handler threads add entries while the test thread reads the
     * list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;
    private AppActivity activity;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same contents on every run.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port; url reads the chosen port back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool keeps a handler that is still writing to a paused connection from holding
        // up the resumed request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/range/", ex -> serve(ex, true));
        server.createContext("/plain/", ex -> serve(ex, false));
        // any other path answers 404
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The activity must exist before dir is read, because getDownloadDir takes the activity.
        activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        dir = AppUtils.getDownloadDir(activity);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Sends the body in 2 KB pieces 25 ms apart, from the Range start when ranged. */
    private void serve(HttpExchange ex, boolean ranged) {
        // The header is null on a first request; it is logged as the text "null", which the
        // request assertions expect.
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestURI().getPath() + " " + range);
        int from = 0;
        try (OutputStream out = ex.getResponseBody()) {
            if (ranged) {
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            }
            if (ranged && range != null) {
                // Stripping every non-digit leaves the start offset, for example "bytes=8192-"
                // gives 8192; only an open-ended range parses this way.
                from = Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                // Sends the remaining length: from 8192 that is 65536 - 8192 = 57344 bytes.
                ex.sendResponseHeaders(206, body.length - from);
            } else {
                // The plain context ignores Range and always sends the whole body with 200, which
                // lets a test see how a client handles a server without resume support.
                ex.sendResponseHeaders(200, body.length);
            }
            // 32 pieces at 25 ms each take about 800 ms for the full body, which leaves time to
            // pause a download part way through.
            for (int i = from; i < body.length; i += 2048) {
                out.write(body, i, Math.min(2048, body.length - i));
                out.flush();
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // the client paused
        }
        // Runs even when the write failed, so the exchange is always released.
        ex.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the call lets work the bridge posted to the main thread finish before the
     * answer is checked.
     */
    private static String call(String line) throws Exception {
        String answer = JsBridge.callInterface(line);
        idle();
        return answer;
    }

    private static String js(String function) {
        return "fw.jsbutils." + function + "()";
    }

    /**
     * Returns the bridge's logged messages in order; tests compare them with exact script strings.
     */
    private static List<String> scripts() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Polls for up to 10 seconds and runs the main looper on each 20 ms round, because download
     * callbacks posted to the main thread run only when it is idled.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Each call consumes one started intent, so a later null result shows that no second activity
     * was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertInstalls(Intent started, File apk) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    /**
     * A negative type clears the active network, so the app sees no connection.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static int code(String answer) {
        return JSON.parseObject(answer).getIntValue("code");
    }

    /**
     * Builds a bridge line in the form module@method@json; appId 7 decides the saved file name,
     * 7.apk.
     */
    private static String h5(String packageName, String launcherName, String downloadUrl) {
        return "jsbApp@openH5App@{\"appName\":\"牌友\",\"packageName\":\"" + packageName + "\",\"launcherName\":\""
                + launcherName + "\",\"downloadUrl\":\"" + downloadUrl + "\",\"appId\":\"7\"}";
    }

    @Test
    public void getVersionAnswersManifestVersionName() throws Exception {
        assertEquals("1.0.0", call("jsbApp@getVersion@"));
    }

    @Test
    public void openH5AppDownloadsMissingAppWithNotificationAndInstallsIt() throws Exception {
        // The call answers code 0 even though it first only shows a confirm dialog.
        assertEquals(0, code(call(h5("com.example.pai", "", url("range/pai.apk")))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载应用", shadowOf(dialog).getTitle());
        // Clicking the negative button is what starts the download here.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        int progress = 0;
        Intent started;
        // Steps the looper one task at a time instead of using waitFor, so notifications are
        // sampled between tasks and a progress value that a later notification replaces is still
        // seen.
        while ((started = nextStarted()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps only while the looper has nothing queued, which gives the download thread
            // time to post more work.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                progress = Math.max(progress, n.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        assertTrue("progress notification seen", progress > 0);
        File apk = new File(dir, "7.apk");
        assertInstalls(started, apk);
        assertNull("installed once", nextStarted());
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void openH5AppRefusesHttpLaunchesInstalledAndNeedsDownloadUrl() throws Exception {
        // A packageName that is an http URL still answers code 0, but with a message that the
        // download cannot be done.
        JSONObject http = JSON.parseObject(call(h5("http://example.com/pai", "", url("range/pai.apk"))));
        assertEquals(0, http.getIntValue("code"));
        assertEquals("无法执行牌友的下载", http.getString("message"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.pai";
        // Once the package is installed, the call launches its launcherName component instead of
        // downloading.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(0, code(call(h5("com.example.pai", "com.example.pai.Main", url("range/pai.apk")))));
        assertEquals(new ComponentName("com.example.pai", "com.example.pai.Main"), nextStarted().getComponent());

        // An empty downloadUrl answers -1; the assertions below show that no dialog, no activity
        // and no HTTP request follow.
        JSONObject noUrl = JSON.parseObject(call(h5("com.example.other", "", "")));
        assertEquals(-1, noUrl.getIntValue("code"));
        assertEquals("未提供下载地址", noUrl.getString("message"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextStarted());
        assertTrue(requests.isEmpty());
    }

    private static String signal(int connectType, int level) {
        return "fw.jsbutils.singalStatus('{\"connectType\":" + connectType + ",\"signalLevel\":" + level + "}')";
    }

    @Test
    public void signalScanFillsLevelOnlyWhenReadingMatchesConnection() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        call("jsbApp@startSignalScan@");
        try {
            // Computes the expected level with the same platform function and 6 levels, so the
            // test does not hard-code the bucket for -50 dBm.
            int level = WifiManager.calculateSignalLevel(-50, 6);
            // connectType 1 is what the scan reports on wifi.
            waitFor(() -> scripts().contains(signal(1, level)));
            assertEquals("1", call("jsbApp@getNetworkState@"));

            // A GSM reading is dropped on wifi and filled in on mobile.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A default SignalStrength is set once on wifi and once after switching to mobile; the
            // two readings give the last two scripts, connectType -1 then 0, both at level 0.
            shadowOf(tm).setSignalStrength(new SignalStrength());
            network(ConnectivityManager.TYPE_MOBILE);
            shadowOf(tm).setSignalStrength(new SignalStrength());
            idle();
            List<String> s = scripts();
            assertEquals(Arrays.asList(signal(-1, 0), signal(0, 0)), s.subList(s.size() - 2, s.size()));

            // A WifiInfo without the BSSID set above makes getNetworkState answer "0".
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
            assertEquals("0", call("jsbApp@getNetworkState@"));
        } finally {
            // The scan's repeating timer is reached by reflection and cancelled, so it does not
            // keep running after the test.
            Field timer = AppActivity.class.getDeclaredField("wifiListenerTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(activity)).cancel();
        }
    }

    @Test
    public void forceUpgradeDownloadsWithCallbacksAndInstalls() throws Exception {
        // forceUpgrade saves under the fixed name 999999.apk.
        File apk = new File(dir, "999999.apk");
        call("jsbAppUpgrade@forceUpgrade@" + url("range/game.apk"));
        waitFor(() -> scripts().contains(js("downloadComplete")));
        List<String> s = scripts();
        // The first two scripts are start and connected; the last two are 100.0 percent and
        // complete.
        assertEquals(Arrays.asList(js("downloadStart"), js("downloadConnected")), s.subList(0, 2));
        assertEquals(Arrays.asList("fw.jsbutils.downloadPercent(100.0)", js("downloadComplete")),
                s.subList(s.size() - 2, s.size()));
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // Completion starts the install on its own; the install bridge call below starts the same
        // intent again.
        assertInstalls(nextStarted(), apk);

        call("jsbAppUpgrade@install@");
        assertInstalls(nextStarted(), apk);
    }

    @Test
    public void upgradeFollowsNetworkType() throws Exception {
        // On mobile the upgrade only emits connectMobile, and with no network it emits
        // errorNetwork; neither sends a request.
        network(ConnectivityManager.TYPE_MOBILE);
        call("jsbAppUpgrade@upgrade@" + url("range/game.apk"));
        network(-1);
        call("jsbAppUpgrade@upgrade@" + url("range/game.apk"));
        assertEquals(Arrays.asList(js("connectMobile"), js("errorNetwork")), scripts());
        assertTrue(requests.isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        call("jsbAppUpgrade@upgrade@" + url("range/game.apk"));
        waitFor(() -> scripts().contains(js("downloadComplete")));
        // Only the wifi upgrade reached the server, with one request and no Range header.
        assertEquals(Arrays.asList("/range/game.apk null"), requests);
    }

    @Test
    public void pausedUpgradeResumesWithRangeRequest() throws Exception {
        // The download is written to a .tmp file first, and the .apk exists only after completion.
        File tmp = new File(dir, "999999.apk.tmp");
        File apk = new File(dir, "999999.apk");
        call("jsbAppUpgrade@forceUpgrade@" + url("range/game.apk"));
        // Waiting for the first bytes makes the pause land mid-stream, within the roughly 800 ms
        // transfer.
        waitFor(() -> tmp.length() > 0);
        call("jsbAppUpgrade@pauseDownload@");
        waitFor(() -> scripts().contains(js("downloadPause")));
        long kept = tmp.length();
        assertTrue(kept > 0 && kept < body.length);
        assertFalse(apk.exists());

        call("jsbAppUpgrade@forceUpgrade@" + url("range/game.apk"));
        waitFor(() -> scripts().contains(js("downloadComplete")));
        // The resumed request asks for exactly the kept length; if 6144 bytes were kept, the
        // header is "bytes=6144-".
        assertEquals(Arrays.asList("/range/game.apk null", "/range/game.apk bytes=" + kept + "-"), requests);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // Completion leaves no .tmp file behind.
        assertFalse(tmp.exists());
    }

    @Test
    public void failedDownloadReportsError() throws Exception {
        // No context matches /missing/, so the server answers 404.
        call("jsbAppUpgrade@forceUpgrade@" + url("missing/game.apk"));
        waitFor(() -> scripts().contains(js("downloadError")));
        assertFalse(scripts().contains(js("downloadComplete")));
        assertFalse(new File(dir, "999999.apk").exists());
    }

    @Test
    public void getDeviceParamsAnswersAllNineKeys() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the device and subscriber ids; only imsi is checked by value below.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460000000000002");
        JSONObject params = JSON.parseObject(call("jsbDevice@getDeviceParams@"));
        assertEquals(new HashSet<String>(Arrays.asList("imei", "app_version", "client_ip", "brand", "model",
                "screen", "memory", "imsi", "os_version")), params.keySet());
        assertEquals("460000000000002", params.getString("imsi"));
    }

    /**
     * The app id sets the file name, for example 42 gives 42.apk.
     */
    private static Intent serviceIntent(int appId, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra(DownloadService.APP_ID, appId).putExtra(DownloadService.DOWNLOAD_URL, url);
    }

    @Test
    public void downloadServiceInstallsDownloadedFile() throws Exception {
        // INSTALL set to true makes the service start the install intent once the file is
        // complete.
        Robolectric.buildService(DownloadService.class, serviceIntent(42, url("range/app42.apk"))
                .putExtra(DownloadService.INSTALL, true)).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        File apk = new File(dir, "42.apk");
        assertInstalls(started[0], apk);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadServicePausesAndStartsOverWhenServerIgnoresRange() throws Exception {
        Intent start = serviceIntent(43, url("plain/app43.apk"));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
        // Records every state type the service reports to the listener registered under key 1.
        service.get().addDownloadListener(1, (type, model) -> states.add(type));
        File tmp = new File(dir, "43.apk.tmp");
        File apk = new File(dir, "43.apk");
        service.startCommand(0, 1);
        waitFor(() -> tmp.length() > 0);
        // The same start intent with PAUSE added, sent as a new start command, pauses the running
        // download.
        service.withIntent(new Intent(start).putExtra(DownloadService.PAUSE, true)).startCommand(0, 2);
        waitFor(() -> states.contains(HttpDownLoadListener.onDownloadPause));
        long kept = tmp.length();
        assertTrue(kept > 0 && kept < body.length);
        assertFalse(apk.exists());

        service.withIntent(start).startCommand(0, 3);
        waitFor(() -> states.contains(HttpDownLoadListener.onComplete));
        // The second request still asks for a range, but the plain server answers 200 with the
        // whole body; the file equals the body, so the partial bytes were not kept in front of it.
        assertEquals(Arrays.asList("/plain/app43.apk null", "/plain/app43.apk bytes=" + kept + "-"), requests);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // Without INSTALL the finished file is not installed.
        assertNull("installed without install=true", nextStarted());
    }
}

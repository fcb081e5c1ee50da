/*
 * Robolectric tests of the billing and login bridge calls against the local PaySignServer, plus
 * one direct JSON POST through UrlPostAsynTask to a local HttpServer. setUp points pay.url at the
 * server, resets JSBMiguSDK's static sdkInited flag and launches AppActivity. tearDown stops the
 * server and restores GameInterface's pay and login results, so no test's settings reach the next.
 * Results are read from ShadowLog: GameInterface's tag holds SDK calls and the
 * Cocos2dxJavascriptJavaBridge tag holds scripts sent to the page. waitFor polls while idling the
 * main looper; settle gives late work time to appear.
 */
package com.zendarel.game.cgddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.telrorix.android.model.Model;
import com.telrorix.android.net.NetRequest;
import com.telrorix.android.net.UrlPostAsynTask;
import com.telrorix.android.net.lobby.HttpJsonPostRequest;
import com.zendarel.game.cgddz.jsb.JsBridge;
import com.zendarel.game.cgddz.jsb.inf.JSBMiguSDK;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import payserver.PaySignServer;

@RunWith(RobolectricTestRunner.class)
public class BillingNetworkTest {

    /**
     * Billing arguments for goodsId 004 and uid u1. The expected orderNo is the uid followed by
     * ten digits.
     */
    private static final String ARGS = "{\"goodsId\":\"004\",\"token\":\"tk\",\"uid\":\"u1\",\"shopCount\":\"1\",\"clientId\":\"c1\",\"amount\":\"6\"}";

    private PaySignServer payServer;

    @Before
    public void setUp() throws Exception {
        payServer = new PaySignServer();
        System.setProperty("pay.url", payServer.getUrl());
        Field inited = JSBMiguSDK.class.getDeclaredField("sdkInited");
        inited.setAccessible(true);
        // sdkInited is static, so without this reset an init done in one test would carry over to
        // the next.
        inited.setBoolean(null, false);
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @After
    public void tearDown() {
        payServer.stop();
        System.clearProperty("pay.url");
        // Returns GameInterface to the results that tests which set none run with.
        GameInterface.setPayResult(2);
        GameInterface.setLoginResult(0, "");
    }

    @Test
    public void billingSignsThenReportsUnpaid() throws Exception {
        JSONObject answer = JSON.parseObject(JsBridge.callInterface("jsbShop@doBilling@" + ARGS));
        // success only means the call was accepted; the outcome arrives later as a script.
        assertTrue(answer.getBooleanValue("success"));
        waitFor(() -> !scripts("fw.jsbutils.doBill").isEmpty());
        assertEquals(1, logs(GameInterface.TAG).size());
        // For example, u11234567890 matches: the uid u1 followed by ten digits.
        assertTrue(logs(GameInterface.TAG).get(0), logs(GameInterface.TAG).get(0).matches("doBilling billingIndex=004 orderNo=u1\\d{10}"));
        // The failure script carries the args string unchanged inside single quotes.
        assertEquals(Arrays.asList("fw.jsbutils.doBillFailed('" + ARGS + "')"), scripts("fw.jsbutils.doBill"));
    }

    @Test
    public void paidBillingIsEscapedAndEncoded() throws Exception {
        GameInterface.setPayResult(1);
        String args = "{\"goodsId\":\"004\",\"token\":\"tk\",\"uid\":\"u 1&x=斗\",\n\"clientId\":\"c'1\\\\2\"}";
        JsBridge.callInterface("jsbShop@doBilling@" + args);
        waitFor(() -> !scripts("fw.jsbutils.doBill").isEmpty());
        // the stand-in decoded uid whole, so space, & and 斗 were URL-encoded
        assertTrue(logs(GameInterface.TAG).get(0), logs(GameInterface.TAG).get(0).matches("doBilling billingIndex=004 orderNo=u 1&x=斗\\d{10}"));
        // In the script, the newline in the args becomes \n, the single quote gets a backslash and
        // each backslash is doubled (two become four), so the string stays one valid quoted
        // literal.
        assertEquals(Arrays.asList("fw.jsbutils.doBillSuccess('{\"goodsId\":\"004\",\"token\":\"tk\",\"uid\":\"u 1&x=斗\",\\n\"clientId\":\"c\\'1\\\\\\\\2\"}')"),
                scripts("fw.jsbutils.doBill"));
    }

    @Test
    public void badBillingArgsAreRefused() throws Exception {
        // An empty argument gives code -1 and an object without the needed keys gives -2; neither
        // may reach the SDK or the page.
        assertEquals(-1, JSON.parseObject(JsBridge.callInterface("jsbShop@doBilling@")).getIntValue("code"));
        assertEquals(-2, JSON.parseObject(JsBridge.callInterface("jsbShop@doBilling@{}")).getIntValue("code"));
        settle();
        assertTrue(logs(GameInterface.TAG).isEmpty());
        assertTrue(scripts("fw.jsbutils").isEmpty());
    }

    @Test
    public void failedPaySignGivesNoCallback() throws Exception {
        // the stand-in answers 404 outside /pay.php
        System.setProperty("pay.url", payServer.getUrl().replace("pay.php", "none.php"));
        JsBridge.callInterface("jsbShop@doBilling@" + ARGS);
        // One UrlGetAsynTask log entry marks the failed sign request. Only after that does
        // checking that nothing followed mean anything.
        waitFor(() -> logs("UrlGetAsynTask").size() == 1);
        settle();
        assertTrue(logs(GameInterface.TAG).isEmpty());
        assertTrue(scripts("fw.jsbutils").isEmpty());
    }

    @Test
    public void loginRetriesOnceThenFails() throws Exception {
        JsBridge.callInterface("jsbMiguSDK@miguLogin@");
        waitFor(() -> !scripts("fw.jsbutils").isEmpty());
        settle();
        // With the result restored in tearDown, initializeApp is tried twice before the error
        // script is sent.
        assertEquals(Arrays.asList("initializeApp", "initializeApp"), logs(GameInterface.TAG));
        assertEquals(Arrays.asList("fw.jsbutils.onMiguSDKLoginError('登录失败')"), scripts("fw.jsbutils"));
    }

    @Test
    public void loginResultOneSucceedsWithEscapedMessage() throws Exception {
        GameInterface.setLoginResult(1, "it's a\\b");
        JsBridge.callInterface("jsbMiguSDK@miguLogin@");
        waitFor(() -> !scripts("fw.jsbutils").isEmpty());
        settle();
        // Login result 1 succeeds on the first try. The message is escaped as the billing args
        // are: the quote gets a backslash and the backslash is doubled.
        assertEquals(Arrays.asList("initializeApp"), logs(GameInterface.TAG));
        assertEquals(Arrays.asList("fw.jsbutils.onMiguSDKLoginSuccess('it\\'s a\\\\b')"), scripts("fw.jsbutils"));
    }

    @Test
    public void jsonPostSendsDataAndParsesAnswer() throws Exception {
        final Map<String, String> got = new ConcurrentHashMap<String, String>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got.put("method", exchange.getRequestMethod());
            got.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = "{\"ok\":true,\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("name", "斗地主");
            final List<Model<JSONObject>> answers = new ArrayList<Model<JSONObject>>();
            // Collects each answer; waitFor ends when exactly one has arrived.
            NetRequest.CallBackAsync<JSONObject> callback = answers::add;
            // Built without setup; it is only passed to the request.
            Activity host = Robolectric.buildActivity(Activity.class).get();
            HttpJsonPostRequest request = new HttpJsonPostRequest(host, callback);
            request.setData(data);
            UrlPostAsynTask.getInstance().doNetPost(url + "/ok", request, JSONObject.class);
            waitFor(() -> answers.size() == 1);
            assertEquals("POST", got.get("method"));
            assertEquals("application/json; charset=utf-8", got.get("type"));
            assertEquals("{\"name\":\"斗地主\"}", got.get("body"));
            assertTrue(answers.get(0).getSuccess());
            assertEquals("好", answers.get(0).getData().getString("msg"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * Returns script lines found by prefix among the bridge's log entries, in the order they were
     * logged.
     */
    private static List<String> scripts(String prefix) {
        List<String> lines = new ArrayList<String>();
        for (String line : logs("Cocos2dxJavascriptJavaBridge")) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A ten-second limit, since 10_000_000_000 ns is 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.call()) {
            // Fails with "timed out" instead of hanging when the condition never comes true.
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets posted work and any late answer run. */
    private static void settle() throws Exception {
        // Ten rounds of idling plus a 30 ms sleep, about 300 ms in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }
}

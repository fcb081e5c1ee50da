/*
 * Calls share no state: nothing checks that init ran first, and pages, global keys and accounts
 * are not remembered.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for TalkingData's agent. Nothing is sent anywhere: each call writes its event to the
 * log under the tag TCAgent.
 */
public class TCAgent {

    public static final String TAG = "TCAgent";

    /**
     * Logging here does not depend on this flag; each call logs whatever its value.
     */
    public static boolean LOG_ON = false;

    private static void log(String event) {
        Log.i(TAG, event);
    }

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void setReportUncaughtExceptions(boolean report) {
        log("setReportUncaughtExceptions " + report);
    }

    public static void onPageStart(Context context, String pageName) {
        log("onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map params) {
        log("onEvent " + eventId + " label=" + label + " params=" + params);
    }

    public static void setGlobalKV(String key, Object value) {
        log("setGlobalKV " + key + "=" + value);
    }

    public static void removeGlobalKV(String key) {
        log("removeGlobalKV " + key);
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
        log("onRegister " + accountId + " " + type + " " + name);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        log("onLogin " + accountId + " " + type + " " + name);
    }
}

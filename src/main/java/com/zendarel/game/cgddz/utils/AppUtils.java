/*
 * Static helpers over Android system services and the package manager. They read a class constant
 * by reflection, and query network, telephony, wifi and memory state. They read the package
 * versions of installed apps or APK files. They also start other apps, the APK installer or the
 * SMS composer. The methods that start an activity add FLAG_ACTIVITY_NEW_TASK, so any Context can
 * launch.
 */
package com.zendarel.game.cgddz.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zendarel.game.cgddz.AppPackageInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AppUtils {

    /**
     * Reads a static field by reflection; null when the class or the field is missing.
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            // get(null) works only for static fields, and getField finds public ones only. Any
            // failure, including a non-static field, folds into the null result, so null also
            // comes back when the field's value itself is null.
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The active network's type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
     * without a connected network.
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static AppPackageInfo getCurAppPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields, which is all toAppPackageInfo reads.
            return toAppPackageInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package info of an APK file, or null when the file cannot be read as one.
     */
    public static AppPackageInfo apkInfo(String path, Context context) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : toAppPackageInfo(info);
    }

    private static AppPackageInfo toAppPackageInfo(PackageInfo info) {
        return new AppPackageInfo(info.packageName, info.versionName, info.versionCode);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts another app: at its launcherName activity when one is given, else at its launch
     * activity.
     */
    public static void startAppWithPackageName(Context context, String packageName, String launcherName) {
        Intent intent;
        if (TextUtils.isEmpty(launcherName)) {
            // Without a launcher name the package manager picks the app's launcher activity. A
            // package that has no such activity, or is not installed, gives null, and then nothing
            // is started.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The component is set directly, so launcherName must be the full class name of an
            // activity the other app exports; otherwise startActivity throws
            // ActivityNotFoundException.
            intent.setComponent(new ComponentName(packageName, launcherName));
        }
        // Needed because context may be a non-Activity context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getICCID(Context context) {
        return telephony(context).getSimSerialNumber();
    }

    public static String getIMEI(Context context) {
        return telephony(context).getDeviceId();
    }

    public static String getIMSI(Context context) {
        return telephony(context).getSubscriberId();
    }

    /**
     * The wifi MAC address, or "" when there is none.
     */
    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        // A null address from WifiManager becomes "" so callers never get null.
        return mac == null ? "" : mac;
    }

    /**
     * The first IPv4 address of the device that is not a loopback address, or "" when there is
     * none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device with only IPv6 addresses returns "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The screen size as "width*height" in pixels.
     */
    public static String getScreenWidthAndHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // E.g. widthPixels 1080 and heightPixels 1920 give "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * The total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // getMemoryInfo fills totalMem into the object passed in, so the query must run before the
        // read.
        return memoryInfo.totalMem;
    }

    /**
     * The download folder in the app's external files, made when missing.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder already exists; that result is ignored, so an
        // existing folder is reused.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void installPackageApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type on a plain file URI is what selects the package installer as the
        // handler.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Opens the SMS composer with the body filled in.
     */
    public static void sendSmsForeground(Context context, String body) {
        // The bare smsto: URI leaves the recipient blank for the user to fill in; sms_body
        // prefills the text, and the user still sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the China Mobile game SDK (billing and sign-in). Neither service can be reached
 * here: billing answers unpaid (2) and login answers 0 (no login result), each on the UI thread's
 * next turn. Only a test's own call to setPayResult or setLoginResult changes that.
 */
public class GameInterface {

    public static final String TAG = "GameInterface";

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface ILoginCallback {
        void onResult(int resultCode, String message, Object arg);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static int payResult = 2;

    private static int loginResult = 0;

    private static String loginMessage = "";

    public static void setPayResult(int resultCode) {
        payResult = resultCode;
    }

    public static void setLoginResult(int resultCode, String message) {
        loginResult = resultCode;
        loginMessage = message;
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, final String billingIndex,
                                 String orderNo, final IPayCallback callback) {
        Log.i(TAG, "doBilling billingIndex=" + billingIndex + " orderNo=" + orderNo);
        final int code = payResult;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, billingIndex, null);
            }
        });
    }

    public static void initializeApp(Activity activity, String loginNo, final ILoginCallback callback) {
        Log.i(TAG, "initializeApp");
        final int code = loginResult;
        final String message = loginMessage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, message, null);
            }
        });
    }
}

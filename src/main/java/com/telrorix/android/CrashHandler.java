package com.telrorix.android;

public class CrashHandler {

    /**
     * Told by CrashLogHandler when a crash has been logged, if the context it was given is one.
     */
    public interface CrashHandlerCallBack {
        void crashHandlerCallback();
    }
}

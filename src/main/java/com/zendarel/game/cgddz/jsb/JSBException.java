/*
 * Checked exception for bridge calls, declared by JsBridge.callInterface, offering the four
 * standard Exception constructors plus the one that controls suppression and stack-trace capture.
 */
package com.zendarel.game.cgddz.jsb;

public class JSBException extends Exception {

    public JSBException() {
        super();
    }

    public JSBException(String message) {
        super(message);
    }

    public JSBException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSBException(Throwable cause) {
        super(cause);
    }

    public JSBException(String message, Throwable cause,
                           boolean enableSuppression,
                           boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

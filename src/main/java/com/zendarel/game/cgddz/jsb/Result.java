/*
 * Mutable holder with a numeric code, a message, a success flag and an untyped data payload. Each
 * field is reached only through its getter and setter, so a JSON serializer sees the properties
 * code, message, success and data.
 */
package com.zendarel.game.cgddz.jsb;

/**
 * The answer of a JSB call, handed to the script as JSON.
 */
public class Result {

    private int code;

    private String message;

    private boolean success;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

package com.telrorix.android.model;

/**
 * The answer of a network request: whether it succeeded, and the parsed data.
 */
public class Model<T> {

    private boolean success;

    private T data;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

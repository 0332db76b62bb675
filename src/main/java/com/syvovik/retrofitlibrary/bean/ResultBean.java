package com.syvovik.retrofitlibrary.bean;

/**
 * The server's answer: whether it succeeded, its code and message.
 */
public class ResultBean {
    private boolean success;
    private String code;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}

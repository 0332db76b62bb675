package com.tstudy.blepenlib.exception;

/**
 * Stand-in for the Tstudy pen SDK's BleException: why a connection failed.
 */
public class BleException {
    public static final int ERROR_CODE_LICENSE = 101;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description=" + description + "}";
    }
}

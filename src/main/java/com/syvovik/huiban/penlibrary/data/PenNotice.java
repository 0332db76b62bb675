package com.syvovik.huiban.penlibrary.data;

/**
 * A notice for the user from the pen library (sent to JS as JSON): its type, the message and
 * what it is about.
 */
public class PenNotice {
    private int type;
    private String message;
    private Object data;

    public PenNotice(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public PenNotice(int type, String message, Object data) {
        this(type, message);
        this.data = data;
    }
}

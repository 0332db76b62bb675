package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback (React Native's runtime is native code and can't run on the
 * JVM): the JS function handed to a native method; invoke hands the values to the JS side.
 */
public interface Callback {
    void invoke(Object... args);
}

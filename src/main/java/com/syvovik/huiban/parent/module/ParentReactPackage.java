/*
 * Gives React Native the app's four native modules when MainApplication's host asks for them, each
 * built with the same React application context.
 */
package com.syvovik.huiban.parent.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as MainApplication registers them for JS.
 */
public class ParentReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers can't add to it.
        return Arrays.asList(new PenConnectModule(reactContext), new PenCommitModule(reactContext),
                new RnJumpNativeActivityModule(reactContext), new WebViewLoadVideoModule(reactContext));
    }
}

package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Stand-in for React Native's ReactApplicationContext (React Native's runtime is native code and
 * can't run on the JVM). Events emitted through getJSModule(RCTDeviceEventEmitter.class) go to the
 * listener of whoever plays the JS side.
 */
public class ReactApplicationContext extends ContextWrapper {

    /** The JS side: receives each event that native code emits. */
    public interface JsEventListener {
        void onEvent(String eventName, Object data);
    }

    private volatile JsEventListener jsEventListener;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void setJsEventListener(JsEventListener jsEventListener) {
        this.jsEventListener = jsEventListener;
    }

    public <T> T getJSModule(Class<T> jsModule) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            JsEventListener listener = jsEventListener;
            if (listener != null) {
                listener.onEvent(eventName, data);
            }
        };
        return jsModule.cast(emitter);
    }
}

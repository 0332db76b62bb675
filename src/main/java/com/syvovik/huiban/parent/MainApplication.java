/*
 * Sets the app up in onCreate. It keeps itself as the static context, hands UrlManage the server
 * addresses, client id and version from resources, and sets up PenLibraryInit with itself as the
 * listener. Each OnMPenListener callback becomes a named JS event through sendEvent. sendEvent
 * needs the React context that other code stores with setReactApplicationContext, and until then
 * every event is logged and dropped. The static fields make the context, the React context and the
 * camera path reachable from anywhere without an instance.
 */
package com.syvovik.huiban.parent;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.syvovik.huiban.parent.module.ParentReactPackage;
import com.syvovik.huiban.penlibrary.OnMPenListener;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.syvovik.retrofitlibrary.UrlManage;

import java.util.Collections;
import java.util.List;

/**
 * The React Native application: registers the app's native modules, points the network layer at
 * the servers of the settings resource, sets up the pen library and passes what the pen library
 * reports on to JS as events.
 */
public class MainApplication extends Application implements ReactApplication, OnMPenListener {
    private static final String TAG = "MainApplication";
    /**
     * Null until onCreate runs; PhotoDisposeUtil reads it through getContext to find the cache
     * folder.
     */
    private static Context context;
    /**
     * Only set from outside, by setReactApplicationContext; sendEvent(String, Object) reads it on
     * every call.
     */
    private static ReactApplicationContext reactApplicationContext;
    private static String cameraPath;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Every native module JS can reach comes from this one package.
            return Collections.singletonList(new ParentReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        UrlManage.initUrl(getString(R.string.base_url), getString(R.string.preview_url), getString(R.string.upload_url),
                getString(R.string.controls_url), getResources().getInteger(R.integer.client_id), getString(R.string.version_code));
        // this is passed as both the Application and the OnMPenListener, so the pen library's
        // callbacks land in the methods below.
        PenLibraryInit.getInstance().init(this, this);
    }

    /**
     * Emits an event to JS; dropped while JS has not handed over its React context (initPen).
     */
    public static void sendEvent(ReactApplicationContext reactContext, String eventName, Object params) {
        if (reactContext == null) {
            Log.e(TAG, "sendEvent: no React context, dropped " + eventName);
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    public static void sendEvent(String eventName, Object params) {
        // Reads the stored context at call time, so events sent before setReactApplicationContext
        // hit the null check above and are lost.
        sendEvent(reactApplicationContext, eventName, params);
    }

    public static Context getContext() {
        return context;
    }

    public static ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    public static void setReactApplicationContext(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    public static String getCameraPath() {
        return cameraPath;
    }

    public static void setCameraPath(String path) {
        cameraPath = path;
    }

    /**
     * Asked for by an empty login; no fail timer runs in this app, so there is nothing to stop.
     */
    public static void stopFailTimer() {
    }

    @Override
    public void onConnectSuccess() {
        sendEvent("EventConnectSuccess", "");
    }

    @Override
    public void onDisconncet() {
        sendEvent("EventDisconnect", "");
    }

    @Override
    public void onConnectFail(int code) {
        // The failure code goes to JS as a number, not as a string.
        sendEvent("EventConnectFail", code);
    }

    @Override
    public void onGetPenBattery(String battery) {
        sendEvent("EventPenBattery", battery);
    }

    @Override
    public void onBookRefresh(RecordBookData recordBookData) {
        // JS always gets a string: a null record becomes "", and any other record becomes its JSON
        // from the shared Gson.
        sendEvent("EventBookRefresh", recordBookData == null ? "" : PenLibraryInit.getGson().toJson(recordBookData));
    }

    @Override
    public void onPenNotice(PenNotice penNotice) {
        sendEvent("EventPenNotice", PenLibraryInit.getGson().toJson(penNotice));
    }
}

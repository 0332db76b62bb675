/*
 * Bridges pen setup, scanning, connecting, disconnecting and battery queries from React Native
 * JavaScript to the pen utilities held by the PenLibraryInit singleton. initPen stores the React
 * context in MainApplication and passes the login JSON with license bytes to the library. Every
 * method except initPen and disConnectPen first checks permissions and returns silently, with no
 * reply to JS, when the check fails.
 */
package com.syvovik.huiban.parent.module;

import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.parent.JingjianMyLicense;
import com.syvovik.huiban.parent.MainApplication;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.util.PermissionUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PenConnectModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PenConnectModule";

    public PenConnectModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The module name seen by JS is the class's simple name, so renaming the class changes it.
        return getClass().getSimpleName();
    }


    @ReactMethod
    public void initPen(String loginJson, Callback callback) {
        Log.e(TAG, "initPen:loginJson-->" + loginJson);
        // Stored first so MainApplication holds the current React context before the library is
        // initialised.
        MainApplication.setReactApplicationContext(getReactApplicationContext());
        // An empty or null login JSON only stops the fail timer; the library is still initialised
        // with that value afterwards.
        if (TextUtils.isEmpty(loginJson)) {
            MainApplication.stopFailTimer();
        }
        PenLibraryInit.getInstance().initLoginBean(loginJson, JingjianMyLicense.getBytes());
        Log.e(TAG, "initPen: --bszh--证书---");
        // JS always receives the fixed string "1.4.4", whatever the login JSON held.
        callback.invoke("1.4.4");
        Log.e(TAG, "initPen:callback-->1.4.4");
    }

    /*检测笔的电量*/
    @ReactMethod
    public void getPenBattery() {
        // On false from checkPermissionAndOpen nothing is called and JS gets no reply.
        if (!PermissionUtil.checkPermissionAndOpen()) {
            return;
        }
        PenLibraryInit.getInstance().getPenInitUtils().getPenBattery();
        Log.e(TAG, "getPenBattery");
    }

    /*扫描笔*/
    @ReactMethod
    public void scanPen() {
        if (!PermissionUtil.checkPermissionAndOpen()) {
            return;
        }
        PenLibraryInit.getInstance().getPenInitUtils().scan();
        Log.e(TAG, "scanPen");
    }

    /*扫描并连接笔*/
    @ReactMethod
    public void scanPenAndConnect(String loginJson) {
        if (!PermissionUtil.checkPermissionAndOpen()) {
            return;
        }
        // The argument goes straight to scanAndConnect; connectPen calls the same method with a
        // MAC address, and the log here labels this value MAC too.
        PenLibraryInit.getInstance().getPenInitUtils().scanAndConnect(loginJson);
        Log.e(TAG, "scanPenAndConnect:MAC:" + loginJson);
    }

    /*取消扫描笔*/
    @ReactMethod
    public void cancelScan() {
        if (!PermissionUtil.checkPermissionAndOpen()) {
            return;
        }
        PenLibraryInit.getInstance().getPenInitUtils().cancelScan();
        Log.e(TAG, "cancelScan");
    }

    /**
     * 连接笔的Api
     */
    @ReactMethod
    public void connectPen(String macAddress) {
        Log.e("connectPen", "connectPen: " + macAddress);
        if (!PermissionUtil.checkPermissionAndOpen()) {
            return;
        }
        PenLibraryInit.getInstance().getPenInitUtils().scanAndConnect(macAddress);
        Log.e(TAG, "connectPen:MAC:" + macAddress);
    }

    /**
     * 断开指定的笔
     *
     * @param macAddress mac地址
     */
    @ReactMethod
    public void disConnectPen(String macAddress) {
        Log.e("disConnectPen", "disConnectPen: " + macAddress);
        // Unlike the scan and connect calls there is no permission check, so the disconnect is
        // attempted whatever the permission state.
        PenLibraryInit.getInstance().getPenInitUtils().disconncet(macAddress);
        Log.e(TAG, "disConnectPen:MAC:" + macAddress);
    }

}

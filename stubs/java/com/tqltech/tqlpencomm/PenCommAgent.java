package com.tqltech.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tqltech.tqlpencomm.listener.TQLPenSignal;

/**
 * Stand-in for the TQL pen SDK's agent (the SDK talks to a Bluetooth pen and is not to be had).
 * It answers what the phone supports; no pen ever answers it, so a connect fails through the
 * listener and there is no offline data to transfer or remove.
 */
public class PenCommAgent {
    private static PenCommAgent instance;
    private final Context context;
    private TQLPenSignal listener;

    private PenCommAgent(Context context) {
        this.context = context;
    }

    public static synchronized PenCommAgent GetInstance(Context context) {
        if (instance == null) {
            instance = new PenCommAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setTQLPenSignalListener(TQLPenSignal listener) {
        this.listener = listener;
    }

    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isSupportBLE() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isConnect(String address) {
        return false;
    }

    public boolean connect(String address) {
        if (listener != null) {
            listener.onConnectFailed();
        }
        return false;
    }

    public void disconnect(String address) {
    }

    public boolean ReqOfflineDataTransfer(boolean start) {
        return false;
    }

    public boolean RemoveOfflineData() {
        return false;
    }
}

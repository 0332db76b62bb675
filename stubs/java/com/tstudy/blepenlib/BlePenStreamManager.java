package com.tstudy.blepenlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.tstudy.blepenlib.callback.BleGattCallback;
import com.tstudy.blepenlib.callback.BlePenStreamCallback;
import com.tstudy.blepenlib.callback.BleScanCallback;
import com.tstudy.blepenlib.data.BleDevice;
import com.tstudy.blepenlib.exception.BleException;

/**
 * Stand-in for the Tstudy pen SDK's manager (the SDK drives a licensed Bluetooth pen and is not to
 * be had). It scans with Android's Bluetooth LE scanner. It holds no licence key, so it refuses
 * every licence it is given: it connects no pen, and each connect fails through the gatt
 * callback. With no pen connected there is no stream, battery or disconnect to report.
 */
public class BlePenStreamManager {
    private static final String TAG = "BlePenStreamManager";
    private static BlePenStreamManager instance;
    private ScanCallback scanCallback;

    public static synchronized BlePenStreamManager getInstance() {
        if (instance == null) {
            instance = new BlePenStreamManager();
        }
        return instance;
    }

    /** Takes the licence bytes; with no key to check them against, the answer is always no. */
    public boolean init(Context context, byte[] license) {
        Log.e(TAG, "init: licence refused");
        return false;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            Log.e(TAG, "scan: Bluetooth is off");
            return;
        }
        cancelScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanning(new BleDevice(result.getDevice().getAddress()));
            }
        };
        scanner.startScan(scanCallback);
    }

    public void cancelScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_LICENSE, "licence refused"));
    }

    public void disconnect(String mac) {
        Log.e(TAG, "disconnect: no pen connected " + mac);
    }

    public void getPenInfo() {
        Log.e(TAG, "getPenInfo: no pen connected");
    }

    public void openPenStream(BleDevice bleDevice, BlePenStreamCallback callback) {
        callback.onOpenPenStreamStatus(false, "no pen connected");
    }

    public void setStandMode() {
        Log.e(TAG, "setStandMode: no pen connected");
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}

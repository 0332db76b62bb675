package com.tstudy.blepenlib.callback;

import com.tstudy.blepenlib.data.BleDevice;

/**
 * Stand-in for the Tstudy pen SDK's scan callback: each pen a scan finds.
 */
public interface BleScanCallback {
    void onScanning(BleDevice bleDevice);
}

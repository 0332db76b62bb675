package com.tstudy.blepenlib.callback;

import com.tstudy.blepenlib.data.CoordinateInfo;

/**
 * Stand-in for the Tstudy pen SDK's stream callback: what a connected pen sends.
 */
public interface BlePenStreamCallback {
    void onOpenPenStreamStatus(boolean isSuccess, String error);

    void onRemainBatteryAndMemory(int battery, int fileFillLevelPercent, int fileBytesSize);

    void onCoordDraw(CoordinateInfo coordinateInfo);

    void onWarnActiveReport(int activeCode);

    void onVersionAndserialNumber(String softwareVersion, String hardwareVersion, String serialNumber);

    void onCurrentTime(long currentTime);
}

package com.tqltech.tqlpencomm.listener;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenStatus;

/**
 * Stand-in for the TQL pen SDK's listener (the SDK talks to a Bluetooth pen and is not to be had):
 * every report a pen sends, as BluePenService overrides them.
 */
public interface TQLPenSignal {
    void onConnected();
    void onDisconnected();
    void onConnectFailed();
    void onReceiveDot(Dot dot);
    void onReceivePenMac(String strMac);
    void onOfflineDataList(int totalPackage);
    void onReceiveOfflineStrokes(Dot dot);
    void onDownloadOfflineProgress(int progress);
    void onReceiveOfflineProgress(int progress);
    void onDownOfflineDataCmdResult(boolean result);
    void onReceivePenTime(long value);
    void onReceivePenMemory(byte value);
    void onReceivePenBattery(byte battery, Boolean charging);
    void onReceivePenAllStatus(PenStatus penStatus);
    void onReceivePenName(String value);
    void onReceivePenMcuVersion(String value);
    void onReceivePenBtFirmware(String value);
    void onReceivePenSensitivity(byte value);
    void onReceivePenHandwritingColor(byte value);
    void onReceivePenType(byte value);
    void onReceivePenCustomer(String value);
    void onReceivePenDotType(byte penDotType);
    void onReceivePenAutoPowerOnModel(Boolean value);
    void onReceivePresssureValue(int pressure, int endFlag);
    void onReceivePenBeepModel(Boolean enableBeep);
    void onUpDown(boolean start);
    void onOfflineDataListCmdResult(boolean result);
    void onWriteCmdResult(int result);
    void onPenNameSetupResponse(boolean success);
    void onPenTimetickSetupResponse(boolean success);
    void onPenAutoShutdownSetUpResponse(boolean success);
    void onPenSensitivitySetUpResponse(boolean success);
    void onPenAutoPowerOnSetUpResponse(boolean success);
    void onPenBeepSetUpResponse(boolean success);
    void onPenOTAMode(boolean result);
    void onStartOfflineDownload(boolean success);
    void onFinishedOfflineDownload(boolean auth);
    void onPenDeleteOfflineDataResponse(boolean success);
    void onPenConfirmRecOfflineDataResponse(boolean success);
    void onPenChangeLedColorResponse(boolean success);
    void onPenFactoryResetSetUpResponse(boolean success);
    void onPenDotTypeResponse(boolean success);
    void onPenLedConfigResponse(boolean success);
    void onReceiveOIDFormat(long oidFormat);
    void onReceivePenDataType(byte dataType);
    void onReceivePenLedConfig(byte config);
    void onReceivePenEnableLed(Boolean enableBeep);
    void onReceivePenAutoOffTime(byte time);
}

/*
 * Runs as a started, unbound Android service that owns the shared pen communication agent and
 * registers one TQLPenSignal callback on it. Connection events go to the library listener from
 * PenLibraryInit and are recorded as PEN_CONNECT or PEN_DISCONNECT status strings through
 * PenStatusData. Live dots and offline dots both go to the draw util's compareDot, with a flag
 * that marks offline data. When the pen reports stored offline packages, the callback asks the
 * agent to transfer them, and at 100 percent progress it removes that data from the pen. connect
 * and disconnect use the agent without a null check, so initialize must have run and close must
 * not have run since.
 */
package com.syvovik.huiban.penlibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.data.PenStatusData;
import com.syvovik.huiban.penlibrary.tql.DrawView;
import com.syvovik.retrofitlibrary.utils.LogUtil;
import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tqltech.tqlpencomm.PenStatus;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

import java.util.HashMap;
import java.util.Map;

public class BluePenService extends Service {
    /**
     * onCreate uses the same id both to create the channel and to build the foreground
     * notification, so the two always match.
     */
    public  final static String CHANNEL_ID_STRING = "nyd004";
    private  final static String TAG = BluePenService.class.getSimpleName();
    private PenCommAgent bleManager;
    private String mBluetoothDeviceAddress;
    /**
     * Cleared when the pen disconnects or a connection fails.
     */
    private Map<String, DrawView> drawViewMap = new HashMap<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the one listener instance that initialize attaches to the agent and close detaches.
     * Callbacks with empty bodies ignore that kind of pen report.
     */
    private TQLPenSignal mPenSignalCallback = new TQLPenSignal() {

        @Override
        public void onConnected() {
            Log.i(TAG, "Connected to GATT server.");
            PenLibraryInit.getInstance().getOnMPenListener().onConnectSuccess();
            PenStatusData.setPenStatus(getApplicationContext(), "PEN_CONNECT");
        }

        @Override
        public void onDisconnected() {
            // A disconnect clears the view map and also cancels all pending PenRequest calls. A
            // failed connect, below, only clears the map.
            PenLibraryInit.getInstance().getOnMPenListener().onDisconncet();
            PenStatusData.setPenStatus(getApplicationContext(), "PEN_DISCONNECT");
            if (drawViewMap != null) {
                drawViewMap.clear();
            }
            PenRequest.getInstanse().cancelAllRequest();
        }

        @Override
        public void onConnectFailed() {
            // The code 1004 is passed to the listener exactly as written.
            PenLibraryInit.getInstance().getOnMPenListener().onConnectFail(1004);
            PenStatusData.setPenStatus(getApplicationContext(), "PEN_DISCONNECT");
            if (drawViewMap != null) {
                drawViewMap.clear();
            }
        }

        @Override
        public void onReceiveDot(Dot dot) {
            Log.e(TAG, "数据测试bluetooth service recivice onDataReceive=====" + dot.toString());
            // The false flag marks a live dot. Offline strokes below pass true to the same method.
            PenLibraryInit.getInstance().getDrawUtil().compareDot(dot, false);
        }

        @Override
        public void onReceivePenMac(String strMac) {
            Log.e(TAG, "receive pen Mac " + strMac);
            // This address is the one later used by the reuse check in connect, by disconnect and
            // by close. It is learned only here, never from the connect argument.
            mBluetoothDeviceAddress = strMac;
        }

        @Override
        public void onOfflineDataList(int totalPackage) {
            // A total of zero or less is only logged. A positive total sends a notice with code 3
            // and starts the transfer.
            if (totalPackage > 0) {
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(3, "正在获取离线数据,请勿操作。"));

                // Recreates the agent if close cleared it, because the transfer request below
                // dereferences it. initialize also re-registers this callback in that case.
                if (bleManager == null) {
                    initialize();
                }
                bleManager.ReqOfflineDataTransfer(true);
            }
            LogUtil.e(TAG, "onOfflineDataList:" + totalPackage);
        }

        @Override
        public void onReceiveOfflineStrokes(Dot dot) {
            LogUtil.e(TAG, "数据测试onReceiveOfflineStrokes:" + dot.toString());
            PenLibraryInit.getInstance().getDrawUtil().compareDot(dot, true);
        }

        @Override
        public void onDownloadOfflineProgress(int progress) {
            LogUtil.e(TAG, "onDownloadOfflineProgress:" + progress);
        }

        @Override
        public void onReceiveOfflineProgress(int progress) {
            // Only an exact 100 triggers removal of the pen's stored offline data and a notice
            // with code 2. Other values are just logged. Unlike the branch above, this uses
            // bleManager without a null check.
            if (progress == 100) {

                bleManager.RemoveOfflineData();
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2, "正在获取离线数据,请勿操作。"));
            }
            LogUtil.e(TAG, "onReceiveOfflineProgress:" + progress);
        }

        @Override
        public void onDownOfflineDataCmdResult(boolean result) {
            LogUtil.e(TAG, "onDownOfflineDataCmdResult:" + result);
        }

        @Override
        public void onReceivePenTime(long value) {

        }

        @Override
        public void onReceivePenMemory(byte value) {

        }

        @Override
        public void onReceivePenBattery(byte battery, Boolean charging) {
            // The battery byte is written as is. For example, 85 becomes "85%".
            PenLibraryInit.getInstance().getOnMPenListener().onGetPenBattery(battery + "%");
            // The charging flag reaches only the log; the listener gets just the percentage text.
            Log.e(TAG, "onReceivePenBattery:" + battery + "__" + charging);

        }

        @Override
        public void onReceivePenAllStatus(PenStatus penStatus) {

        }

        @Override
        public void onReceivePenName(String value) {

        }

        @Override
        public void onReceivePenMcuVersion(String value) {

        }

        @Override
        public void onReceivePenBtFirmware(String value) {

        }

        @Override
        public void onReceivePenSensitivity(byte value) {

        }

        @Override
        public void onReceivePenHandwritingColor(byte value) {

        }

        @Override
        public void onReceivePenType(byte value) {

        }

        @Override
        public void onReceivePenCustomer(String value) {

        }

        @Override
        public void onReceivePenDotType(byte penDotType) {

        }

        @Override
        public void onReceivePenAutoPowerOnModel(Boolean value) {

        }

        @Override
        public void onReceivePresssureValue(int pressure, int endFlag) {

        }

        @Override
        public void onReceivePenBeepModel(Boolean enableBeep) {

        }

        @Override
        public void onUpDown(boolean start) {

        }

        @Override
        public void onOfflineDataListCmdResult(boolean result) {
            LogUtil.e(TAG, "onOfflineDataListCmdResult:" + result);
        }

        @Override
        public void onWriteCmdResult(int result) {
            LogUtil.e(TAG, "onWriteCmdResult:" + result);
        }

        @Override
        public void onPenNameSetupResponse(boolean success) {

        }

        @Override
        public void onPenTimetickSetupResponse(boolean success) {

        }

        @Override
        public void onPenAutoShutdownSetUpResponse(boolean success) {

        }

        @Override
        public void onPenSensitivitySetUpResponse(boolean success) {

        }

        @Override
        public void onPenAutoPowerOnSetUpResponse(boolean success) {

        }

        @Override
        public void onPenBeepSetUpResponse(boolean success) {

        }

        @Override
        public void onPenOTAMode(boolean result) {

        }

        @Override
        public void onStartOfflineDownload(boolean success) {
            LogUtil.e(TAG, "onStartOfflineDownload:" + success);
        }

        @Override
        public void onFinishedOfflineDownload(boolean auth) {
            LogUtil.e(TAG, "onFinishedOfflineDownload:" + auth);
        }

        @Override
        public void onPenDeleteOfflineDataResponse(boolean success) {
            LogUtil.e(TAG, "onPenDeleteOfflineDataResponse:" + success);
        }

        @Override
        public void onPenConfirmRecOfflineDataResponse(boolean success) {
            LogUtil.e(TAG, "onPenConfirmRecOfflineDataResponse:" + success);
        }

        @Override
        public void onPenChangeLedColorResponse(boolean success) {

        }

        @Override
        public void onPenFactoryResetSetUpResponse(boolean success) {

        }

        @Override
        public void onPenDotTypeResponse(boolean success) {

        }

        @Override
        public void onPenLedConfigResponse(boolean success) {

        }

        @Override
        public void onReceiveOIDFormat(long oidFormat) {

        }

        @Override
        public void onReceivePenDataType(byte dataType) {

        }

        @Override
        public void onReceivePenLedConfig(byte config) {

        }

        @Override
        public void onReceivePenEnableLed(Boolean enableBeep) {

        }

        @Override
        public void onReceivePenAutoOffTime(byte time) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "生命周期：onCreate");
        // The notification manager comes from the library's application object rather than from
        // this service's own context.
        NotificationManager notificationManager = (NotificationManager) PenLibraryInit.getmApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // 适配android 8.0 要用前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same id on a later onCreate does not add a second
            // channel. Below Android 8.0 this whole branch is skipped and the service never calls
            // startForeground.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, "诺秒贷", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            // Uses notification id 1 with an otherwise empty notification built on this channel.
            startForeground(1, notification);
        }


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command. The stored status is reset to PEN_DISCONNECT only when the
        // agent is first set up, so a connected pen stays PEN_CONNECT.
        initialize();
        Log.e(TAG, "生命周期：onStartCommand");

        // The false result of initialize is ignored, so on a device without Bluetooth or BLE the
        // service stays started and only logs. The base Service result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused. The service is driven only by start commands and by the pen
        // callbacks.
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "生命周期：onDestroy");
        // Runs after the base onDestroy and disconnects the last reported pen before dropping the
        // agent.
        close();
    }

    /**
     * Returns false when the device lacks Bluetooth or BLE. The agent and listener are set up
     * before either check.
     */
    public boolean initialize() {
        // The agent is fetched, the callback attached and the status set to PEN_DISCONNECT only
        // once, until close() clears bleManager.
        if (bleManager == null) {
            PenStatusData.setPenStatus(getApplicationContext(), "PEN_DISCONNECT");
            bleManager = PenCommAgent.GetInstance(getApplication());
            bleManager.setTQLPenSignalListener(mPenSignalCallback);
        }
        // The support checks run on every call, even when the agent already existed.
        if (!bleManager.isSupportBluetooth()) {
            Log.e(TAG, "Unable to Support Bluetooth");
            return false;
        }
        if (!bleManager.isSupportBLE()) {
            Log.e(TAG, "Unable to Support BLE.");
            return false;
        }
        return true;
    }

    public boolean connect(final String address) {
        // A null address returns false before bleManager is touched, so this check works even
        // without an agent.
        if (address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // The call reuses the connection only when the address equals the last MAC reported by the
        // pen and the agent says it is connected. For example, if the last MAC was A and A is
        // connected, connect(A) returns true at once. connect(B) goes on to a new connection
        // attempt.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && bleManager.isConnect(address)) {

            Log.d(TAG, "Trying to use an existing pen for connection.===");
            return true;
        }
        Log.d(TAG, "Trying to create a new connection.");
        // Status and the listener are updated only by the callbacks above, not by this return
        // value.
        boolean ret = bleManager.connect(address);
        if (!ret) {
            Log.i(TAG,"bleManager.connect(address)-----false");
            return false;
        }
        Log.i(TAG,"bleManager.connect(address)-----true");
        return true;
    }

    public void disconnect() {
        // Targets the last MAC reported by the pen, which is null until onReceivePenMac has run.
        bleManager.disconnect(mBluetoothDeviceAddress);
    }

    public void close() {
        // A second call after the fields are cleared returns here, so repeated close calls do
        // nothing.
        if (bleManager == null) {
            return;
        }
        Log.w(TAG, "mBluetoothGatt closed");
        bleManager.disconnect(mBluetoothDeviceAddress);
        bleManager.setTQLPenSignalListener(null);
        // The callback is detached from the shared agent. Clearing both fields means the next
        // connect() skips the reuse path. The next initialize() then fetches the agent and
        // registers the callback again.
        mBluetoothDeviceAddress = null;
        bleManager = null;
    }

}

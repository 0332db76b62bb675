/*
 * Runs as a started Android service that connects a Tstudy BLE pen to the shared pen library. On
 * first start it builds a connection-state callback and a pen-stream callback, then registers both
 * through PenLibraryInit's init utils. Connection events update PenStatusData and the library's
 * pen listener. A successful connection opens the pen stream with the stream callback, and the
 * stream's first success on each connection schedules standard mode. Each coordinate report
 * becomes a TstudyDotInfo passed to the draw util, while offline-sync progress, battery and
 * failures go out as PenNotice or listener calls. isFirstConnect and the draw-view map are reset
 * on failure, disconnect and destroy.
 */
package com.syvovik.huiban.penlibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.data.PenStatusData;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.huiban.penlibrary.tsd.TstudyDrawView;
import com.tstudy.blepenlib.BlePenStreamManager;
import com.tstudy.blepenlib.callback.BleGattCallback;
import com.tstudy.blepenlib.callback.BlePenStreamCallback;
import com.tstudy.blepenlib.data.BleDevice;
import com.tstudy.blepenlib.data.CoordinateInfo;
import com.tstudy.blepenlib.exception.BleException;

import java.util.HashMap;
import java.util.Map;

public class TstudyService extends Service {


    private static final String TAG = "TstudyService";
    /**
     * Notification channel id used on Android O and later, where the service posts a notification
     * so it can run in the foreground.
     */
    public static final String CHANNEL_ID_STRING = "nyd005";

    private BleGattCallback bleGattCallback; //连接状态回调
    private BlePenStreamCallback blePenStreamCallback; //通信回调

    /**
     * Emptied whenever a connection fails or drops and when the service is destroyed, so cached
     * views are not carried into the next connection.
     */
    private Map<String, TstudyDrawView> drawViewMap = new HashMap<String, TstudyDrawView>();
    /**
     * Bound to the main looper, so the delayed standard-mode command runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True once the stream has opened on the current connection. It gates the one-time mode setup
     * and is set back to false on connect failure and on disconnect.
     */
    private boolean isFirstConnect = false;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients start this service with an Intent.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "生命周期：onCreate");
        NotificationManager notificationManager = (NotificationManager) PenLibraryInit.getmApplication().getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a channel must exist before the notification is built, and startForeground
        // keeps the service in the foreground. Below API 26 it runs as an ordinary started
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_STRING, "慧育", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "生命周期：onStartCommand");
        // Callbacks are built only once per service instance, and later start commands reuse them.
        if (blePenStreamCallback == null) {
            init();
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Disconnects only if a pen address was recorded. The status is forced to disconnected
        // afterwards in either case.
        if (Constant.penMac != null) {
            PenLibraryInit.getInstance().getPenInitUtils().disconncet(Constant.penMac);
        }
        //7.0、当需要手动将笔状态更改为未连接时，需要调用此方法
        PenStatusData.setPenStatus(getApplicationContext(),"PEN_DISCONNECT");
        //8.0、服务退出的时候，清除drawViewMap缓存
        if (drawViewMap != null) {
            drawViewMap.clear();
        }
        blePenStreamCallback = null;
        bleGattCallback = null;
    }

    /**
     * Builds both callbacks and then registers them. The stream callback has to exist before any
     * connection succeeds, because onConnectSuccess passes it to openPenStream.
     */
    private void init() {
        //连接状态回调
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
                PenStatusData.setPenStatus(getApplicationContext(),"PEN_CONNECTING");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d(TAG, "onConnectFail: ---" + exception.toString() + "--Description--" + exception.getDescription() + "---Code--" + exception.getCode());
                PenStatusData.setPenStatus(getApplicationContext(),"PEN_DISCONNECT");
                // Reports the failure to the pen listener with a fixed code, then clears session
                // state so the next connection counts as a first connect.
                PenLibraryInit.getInstance().getOnMPenListener().onConnectFail(1004);
                //1.0、清除缓存数据
                if (drawViewMap != null) {
                    drawViewMap.clear();
                }
                isFirstConnect = false;
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                PenStatusData.setPenStatus(getApplicationContext(),"PEN_CONNECT");
                // Status and listener are updated before the stream is opened. Whether the stream
                // is ready is reported separately through onOpenPenStreamStatus.
                PenLibraryInit.getInstance().getOnMPenListener().onConnectSuccess();
                //9、打开通信
                BlePenStreamManager.getInstance().openPenStream(bleDevice, blePenStreamCallback);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.d("PenStatusData", "PenStatusData:" + "onDisConnected");
                PenStatusData.setPenStatus(getApplicationContext(),"PEN_DISCONNECT");
                // Outstanding PenRequest calls are cancelled as part of tearing down the session.
                PenLibraryInit.getInstance().getOnMPenListener().onDisconncet();
                //2.0、清除缓存数据
                if (drawViewMap != null) {
                    drawViewMap.clear();
                }
                isFirstConnect = false;
                //3.0 取消所有请求
                PenRequest.getInstanse().cancelAllRequest();
            }
        };

        blePenStreamCallback = new BlePenStreamCallback() {
            @Override
            public void onOpenPenStreamStatus(boolean isSuccess, String error) {
                //开启通信成功表明可以进行写点操作或要求笔发送数据；
                if (isSuccess) {
                    Log.d(TAG, "onOpenPenStreamSuccess:" + "打开成功");
                    //11、在打开通信成功的前提下，首次连接时延迟设置笔的模式
                    if (!isFirstConnect) {
                        // The flag is set before posting, so repeated success reports on one
                        // connection schedule the mode change only once. The command runs 1000 ms
                        // later on the main thread.
                        isFirstConnect = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //11、设置笔为标准模式
                                BlePenStreamManager.getInstance().setStandMode();
                            }
                        }, 1000);
                    }
                } else {
                    Log.d(TAG, "onOpenPenStreamFailure:" + "打开失败" + ":" + error);
                    // A stream failure reaches the app as a notice, not a status change; the
                    // connection status stays as the GATT callback set it.
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(10,"建立通讯失败"));
                }
            }

            @Override
            public void onRemainBatteryAndMemory(int battery, int fileFillLevelPercent, int fileBytesSize) {
                // A non-zero stored byte count means the pen holds offline data, so the app is
                // told to wait while it is fetched.
                if (fileBytesSize > 0) {
                    PenLibraryInit.getInstance().sendPenNotice(new PenNotice(3,"正在获取离线数据,请勿操作。"));
                }

                Log.d(TAG, "onRemainBattery:" + "剩余电量:" + battery);
                Log.d(TAG, "onMemoryFillLevel:" + "剩余内存信息：" + "剩余内存百分比-->" + fileFillLevelPercent + "-->" + "已使用字节数:" + fileBytesSize);
                // Battery is forwarded as a percent string; for example, 85 becomes "85%".
                PenLibraryInit.getInstance().getOnMPenListener().onGetPenBattery(battery + "%");
            }

            @Override
            public void onCoordDraw(CoordinateInfo coordinateInfo) {


                Log.e(TAG, "onCoordDraw:" +
                        "笔状态:" + coordinateInfo.state + "--" +
                        "页码信息：" + coordinateInfo.pageAddress + "--" +
                        "坐标x:" + coordinateInfo.coordX + "--" +
                        "坐标:" + coordinateInfo.coordY + "--" +
                        "压力值:" + coordinateInfo.coordForce + "--" +
                        "笔画数:" + coordinateInfo.strokeNum + "--" +
                        "时间戳:" + coordinateInfo.timeLong + "--" +
                        "是否离线数据:" + coordinateInfo.isOFFLine
                );
                //12、获取离线数据时笔状态可能为-26、-25，此处兼容该状态
                if (coordinateInfo.state == -26 || coordinateInfo.state == -25) {
                    // The address is overwritten before the dot is built, so both page fields of
                    // the TstudyDotInfo get this fixed value.
                    coordinateInfo.pageAddress = "0.0.0.0";
                }

                //13、在接收到笔发送的数据之后，需要比较点个是否有无效的点
                TstudyDotInfo dotInfo = new TstudyDotInfo(coordinateInfo.state, coordinateInfo.pageAddress, coordinateInfo.coordX, coordinateInfo.coordY, coordinateInfo.coordForce, coordinateInfo.strokeNum, coordinateInfo.timeLong, Constant.stuId, coordinateInfo.pageAddress);
                // The dot combines the possibly patched coordinate with the current
                // Constant.stuId, so a student change takes effect from the next point.
                Log.d(TAG, "onCoordDraw: 111----" + coordinateInfo.isOFFLine + "-----coordinateInfo.offLineDateCurrentSize=" + coordinateInfo.offLineDateCurrentSize + "----coordinateInfo.offLineDataAllSize=" + coordinateInfo.offLineDataAllSize);
                //离线数据同步
                if (coordinateInfo.isOFFLine) {
                    Log.d(TAG, "onCoordDraw: 222----" + coordinateInfo.isOFFLine + "-----coordinateInfo.offLineDateCurrentSize=" + coordinateInfo.offLineDateCurrentSize + "----coordinateInfo.offLineDataAllSize=" + coordinateInfo.offLineDataAllSize);
                    // Offline sync counts as finished when all bytes have arrived or fewer than 10
                    // remain. For example, a total of 500 and a current of 495 leaves 5, which
                    // sends the end notice. The notice can fire for several of the last points.
                    if (coordinateInfo.offLineDateCurrentSize == coordinateInfo.offLineDataAllSize || coordinateInfo.offLineDataAllSize - coordinateInfo.offLineDateCurrentSize < 10) {
                        PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2,"获取离线数据结束"));
                            }
                } else {
                    // A live point can still carry offline totals. A zero total means no sync is
                    // tracked; otherwise the same fewer-than-10 rule sends the end notice.
                    if (coordinateInfo.offLineDataAllSize != 0 && (coordinateInfo.offLineDataAllSize - coordinateInfo.offLineDateCurrentSize < 10)) {
                            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2,"获取离线数据结束"));
                    }
                }

                //14、处理有效的点，进行绘制
                PenLibraryInit.getInstance().getDrawUtil().compareDot(dotInfo,coordinateInfo.isOFFLine);
            }

            @Override
            public void onWarnActiveReport(int activeCode) {
                // Warning codes are only logged. Code 0 is logged as a success, and any code other
                // than 8, 5 or 0 is logged as a failure.
                switch (activeCode) {
                    case 8:
                        Log.d(TAG, "onWarnActiveReport:" + "警告___handleActiveReport: " + "存储空间警告");
                        break;
                    case 5:
                        Log.d(TAG, "onWarnActiveReport:" + "警告___handleActiveReport: " + "电池电量低警告");
                        break;
                    case 0:
                        Log.d(TAG, "onWarnActiveReport:" + "警告___设置SPP成功");
                        break;
                    default:
                        Log.d(TAG, "onWarnActiveReport:" + "警告___设置SPP失败");
                        break;
                }
            }

            @Override
            public void onVersionAndserialNumber(String softwareVersion, String hardwareVersion, String serialNumber) {
                // Version and serial number are only logged; nothing is stored or forwarded.
                Log.d(TAG, "onNewSession:" +
                        "软硬件版本号：--" +
                        "笔硬件版本号：" + softwareVersion + "--" +
                        "固件版本：" + hardwareVersion + "--" +
                        "笔端序列号:" + serialNumber
                );
            }

            @Override
            public void onCurrentTime(long currentTime) {
                // The pen clock value is only logged.
                Log.d(TAG, "onCurrentTime:" + "笔端时间:" + currentTime);
            }
        };

        //6.0、请在第一时间设置以上方法的回调接口
        PenLibraryInit.getInstance().getPenInitUtils().setBlePenStreamCallback(blePenStreamCallback);
        // Registration comes last, after both objects exist, so the init utils never receive a
        // null callback.
        PenLibraryInit.getInstance().getPenInitUtils().setBleGattCallback(bleGattCallback);

    }


}

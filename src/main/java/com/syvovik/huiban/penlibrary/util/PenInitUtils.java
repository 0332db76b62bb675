package com.syvovik.huiban.penlibrary.util;

import android.content.Context;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tstudy.blepenlib.BlePenStreamManager;
import com.tstudy.blepenlib.callback.BleGattCallback;
import com.tstudy.blepenlib.callback.BlePenStreamCallback;
import com.tstudy.blepenlib.data.BleDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The pen calls JS makes, passed to the pen's SDK (the TQL pen's agent for penType TQL, otherwise
 * the Tstudy SDK, whose callbacks TstudyService registers here), and resubmissions.
 */
public class PenInitUtils {
    private static final String TAG = "PenInitUtils";
    private final Context context;
    /** Canvas width and height per paper type. */
    private final Map<Integer, int[]> drawXYMap = new HashMap<>();
    BleGattCallback bleGattCallback;
    BlePenStreamCallback blePenStreamCallback;

    public PenInitUtils(Context context) {
        this.context = context;
        drawXYMap.put(1, new int[]{1240, 1754});
        drawXYMap.put(2, new int[]{595, 842});
        drawXYMap.put(3, new int[]{1240, 1754});
    }

    public void setBleGattCallback(BleGattCallback bleGattCallback) {
        this.bleGattCallback = bleGattCallback;
    }

    public void setBlePenStreamCallback(BlePenStreamCallback blePenStreamCallback) {
        this.blePenStreamCallback = blePenStreamCallback;
    }

    public Map<Integer, int[]> getDrawXYMap() {
        return drawXYMap;
    }

    public void scan() {
        BlePenStreamManager.getInstance().scan(bleDevice -> Log.e(TAG, "scan: " + bleDevice.getMac()));
    }

    /**
     * Scans until the pen with this MAC is found, then connects it; the result comes through the
     * gatt callback.
     */
    public void scanAndConnect(String mac) {
        Constant.penMac = mac;
        if (Constant.penType == Constant.PEN_TYPE_TQL) {
            PenCommAgent.GetInstance(context).connect(mac);
            return;
        }
        BlePenStreamManager.getInstance().scan(bleDevice -> {
            if (bleDevice.getMac().equalsIgnoreCase(mac)) {
                BlePenStreamManager.getInstance().cancelScan();
                BlePenStreamManager.getInstance().connect(bleDevice, bleGattCallback);
            }
        });
    }

    public void cancelScan() {
        BlePenStreamManager.getInstance().cancelScan();
    }

    public void disconncet(String mac) {
        if (Constant.penType == Constant.PEN_TYPE_TQL) {
            PenCommAgent.GetInstance(context).disconnect(mac);
        } else {
            BlePenStreamManager.getInstance().disconnect(mac);
        }
    }

    /**
     * The pen answers with its battery through the pen stream.
     */
    public void getPenBattery() {
        BlePenStreamManager.getInstance().getPenInfo();
    }

    /**
     * Submits a stored V1 book again: its trail file is zipped, uploaded and committed.
     */
    public void recommit(BookData bookData, boolean isDraw) {
        PenLibraryInit.getInstance().getDrawUtil().commitTrail(bookData);
    }

    /**
     * Submits a V7 work (class ksId of homework wid) again, from the page its strokes are on.
     */
    public void recommit_V7(String wid, String ksId, boolean isDraw) {
        NewWorkInfo newWorkInfo = PenLibraryInit.getInstance().getDbManager().findByWorkIdAndStuId(Constant.stuId, ksId, ksId + "_" + wid);
        PenLibraryInit.getInstance().getDrawUtil().assemblyDataAndCommit_V7(ksId, newWorkInfo == null ? null : newWorkInfo.getBookPage());
    }
}

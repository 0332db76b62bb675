/*
 * Exposes commit operations on stored book and work records to React Native JavaScript, each going
 * through the PenLibraryInit singleton's database manager or pen utilities. Results go back
 * through the JS Callback, as numeric codes for the recommit calls or as a JSON array string for
 * the record queries. removeAll clears two stored tables and then asks the pen listener to refresh
 * with null.
 */
package com.syvovik.huiban.parent.module;

import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.util.List;

public class PenCommitModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PenCommitModule";


    public PenCommitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The JavaScript module name is the class's simple name, here PenCommitModule, so renaming
        // the class renames the module that JS sees.
        return getClass().getSimpleName();
    }

    @ReactMethod
    public void reCommit(String stuId, String id, Callback callback) {
        Log.e(TAG, "reCommit:stuId---" + stuId + "-----id--->" + id);
        // Looks up the record by student id and record id; a miss reports code 1004 and returns
        // before any recommit.
        BookData bookData = PenLibraryInit.getInstance().getDbManager().findBookById(stuId, id);
        if (bookData == null) {
            callback.invoke(1004);//错误
            Log.e(TAG, "reCommit:" + 1004 + ":" + 1004);
            return;
        }
        // Code 2002 is sent as soon as the record exists, before the status check, so JS receives
        // it even when nothing new is started; a React Native Callback can be invoked only once,
        // so no later result reaches JS from this call.
        callback.invoke(2002);
        Log.e(TAG, "reCommit:" + 2002 + ":" + 2002);
        // The recommit is skipped only while the record is in STATUS_COMMITINGT, so a second
        // request during a running commit does not start another.
        if (bookData.getCommitStatus() != NewWorkInfo.STATUS_COMMITINGT) {
            PenLibraryInit.getInstance().getPenInitUtils().recommit(bookData, true);
            Log.e(TAG, "reCommit:stuid:" + stuId + "---id:" + id + "-----bookData:" + bookData.toString());
        } else {
            Log.e(TAG, "reCommit:stuid:" + "重新提交中，请稍后");
        }
    }

    @ReactMethod
    public void reCommit_V7(String stuId, String ksId, String wid, Callback callback) {
        // Unlike reCommit there is no lookup: 2002 is sent first every time and stuId is not used,
        // while wid and ksId are passed in that order.
        callback.invoke(2002);
        PenLibraryInit.getInstance().getPenInitUtils().recommit_V7(wid, ksId, true);
    }

    @ReactMethod
    public void getCommitRecord(Callback callback) {
        List<RecordBookData> findRecordBook = PenLibraryInit.getInstance().getDbManager().findRecordBook();
        // Gson turns the list into one JSON array string, the single value handed to the Callback;
        // an empty list gives "[]".
        String callbackJson = new Gson().toJson(findRecordBook);
        callback.invoke(callbackJson);
        Log.e(TAG, "getCommitRecord:stuid:" + Constant.stuId + "---callback:" + callbackJson);
    }

    @ReactMethod
    public void getCommitRecord_V7(Callback callback) {
        List<NewWorkInfo> findAllVisibleNewWorkInfo = PenLibraryInit.getInstance().getDbManager().findAllVisibleNewWorkInfo();
        // Uses the shared Gson instance from PenLibraryInit rather than a new one, so any settings
        // on that instance shape this JSON.
        String callbackJson = PenLibraryInit.getGson().toJson(findAllVisibleNewWorkInfo);
        Log.e(TAG, "getCommitRecord_V7 :stuid:" + Constant.stuId + "---callback:" + callbackJson);
        callback.invoke(callbackJson);
    }


    @ReactMethod
    public void removeAll() {
        // Both removals finish before the listener is told to refresh, and null is passed as the
        // refresh argument.
        PenLibraryInit.getInstance().getDbManager().removeAll(new NewWorkInfo());
        PenLibraryInit.getInstance().getDbManager().removeAll(new NewTsdBookData());
        PenLibraryInit.getInstance().getOnMPenListener().onBookRefresh(null);
    }
}

/*
 * Holds one lazily created instance that the application sets up with init, which must run before
 * the other methods. init stores the application statically and creates the DbManager and
 * PenInitUtils. initLoginBean then fills Constant from the login JSON and starts the service for
 * the pen type, and getDrawUtil picks its DrawUtil from the same Constant.penType on each call.
 * Pen notices travel from sendPenNotice to the stored listener.
 */
package com.syvovik.huiban.penlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.service.BluePenService;
import com.syvovik.huiban.penlibrary.service.TstudyService;
import com.syvovik.huiban.penlibrary.tql.TqlDrawUtil;
import com.syvovik.huiban.penlibrary.tsd.TstudyDrawUtil;
import com.syvovik.huiban.penlibrary.util.DrawUtil;
import com.syvovik.huiban.penlibrary.util.PenInitUtils;
import com.tstudy.blepenlib.BlePenStreamManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pen library's entry point, set up once by the application: its database, pen helpers,
 * shared Gson and the listener that takes its notices to the app.
 */
public class PenLibraryInit {
    private static final String TAG = "PenLibraryInit";
    private static PenLibraryInit penLibraryInit;
    /**
     * Static so that getmApplication works without the instance; null until init runs.
     */
    private static Application mApplication;
    private static Activity mActivity;
    /**
     * One Gson for the whole library; MainApplication serialises records and notices with it.
     */
    private static final Gson gson = new Gson();
    private DbManager dbManager;
    private PenInitUtils penInitUtils;
    private OnMPenListener onMPenListener;

    public static synchronized PenLibraryInit getInstance() {
        if (penLibraryInit == null) {
            penLibraryInit = new PenLibraryInit();
        }
        return penLibraryInit;
    }

    public void init(Application application, OnMPenListener listener) {
        mApplication = application;
        onMPenListener = listener;
        dbManager = new DbManager(application);
        penInitUtils = new PenInitUtils(application);
    }

    /**
     * Logs in: the student and pen from the login JSON go to Constant, and the service of that pen
     * starts; the Tstudy pen's SDK gets the licence. An empty login logs out and stops both
     * services.
     */
    public void initLoginBean(String loginJson, byte[] license) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(loginJson)) {
            mApplication.stopService(new Intent(mApplication, TstudyService.class));
            mApplication.stopService(new Intent(mApplication, BluePenService.class));
            // With stuId null, DbManager's eqOrNull queries for the current student match only
            // rows whose StuId is null.
            Constant.stuId = null;
            return;
        }
        try {
            JSONObject login = new JSONObject(loginJson);
            // getString throws when stuId is missing, so Constant stays unchanged and no service
            // starts. optInt and optString never throw, so once this line passes, parsing
            // succeeds.
            Constant.stuId = login.getString("stuId");
            Constant.penType = login.optInt("penType", Constant.PEN_TYPE_TSTUDY);
            Constant.penSourceName = login.optString("penSourceName");
        } catch (JSONException e) {
            Log.e(TAG, "initLoginBean: " + e.getMessage());
            return;
        }
        // Example: {"stuId":"s1","penType":1} starts BluePenService; penType 2, a missing penType
        // or any other value takes the Tstudy branch.
        if (Constant.penType == Constant.PEN_TYPE_TQL) {
            mApplication.startService(new Intent(mApplication, BluePenService.class));
        } else {
            BlePenStreamManager.getInstance().init(mApplication, license);
            mApplication.startService(new Intent(mApplication, TstudyService.class));
        }
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getmActivity() {
        return mActivity;
    }

    public static Application getmApplication() {
        return mApplication;
    }

    public static Gson getGson() {
        return gson;
    }

    public DbManager getDbManager() {
        return dbManager;
    }

    public PenInitUtils getPenInitUtils() {
        return penInitUtils;
    }

    public OnMPenListener getOnMPenListener() {
        return onMPenListener;
    }

    /**
     * The DrawUtil of the pen in use.
     */
    public DrawUtil getDrawUtil() {
        // Constant.penType is read on each call, so a later login with another pen type switches
        // the DrawUtil returned.
        if (Constant.penType == Constant.PEN_TYPE_TQL) {
            return TqlDrawUtil.getInstance(mApplication);
        }
        return TstudyDrawUtil.getInstance(mApplication);
    }

    public void sendPenNotice(PenNotice penNotice) {
        // onMPenListener is null until init runs.
        onMPenListener.onPenNotice(penNotice);
    }
}

/*
 * Keeps one lazily created instance that holds an Activity. installApk turns the update file in
 * that Activity's download folder into a FileProvider content URI and starts the system installer
 * on it.
 */
package com.syvovik.huiban.parent.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.syvovik.huiban.parent.MainActivity;

import java.io.File;

/**
 * Installs the app's update.
 */
public class Utils {
    private static Utils utils;
    private Activity mActivity;

    public static synchronized Utils getInstance() {
        if (utils == null) {
            utils = new Utils();
        }
        return utils;
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the installer on the update APK named by MainActivity.apkName, in the app's download
     * folder.
     */
    public void installApk() {
        // setmActivity must have been called with a MainActivity first, or this throws on the null
        // or on the failed cast.
        File apk = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ((MainActivity) mActivity).apkName);
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".selectpic.library.provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}

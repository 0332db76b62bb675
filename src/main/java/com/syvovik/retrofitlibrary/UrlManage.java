/*
 * Keeps the service endpoints, client id, version code and a key string as mutable static fields
 * that other code reads through getters. initUrl is the full reset: it replaces the fields, splits
 * the upload address into host and path, then calls update on the RetrofitService and
 * RetrofitUpload singletons.
 */
package com.syvovik.retrofitlibrary;

import android.util.Log;

import com.syvovik.retrofitlibrary.internet.RetrofitService;
import com.syvovik.retrofitlibrary.internet.RetrofitUpload;

public class UrlManage {
    private static UrlManage manage;
    public static String BASE_URL="http://upload.edu-portal.example";
    public static String UPLOAD_URL="https://hy-upload.learnhub.example/";

    public static int CLIENT_ID = 11;
    private static final String TAG = "UrlManage";
    public static String VERSION_CODE;

    public static String PREVIEW_URL = "https://res.learnhub.example/";

    public static String CONTROLS_BASEURL="https://accm.learnhub.example/";

    public static String getControlsBaseurl() {
        return CONTROLS_BASEURL;
    }
    public static String getBASE_URL() {
        // Adds a trailing slash to the stored base, so a base that already ends in one comes back
        // with two.
        return BASE_URL+"/";
    }

    public static String getUploadUrl() {
        return UPLOAD_BASE_URL;
    }

    public static String getUpload_Path() {
        return UPLOAD_PATH;
    }
    public static void setBASE_URL(String BASE_URL) {
        UrlManage.BASE_URL = BASE_URL;
    }

    public static void setBASE_URL(String base , String versionCode, int clientId) {
        BASE_URL = base;
        CLIENT_ID = clientId;
        VERSION_CODE = versionCode;
    }

    public static void initUrl(String baseUrl ,String previewUrl,String uploadUrl, String controlsUrl,  int clientId, String versionCode) {
        BASE_URL = baseUrl;
        CLIENT_ID = clientId;
        VERSION_CODE = versionCode;
        PREVIEW_URL = previewUrl;
        CONTROLS_BASEURL=controlsUrl;
        // Runs before the logs and update calls so both see the new UPLOAD_BASE_URL and
        // UPLOAD_PATH.
        setUpload_Host(uploadUrl);
        Log.e(TAG, "initUrl:--- BASE_URL--"+BASE_URL );
        Log.e(TAG, "initUrl:--- UPLOAD_URL--"+UPLOAD_BASE_URL );
        Log.e(TAG, "initUrl:--- PREVIEW_URL--"+PREVIEW_URL );

        RetrofitService.getInstance().update();
        RetrofitUpload.getInstance().update();
    }
    // Splits the upload url into host part and path part
    private static void setUpload_Host(String uploadUrl) {
        int indexOf = uploadUrl.indexOf("/", uploadUrl.indexOf("://") + 3);
        if (indexOf < 0) {
            indexOf = uploadUrl.length();
        }
        String host = uploadUrl.substring(0, indexOf);
        Log.e("UrlManage", "setUpload_Host: host="+host );
        String path = uploadUrl.substring(indexOf, uploadUrl.length());
        Log.e("UrlManage", "setUpload_Host: path="+path );
        UPLOAD_BASE_URL = host;
        UPLOAD_PATH=path;
    }

    public static String UPLOAD_BASE_URL="http://zy-upload.filecloud.example/fileUpload";
    public static String UPLOAD_PATH="";
    public static String publicRsaKey = "";

    public static void setPublicRsaKey(String publicRsaKey1) {
        publicRsaKey = publicRsaKey1;
    }

    public static String getPublicRsaKey() {
        return publicRsaKey;
    }
}

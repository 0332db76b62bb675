/*
 * Hosts the React Native screen "HY_Parent" and turns native activity and permission results into
 * work or events for JavaScript, sent through MainApplication.sendEvent. On create it hands itself
 * to the PenLibraryInit and Utils singletons, and startCrop later reads the activity back from
 * PenLibraryInit. The image flow runs like this: a camera return (67) is media-scanned and
 * cropped, and a crop return (69) or a multi-select return (66) gives paths to upLoadImage.
 * upLoadImage runs them through PhotoDisposeUtil and then calls upData for each processed path.
 * Permission results either install the update APK, log denials, or report connection and audio
 * permission state to JavaScript.
 */
package com.syvovik.huiban.parent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvovik.huiban.parent.util.CommonProgressDialog;
import com.syvovik.huiban.parent.util.PhotoDisposeUtil;
import com.syvovik.huiban.parent.util.UpDataAPk;
import com.syvovik.huiban.parent.util.Utils;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.util.PermissionUtil;
import com.syvovik.retrofitlibrary.UrlManage;
import com.syvovik.retrofitlibrary.bean.ImageUploadResult;
import com.syvovik.retrofitlibrary.internet.RetrofitService;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.selectpic.library.view.ImageCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each activity result to its own branch, chosen by request code and result code, and each
 * permission result to a branch chosen by request code; most outcomes end as a named event for
 * JavaScript.
 */
public class MainActivity extends ReactActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MainActivity";

    private CommonProgressDialog mProgressDialog;
    /**
     * The request code that onRequestPermissionsResult answers by installing the update APK.
     */
    public static final int INSTALL_APK_REQUESTCODE = 55;
    /**
     * The request code of the multi-select image result in onActivityResult.
     */
    public static final int SELECT_IMAGES_REQUESTCODE = 66;
    // 安装更新Apk
    private UpDataAPk mUpdateManager;
    public String apkName = "";
    /**
     * Request code for the unknown-app-sources settings screen opened when the install permission
     * is denied.
     */
    private int GET_UNKNOWN_APP_SOURCES = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any crop, because startCrop launches ImageCropActivity from the
        // activity stored here rather than from this.
        PenLibraryInit.getInstance().setmActivity(this);
        Utils.getInstance().setmActivity(this);
    }

    /**
     * Used both to open the overlay settings screen and to recognise its return in
     * onActivityResult.
     */
    private static final int REQUEST_OVERLAY = 4444;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed overlay check runs on that same thread.
     */
    private Handler mOverlaysHandler = new Handler();

    /**
     * Opens the system overlay settings screen only on API 23 and up, and only while drawing over
     * other apps is still not allowed; the return comes back through onActivityResult with
     * REQUEST_OVERLAY.
     */
    private void getOverlayPermission() {
        Log.e("MainActivity", "onActivityResult: 555555555");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this) == false) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                // The "package:" URI points the settings screen at this app instead of the full
                // list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY);
            }
        }
    }


    /**
     * Asks for write access to external storage only when it is not yet granted, using request
     * code 1.
     */
    private void initPermission() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch in this block runs only for successful returns; cancelled results fall to
        // the bluetooth/location toasts below.
        if (resultCode == RESULT_OK) {
            if (requestCode == PermissionUtil.REQUEST_BLUETOOTH || requestCode == PermissionUtil.REQUEST_PERMISSIONS) {
                // 这两个请求码在成功返回时不做处理
            } else if (requestCode == PermissionUtil.REQUEST_GPS) {
                // The GPS screen returned OK, but if the combined bluetooth and GPS check still
                // fails, JavaScript gets EventConnectFail with code 1005.
                if (!PermissionUtil.checkBlueAndGps()) {
                    MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                }
            } else if (requestCode == PermissionUtil.REQUEST_BLUETOOTH) {
                if (!PermissionUtil.checkBlueAndGps() && !PermissionUtil.checkBlueAndGps()) {
                    MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                }
            } else if (requestCode == REQUEST_OVERLAY) {
                Log.e("MainActivity", "onActivityResult: 11111111111111");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //Android 8.0及以上
                    //延时500ms后再检查悬浮窗权限，未授权则再次申请
                    if (mOverlaysHandler != null) {
                        Log.e("MainActivity", "onActivityResult: 22222222");
                        mOverlaysHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!Settings.canDrawOverlays(MainApplication.getContext())) {
                                    getOverlayPermission();
                                    Log.e("MainActivity", "onActivityResult: 3333333333");
                                }
                            }
                        }, 500);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getOverlayPermission();
                    Log.e("MainActivity", "onActivityResult: 444444444444");
                }
            }
            else if (requestCode == 67) {
                // Return from the camera: the media-scan broadcast indexes the photo at
                // MainApplication.getCameraPath(), and that same path is then sent to the crop
                // screen with type 67.
                Log.e(TAG, "onActivityResult: ----123456789--");
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(MainApplication.getCameraPath()))));

                //图片切割
                startCrop(MainApplication.getCameraPath(), 67);
            }
            //切割后的图片
            else if (requestCode == 69) {
                // Crop result: the "defaultPath" extra is preferred, and "outputPath" is used when
                // it is null or empty. The chosen path is kept in the imagePath field and uploaded
                // as a one-item list. This branch reads extras from data, so it needs a non-null
                // Intent.
                MainApplication.sendEvent("Event_Upload_ShowActivity", "");
                imagePath = data.getStringExtra("defaultPath");
                if (imagePath == null || "".equals(imagePath)) {
                    imagePath = data.getStringExtra("outputPath");
                    Log.e(TAG, "onActivityResult: ----path=" + imagePath);
                } else {
                    Log.e(TAG, "onActivityResult: ----defaultPath=" + imagePath);
                }

                if (!TextUtils.isEmpty(imagePath)) {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    imagePaths.add(imagePath);
                    upLoadImage(0, imagePaths);
                }
            }
            //多选图片返回
            else if (requestCode == SELECT_IMAGES_REQUESTCODE) {
                MainApplication.sendEvent("Event_Upload_ShowActivity", "");
                // The picker's list is read from the "outputList" extra. When it is null or empty,
                // the show event has already gone out and no upload starts.
                ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        Log.e(TAG, "onActivityResult: ---images=" + images.get(i));
                    }
                    upLoadImage(0, images);
                }
            }
        } else if (requestCode == PermissionUtil.REQUEST_BLUETOOTH) {
            // Results that are not OK only give a toast for these two codes; any other cancelled
            // request, such as a cancelled crop, does nothing.
            Toast.makeText(this, "拒绝蓝牙权限", Toast.LENGTH_SHORT).show();
        } else if (requestCode == PermissionUtil.REQUEST_PERMISSIONS) {
            Toast.makeText(this, "拒绝定位权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts as UrlManage.PREVIEW_URL and is overwritten by each successful crop result.
     */
    String imagePath = UrlManage.PREVIEW_URL;

    /**
     * Returns at once for a null or empty list. Otherwise the images are processed by
     * PhotoDisposeUtil and each processed path is handed to upData in onComplete; the start and
     * progress callbacks are ignored.
     */
    private void upLoadImage(int size, ArrayList<String> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        PhotoDisposeUtil.disPosePicture(images, new PhotoDisposeUtil.OnPhotoDisposeListener() {
            @Override
            public void onStart(int count) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(List<String> paths) {
                try {
                    // With two or more paths, each upload runs as its own task in a new cached
                    // pool, so uploads overlap and their result events may arrive in any order. A
                    // single path is uploaded on the callback's own thread. An empty list makes
                    // paths.get(0) throw, and the catch below logs the error.
                    if (paths.size() > 1) {
                        ExecutorService threadPool = Executors.newCachedThreadPool();
                        for (int i = 0; i < paths.size(); i++) {
                            // The anonymous Runnable can only capture an effectively final copy of
                            // the loop index.
                            int finalI = i;
                            threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "run: ---name--" + Thread.currentThread().getName());
                                    upData(paths.get(finalI));
                                }
                            });
                        }
                    } else {
                        upData(paths.get(0));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "upLoadImage: ERROR--" + e.getMessage());
                }
            }
        });
    }

    /**
     * Each call first tells JavaScript to hide the upload activity, so with three paths that event
     * is sent three times. It then submits the file through PenRequest.commitPicture, and the
     * callback sends either Event_Camera_UploadImg_Error with an empty payload or
     * Event_Camera_UploadImg.
     */
    private void upData(String path) {
        Log.e(TAG, "--name--开始");
        File file = new File(path);
        MainApplication.sendEvent("Event_Upload_HiddenActivity", "");
        PenRequest.getInstanse().commitPicture(file, new RetrofitService.CallPlaintext<ImageUploadResult>(ImageUploadResult.class) {
            @Override
            protected void error(String message) {
                Log.e(TAG, "error: ----" + message);
                MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "Event_Camera_UploadImg_Error", "");
            }

            @Override
            protected void result(ImageUploadResult result) {
                // The success payload pairs the server path, httpPath, with the absolute local
                // path, filePath, so JavaScript can tell which local image each returned URL
                // belongs to.
                WritableMap iAdd = Arguments.createMap();
                //文件在服务器的路径
                iAdd.putString("httpPath", result.getData().getFullPath());
                //本地图片的路径
                iAdd.putString("filePath", file.getAbsolutePath());
                MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "Event_Camera_UploadImg", iAdd);
                Log.e(TAG, "result: ========++++++++++++++++++++++++++++++++++++++++++++++++++++=======");
            }
        });
    }

    /**
     * type is passed through unchanged; the camera branch passes 67.
     */
    public void startCrop(String path, int type) {
        ImageCropActivity.startCrop(PenLibraryInit.getmActivity(), path, type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super keeps ReactActivity's own handling of permission results before the checks
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as denied and opens the unknown-sources settings
        // screen.
        if (requestCode == INSTALL_APK_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //安装应用
                Utils.getInstance().installApk();
            } else {
                // Denial, or an empty result, opens the system screen for allowing installs from
                // unknown sources, using request code 22.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        } else if (requestCode == PermissionUtil.REQUEST_PERMISSIONS) {
            // Denials for this code are only logged. The check grantResults.length > i treats a
            // missing entry as denied, so arrays of different lengths cannot cause an index error.
            for (int i = 0; i < permissions.length; i++) {
                String per = permissions[i];
                switch (per) {
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        //定位权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            Log.e(TAG, "定位功能无权限");
                        }
                        break;
                    case Manifest.permission.BLUETOOTH:
                        //蓝牙权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            Log.e(TAG, "蓝牙功能无权限");
                        }
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        //写权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            Log.e(TAG, "写权限功能无权限");
                        }
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        //读权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            Log.e(TAG, "读权限功能无权限");
                        }
                        break;
                }
            }
        } else if (requestCode == 10015) {
            // Here each denied location, bluetooth or storage permission sends its own
            // EventConnectFail 1005, so two denials give two events. Record-audio reports "1" or
            // "0" through Event_Audio_Permission, and any other permission name matches no case
            // and is ignored.
            for (int i = 0; i < permissions.length; i++) {
                String per = permissions[i];
                switch (per) {
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        //定位权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                        }
                        break;
                    case Manifest.permission.BLUETOOTH:
                        //蓝牙权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                        }
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        //写权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                        }
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        //读权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 允许
                        } else {
                            // 不允许
                            MainApplication.sendEvent(MainApplication.getReactApplicationContext(), "EventConnectFail", 1005);
                        }
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        //录音权限
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            MainApplication.sendEvent("Event_Audio_Permission", "1");
                        } else {
                            MainApplication.sendEvent("Event_Audio_Permission", "0");
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getMainComponentName() {
        return "HY_Parent";
    }

    private void initUmtj() {
    }

}

/*
 * Lets React Native JavaScript open native screens from the activity held by PenLibraryInit: an
 * image selector, the system camera and a camera permission request. Outcomes go back to JS as
 * events through MainApplication.sendEvent, not callbacks: a permission event when camera access
 * is already granted, and a destroy event when the selector is cancelled. The camera photo's path
 * is stored in MainApplication before capture, since the result comes back later to that activity
 * under request code 67.
 */
package com.syvovik.huiban.parent.module;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syvovik.huiban.parent.MainApplication;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selectpic.library.IBack;
import com.selectpic.library.myview.MyImageSelectorActivity;
import com.selectpic.library.utils.FileUtils;

import java.io.File;

public class RnJumpNativeActivityModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RnJumpNativeActivity";

    public RnJumpNativeActivityModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openPhoto(int index) {
        Log.e(TAG, "openPhoto:=============== " + index);
        //默认图片 6
        if (index == 0) {
            index = 6;
        }
        Log.e(TAG, "openPhoto:---111 ===" + index);
        Log.e(TAG, "openPhoto:---222 ");
        // iBack is passed so that cancelling the selector reports back to JS as an event.
        MyImageSelectorActivity.start(PenLibraryInit.getmActivity(), index, 1, false, false, false, iBack);
    }


    @ReactMethod
    public void openCamera() {
        Log.e(TAG, "openCamera:---111 ");
        Log.e(TAG, "openCamera:---222 ");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, nothing is launched and no event is sent.
        if (intent.resolveActivity(PenLibraryInit.getmActivity().getPackageManager()) != null) {
            File cameraFile = FileUtils.createCameraFile(PenLibraryInit.getmActivity());
            // The absolute path is saved before launch so the code handling the result can find
            // the file the camera writes.
            MainApplication.setCameraPath(cameraFile.getAbsolutePath());
            Uri uri = Uri.fromFile(cameraFile);
            if (Build.VERSION.SDK_INT >= 24) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authorities = PenLibraryInit.getmActivity().getPackageName() + ".selectpic.library.provider";
                uri = FileProvider.getUriForFile(PenLibraryInit.getmActivity(), authorities, cameraFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            PenLibraryInit.getmActivity().startActivityForResult(intent, 67);
        }
    }


    @ReactMethod
    public void checkCameraPermission() {
        Log.e(TAG, "checkCameraPermission: -----");
        // Three permissions are requested together, but only CAMERA decides whether a request is
        // made at all.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Below API 23 permissions are granted at install time, so the granted event is sent at
        // once.
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有相机权限
            if (ContextCompat.checkSelfPermission(PenLibraryInit.getmActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The outcome arrives in the activity's permission callback under request code
                // 10015; this branch sends no event itself.
                ActivityCompat.requestPermissions(PenLibraryInit.getmActivity(), permissions, 10015);
            } else {
                MainApplication.sendEvent("Event_Camera_Permission", "1");
            }
        } else {
            MainApplication.sendEvent("Event_Camera_Permission", "1");
        }
    }

    /**
     * Created with the module and reused by every openPhoto call; exit sends
     * Event_CameraOrPhoto_Destroy with an empty payload.
     */
    private IBack iBack = new IBack() {
        @Override
        public void exit() {
            //取消选择
            MainApplication.sendEvent("Event_CameraOrPhoto_Destroy", "");
        }
    };

    @Override
    public String getName() {
        // JavaScript finds the module under this fixed string, which stays the same even if the
        // class is renamed.
        return "RnJumpNativeActivityModule";
    }
}

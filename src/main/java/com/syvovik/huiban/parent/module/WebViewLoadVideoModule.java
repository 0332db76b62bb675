/*
 * Opens native viewers from React Native JavaScript: a WebView video player or an image preview,
 * each started from the activity held by PenLibraryInit with the address put in an Intent extra.
 */
package com.syvovik.huiban.parent.module;

import android.content.Intent;
import android.util.Log;

import com.syvovik.huiban.parent.ui.ImagePreviewActivity;
import com.syvovik.huiban.parent.ui.VideoPlayerWebViewActivity;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class WebViewLoadVideoModule extends ReactContextBaseJavaModule {
    private static final String TAG = "WebViewLoadVideoModule";

    public WebViewLoadVideoModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void startWebViewVideo(String videoUrl) {
        Log.e(TAG, "startWebViewVideo: " + videoUrl);
        Intent intent = new Intent(PenLibraryInit.getmActivity(), VideoPlayerWebViewActivity.class);
        // The key "video_url" must match the one VideoPlayerWebViewActivity reads in onCreate; a
        // null address is passed on without a check.
        intent.putExtra("video_url", videoUrl);
        PenLibraryInit.getmActivity().startActivity(intent);
    }

    @ReactMethod
    public void startWebViewImage(String imageUrl) {
        Intent intent = new Intent(PenLibraryInit.getmActivity(), ImagePreviewActivity.class);
        // "image_url" is the key ImagePreviewActivity reads, and that screen shows a toast when
        // the value is empty or null.
        intent.putExtra("image_url", imageUrl);
        PenLibraryInit.getmActivity().startActivity(intent);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript finds the module under this fixed string.
        return "WebViewLoadVideoModule";
    }
}

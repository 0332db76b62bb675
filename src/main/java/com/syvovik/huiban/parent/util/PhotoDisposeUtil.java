package com.syvovik.huiban.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvovik.huiban.parent.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks picked pictures for upload, off the main thread: each is scaled down to at most 1280
 * pixels on its longer side and written as a JPEG to the cache folder.
 */
public class PhotoDisposeUtil {
    private static final int MAX_SIDE = 1280;

    public interface OnPhotoDisposeListener {
        void onStart(int count);

        void onProgress(int progress);

        void onComplete(List<String> paths);
    }

    public static void disPosePicture(List<String> images, OnPhotoDisposeListener listener) {
        new Thread(() -> {
            listener.onStart(images.size());
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                paths.add(compress(images.get(i), i));
                listener.onProgress(i + 1);
            }
            listener.onComplete(paths);
        }).start();
    }

    /**
     * The new file's path; a file that can't be read as a picture is passed on as it is.
     */
    private static String compress(String path, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(MainApplication.getContext().getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }
}

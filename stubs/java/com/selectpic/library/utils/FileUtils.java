package com.selectpic.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Small working replacement for the image picker library's FileUtils (the library is not to be
 * had): where a camera photo is to be written.
 */
public class FileUtils {
    public static File createCameraFile(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}

/*
 * Builds storage folder paths for per-book files and zip archives. When external storage is
 * mounted it uses the fixed /sdcard roots, and otherwise the app's private files directory.
 * saveTrail and saveBitmap resolve a folder through getFileSavePath, create it on demand, and
 * write under a fresh random UUID name, returning the absolute path or null on an IOException.
 * delete hands off to single-file or recursive directory removal. The remaining helpers count
 * substring matches and split stored trail text into one string per brace-closed record.
 */
package com.syvovik.huiban.penlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.syvovik.huiban.penlibrary.tql.DrawView;
import com.syvovik.huiban.penlibrary.tql.TqlDrawViewUtil;
import com.syvovik.retrofitlibrary.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BookUtil {

    private static final String TAG = BookUtil.class.getSimpleName();

    /**
     * 缓存地址
     */
    private final static String SD_PATH = "/sdcard/book/";
    /**
     * Mounted-storage root for getFileSavePath_V7 only, while SD_PATH serves getFileSavePath.
     */
    private final static String NEW_SD_PATH = "/sdcard/huiyu/";
    /**
     * Appended to the private files directory by both path builders when external storage isn't
     * mounted, so both fall back to the same root.
     */
    private final static String IN_PATH = "/book/";

    /**
     * Returns a folder path ending in a separator, e.g. "/sdcard/huiyu/zip/" when mounted. It does
     * not create the folder, so callers such as returnZipFilePath_V7 run mkdirs first.
     */
    public static String getFileSavePath_V7(Context context) {
        String fileSaveFolder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileSaveFolder = NEW_SD_PATH;
        } else {
            fileSaveFolder = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;
        }
        fileSaveFolder += "zip" + File.separator;
        return fileSaveFolder;
    }

    /**
     * Reads the first two entries of the array from getXYByType as width and height for the new
     * DrawView, so that array must hold at least two values.
     */
    public static DrawView getDrawView(TqlDrawViewUtil mTqlDrawViewUtil, Context context, int type) {
        int pixWH[] = mTqlDrawViewUtil.getXYByType(type);
        int width = pixWH[0];
        int height = pixWH[1];
        DrawView drawView = new DrawView(context, width, height);
        return drawView;
    }

    /**
     * 保存轨迹字符串
     *
     * @param context  上下文对象
     * @param strTrail 轨迹字符串
     * @return 保存的文件路径，失败返回null
     */
    public static String saveTrail(Context context, String strTrail, String bookId) {
        // The folder string ends in "/", so the UUID file name is appended directly.
        String fileSaveFolder = getFileSavePath(context, bookId);
        File f = null;
        try {
            f = new File(fileSaveFolder + generateFileName() + "__trail.txt");
            // The name is random, so the file is normally new and its parent folders are made here
            // before the stream opens. If mkdirs fails, createNewFile throws the IOException that
            // ends in null.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(strTrail.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }

    /**
     * Returns null when saveBitmap fails.
     */
    public static File saveBitmapFile(Context context, Bitmap mBitmap, String bookId, String pageId) {
        // The null check stops a failed save from reaching new File(null), which would throw a
        // NullPointerException.
        String path = saveBitmap(context, mBitmap, bookId, pageId);
        return path == null ? null : new File(path);
    }

    /**
     * 以随机UUID命名文件
     *
     * @return UUID字符串
     */
    public static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * 保存Bitmap
     *
     * @param context 上下文对象
     * @param bitmap  待保存bitmap对象
     * @return 保存的文件路径，失败返回null
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String bookId, String pageId) {
        String fileSaveFolder = getFileSavePath(context, bookId);
        File f = null;
        try {
            // The page id follows a triple underscore, e.g. "<uuid>___p3.jpg", so each saved image
            // name carries its page.
            f = new File(fileSaveFolder + generateFileName() + "___" + pageId + ".jpg");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取书籍的缓存地址
     *
     * @param context 上下文对象
     * @param bookId  书籍ID
     * @return 获取文件缓存地址
     */
    public static String getFileSavePath(Context context, String bookId) {
        String fileSaveFolder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileSaveFolder = SD_PATH;
        } else {
            fileSaveFolder = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;
        }
        // bookId is used as given, so a value containing "/" yields nested folders, e.g. "b1"
        // gives "/sdcard/book/b1/" and "p1/t" gives "/sdcard/book/p1/t/". returnZipFilePath relies
        // on this.
        fileSaveFolder += bookId + "/";
        return fileSaveFolder;
    }

    /**
     * Returns false without touching anything when the path doesn't exist. Otherwise it returns
     * the result of the chosen removal.
     */
    public static boolean delete(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.e(TAG, "删除文件失败:" + filePath + "不存在！");
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    // 删除单个文件
    private static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // Existence is checked again because deleteDirectory also calls this for entries found
        // while walking a folder.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                LogUtil.e(TAG, "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                LogUtil.e(TAG, "删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            LogUtil.e(TAG, "删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录及其文件
     */
    private static boolean deleteDirectory(String filePath) {
        boolean flag;
        // File strips a trailing separator again, so this only changes the path shown in the log
        // messages.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            LogUtil.e(TAG, "删除目录失败：" + filePath + "不存在！");
            return false;
        }
        flag = true;
        //删除文件夹中的所有文件包括子目录及其文件
        File[] files = dirFile.listFiles();
        // Stops at the first child that can't be removed, leaving the rest and this folder in
        // place. Subfolders recurse, so removal runs depth-first.
        for (File file : files) {
            //删除文件
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            }
            //删除目录及其文件
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            LogUtil.e(TAG, "删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            LogUtil.e(TAG, "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            LogUtil.e(TAG, "删除目录：" + filePath + "失败！");
            return false;
        }
    }

    /**
     * 统计在srcStr中有几个subStr
     *
     * @return 0 代表不存在 1代表唯一 2代表多个
     */
    public static int countStr(String srcStr, String subStr) {
        // Compares the first and last match positions instead of counting. Equal positions mean
        // one match and different ones mean two or more, e.g. "abab" with "ab" gives 0 and 2, so
        // 2.
        if (!srcStr.contains(subStr)) {
            return 0;
        } else if (srcStr.indexOf(subStr) == srcStr.lastIndexOf(subStr)) {
            return 1;
        }
        return 2;
    }

    /**
     * Reads the whole file into one string and passes it to getDotInfoList. Any read failure
     * becomes null, which getDotInfoList returns as a null array.
     */
    public String[] readData(String filename) {
        String result = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(filename);
            byte[] b = new byte[fis.available()];
            fis.read(b);
            result = new String(b);
            fis.close();
        } catch (Exception e) {
            result = null;
        }
        return getDotInfoList(result);
    }

    public String[] getDotInfoList(String result) {
        // Null or empty input yields null, not an empty array.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // Text that already contains "==" is split as is.
        if (result.contains("==")) {
            return result.split("==");
        } else {
            // Otherwise a "==" marker goes after each "}", e.g. "{a}{b}" becomes "{a}=={b}==", and
            // after trimming it splits into "{a}" and "{b}".
            String reuslt2 = result.replaceAll("\\}", "\\}==");
            // Drops the trailing "==" that a final "}" gets.
            if (reuslt2.endsWith("==")) {
                reuslt2 = reuslt2.substring(0, reuslt2.length() - 2);
            }
            return reuslt2.split("==");
        }
    }
}

/*
 * Compresses a text trail file into a one-entry zip under a fresh UUID name and returns the zip
 * path. The _V7 pair puts every zip in the shared "zip" folder from BookUtil.getFileSavePath_V7.
 * generateFile and returnZipFilePath instead nest it in a per-page folder from
 * BookUtil.getFileSavePath. Each returnZip* call creates its folder before generate* opens the
 * output stream. On failure both generators log, send a PenNotice through PenLibraryInit and
 * return null, while the delete helpers report no outcome.
 */
package com.syvovik.huiban.penlibrary.util;

import android.content.Context;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.R;
import com.syvovik.huiban.penlibrary.data.PenNotice;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZonversionZipUtil {
    private static final String TAG = "FileZonversionZipUtil";

    public static String generateFile_V7(Context context, String pageKey, String txtstring, String filepathurl) {
        // The zip lands in the shared zip folder, and pageKey and txtstring only shape the entry
        // name below.
        String filepath = returnZipFilePath_V7(context, pageKey + "/" + txtstring);
        // Entry name example: pageKey "p1" and txtstring "t" give "p1_t_.txt".
        String newtxtstring = pageKey + "_" + txtstring + "_" + ".txt";
        try {
            FileOutputStream out = null;
            try {
                // An unopenable target throws here and is handled on its own, so the notice is
                // sent before any zip stream exists.
                out = new FileOutputStream(filepath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "generateFile:-------压缩失败 ");
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, context.getString(R.string.pen_commit_error) + ",轨迹文件压缩失败"));
                return null;
            }
            // Writes flow zip, then buffer, then CRC checker, then file, and closing zipStream
            // closes the whole chain.
            CheckedOutputStream checkStream = new CheckedOutputStream(out, new CRC32());
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(checkStream));
            zipStream.setComment("This is the track file compression package");
            BufferedReader in = new BufferedReader(new FileReader(filepathurl));
            zipStream.putNextEntry(new ZipEntry(newtxtstring));
            int c;
            // Copies the source one character at a time until read returns -1 at end of file.
            while ((c = in.read()) != -1) {
                zipStream.write(c);
            }
            in.close();
            // Closing finishes the entry and writes the zip's central directory, which a reader
            // needs to open the archive.
            zipStream.close();
        } catch (IOException e) {
            // Also catches a missing source file, since the FileNotFoundException thrown by
            // FileReader is an IOException.
            Log.e(TAG, "generateFile:--2222-----压缩失败 ");
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, context.getString(R.string.pen_commit_error) + ",轨迹文件压缩失败"));
            return null;
        }
        return filepath;
    }

    /**
     * Creates the shared zip folder if it is absent and returns a path like
     * "/sdcard/huiyu/zip/<uuid>__trail.zip" when storage is mounted. The zip file itself isn't
     * created here.
     */
    public static String returnZipFilePath_V7(Context context, String mName) {
        //zip压缩包的保存地址（文件地址）
        String absolutePath = BookUtil.getFileSavePath_V7(context);
        File file = new File(absolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String filePath = file.getAbsolutePath() + "/" + BookUtil.generateFileName() + "__trail.zip";
        return filePath;
    }

    /**
     * The zip goes in a folder nested by pageKey and txtName, e.g.
     * "/sdcard/book/p1/t/<uuid>__trail.zip". Returns null after sending a PenNotice when the zip
     * cannot be opened or written.
     */
    public static String generateFile(Context context, String pageKey, String txtName, String filePath) {
        String zipFilePath = returnZipFilePath(context, pageKey + "/" + txtName);
        String newtxtstring = pageKey + "_" + txtName + "_" + ".txt";
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(zipFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "generateFile:-------压缩失败 ");
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, context.getString(R.string.pen_commit_error) + ",轨迹文件压缩失败"));
                return null;
            }
            CheckedOutputStream checkStream = new CheckedOutputStream(out, new CRC32());
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(checkStream));
            zipStream.setComment("This is a java zipping test file");
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            zipStream.putNextEntry(new ZipEntry(newtxtstring));
            int c;
            while ((c = in.read()) != -1) {
                zipStream.write(c);
            }
            in.close();
            zipStream.close();
        } catch (IOException e) {
            Log.e(TAG, "generateFile:--2222-----压缩失败 ");
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(1, context.getString(R.string.pen_commit_error) + ",轨迹文件压缩失败"));
            return null;
        }
        return zipFilePath;
    }

    public static String returnZipFilePath(Context context, String mName) {
        // mName is used as a book id, so "p1/t" nests two folders, and mkdirs creates every
        // missing level at once.
        String absolutePath = BookUtil.getFileSavePath(context, mName);
        File file = new File(absolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = file.getAbsolutePath() + "/" + BookUtil.generateFileName() + "__trail.zip";
        return filePath;
    }

    //删除单个文件
    public static void delete(String mName) {
        File file = new File(mName);
        if (file.exists()) {
            file.delete();
            Log.e(TAG, "成功删除：" + file.getName() + "-----文件");
        }
    }

    //删除文件夹和文件夹里面的文件
    public static void deleteDir(String mName) {
        Log.e(TAG, "开始删除：" + mName + "-----文件");
        deleteDirWihtFile(new File(mName));
    }

    /**
     * Returns quietly for null, missing or non-directory input. Files are deleted first and
     * subfolders recurse, so each folder is emptied before its own delete runs.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }
}

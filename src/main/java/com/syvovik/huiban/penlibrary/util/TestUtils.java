/*
 * Turns lists of pen dots into Gson JSON and writes them to text or JSON files. The base folder is
 * a fixed card path when external storage is mounted, or the app's internal files folder
 * otherwise. The append writers first create the folder. When the file does not exist yet, they
 * start it with a line break and a prefix. They then append the dot objects back to back.
 * setDotInfo also stores the file path on the BookData row through the database manager.
 * saveTSDTrailAll writes a complete JSON array and overwrites the file each time.
 */
package com.syvovik.huiban.penlibrary.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.DotBean;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class TestUtils {

    /**
     * Log tag used by each saveDot variant and by saveTsdDot.
     */
    private static final String TAG = "TestUtils";
    /**
     * Appended to the internal files folder when no card is mounted; the V7 and non-V7 paths share
     * it.
     */
    private static final String IN_PATH = "/book/";
    private static final String SD_PATH = "/sdcard/book/";
    private static final String NEW_SD_PATH = "/sdcard/huiyu/";

    /**
     * Returns a folder path ending in "/". With a mounted card this is NEW_SD_PATH, otherwise
     * "<filesDir>/book/". Callers append the student id and file name to it.
     */
    public static String getFileSavePath_V7(Context context) {
        String filePath;
        // Only MEDIA_MOUNTED counts as available, so a read-only card falls back to internal
        // storage.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            filePath = NEW_SD_PATH;//sd卡
        } else {
            filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;//内存中的书包路径
        }
        return filePath;
    }

    /**
     * Joins each dot's JSON object with no separator or brackets, so two dots give "{...}{...}".
     * The result is appended to "<base>/<stuId>/<stuId>_<workId>.txt". An empty list appends
     * nothing, but a new file still gets its header.
     */
    public static synchronized void setDotInfo_V7(Context context, List<TstudyDotInfo> dots, NewTsdBookData book, String workId) {
        StringBuilder builder = new StringBuilder();
        // One bean is reused. Each pass sets all six fields before toJson, so every object holds
        // only the current dot's values.
        DotBean dotBean = new DotBean();
        //动态转数据
        for (TstudyDotInfo dot : dots) {
            if(dot instanceof  TstudyDotInfo) {
                dotBean.setbP(dot.bookPage);
                dotBean.setFc(dot.nForce);
                dotBean.setnX(dot.nX);
                dotBean.setnY(dot.nY);
                dotBean.setSt(dot.state);
                dotBean.setTm(dot.time);
            }
            String json = PenLibraryInit.getGson().toJson(dotBean);
            builder.append(json);
        }
        String dotsJson = builder.toString();
        String dotInfoFilePath = getFileSavePath_V7(context) + book.getStuId() + File.separator;
        String dotInfoFileName = book.getStuId() + "_" + workId + ".txt";
        // The book's pen source name becomes the header prefix written once per new file.
        saveDot(book.getPenSourceName(),dotsJson, dotInfoFilePath, dotInfoFileName);
    }

    /**
     * The folder and header must exist before the append below. FileOutputStream cannot open a
     * file whose parent folder is missing.
     */
    public synchronized static void saveDot(String penSourceNo,String dots, String filePath, String fileName) {
        creatDirectory(penSourceNo,filePath, fileName);
        Log.e(TAG, "saveDot:------------------ ");

        BufferedWriter writer = null;
        try {
            // Opened in append mode, so repeated calls for the same student and work grow one
            // file. IOExceptions are only printed, and the caller is not told of a failed write.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + fileName, true)));
            writer.write(dots);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer!=null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The header is written only when the dot file does not exist yet, whether or not the folder
     * had to be made. So each file begins with a line break and "<penSource>_", and the dot JSON
     * follows. The mkdirs result is not checked.
     */
    private static void creatDirectory(String penSourceNo,String filePath, String fileName){
        File file = new File(filePath);
        // 2．保存到SD卡中
        if (!file.exists()) {
            file.mkdirs();
            writeHeader(penSourceNo,filePath,fileName);
        }else {
            File dotFile = new File(filePath + fileName);
            if (!dotFile.exists()){
                writeHeader(penSourceNo,filePath,fileName);
            }
        }
    }

    /**
     * Opened in append mode, and the line break goes first. The header therefore always sits on
     * its own line, even if the file somehow already had content.
     */
    private static void writeHeader(String penSourceNo,String filePath, String fileName){
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + fileName, true)));
            writer.newLine();
            writer.write(penSourceNo + "_");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try{
                    writer.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缓存SD数据
     * @param context
     * @param dots
     * @param book
     * @return
     */
    public static BookData setDotInfo(Context context, List<TstudyDotInfo> dots, BookData book) {
        StringBuilder builder = new StringBuilder();
        DotBean dotBean = new DotBean();
        for (TstudyDotInfo dot : dots) {
            if(dot instanceof  TstudyDotInfo) {
                dotBean.setbP(dot.bookPage);
                dotBean.setFc(dot.nForce);
                dotBean.setnX(dot.nX);
                dotBean.setnY(dot.nY);
                dotBean.setSt(dot.state);
                dotBean.setTm(dot.time);
            }
            String json = PenLibraryInit.getGson().toJson(dotBean);
            builder.append(json);
        }
        String dotsJson = builder.toString();
        // Unlike the V7 path, this one adds a workId subfolder:
        // "<base>/<stuId>/<workId>/<stuId>_<workId>.txt".
        String dotInfoFilePath = getFileSavePath(context) + book.getStuId() + "/" + book.getWorkId() + "/";
        String dotInfoFileName = book.getStuId() + "_" + book.getWorkId() + ".txt";
        // saveTsdDot is synchronized on the class, so this call does not interleave with other
        // synchronized appends, even though this method is not synchronized itself.
        saveTsdDot(context, dotsJson, dotInfoFilePath, dotInfoFileName);
        // The full file path is stored on the book before insertOrUpdate persists it. The same
        // book instance is returned to the caller.
        book.setDotInfo(dotInfoFilePath + dotInfoFileName);
        PenLibraryInit.getInstance().getDbManager().insertOrUpdate(book);
        return book;
    }


    /**
     * Same create-then-append flow as the four-argument saveDot, but the header written for a new
     * file is fixed to "TSD_".
     */
    public synchronized static void saveTsdDot(Context context, String dots, String filePath, String fileName) {
        creatDirectory(filePath, fileName);
        Log.e(TAG, "saveDot:------------------ ");

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + fileName, true)));
            writer.write(dots);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer!=null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取存放路径
     * @param context
     * @return
     */
    public static String getFileSavePath(Context context) {
        String filePath;
        // 检查SD卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            filePath = SD_PATH;//sd卡
        } else {
            filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;//内存中的书包路径
        }
        return filePath;
    }

    /**
     * Makes the folder if needed. When the file is missing, it writes a line break and "TSD_" so
     * the appended dots follow that prefix.
     */
    private static void creatDirectory( String filePath, String fileName){
        File file = new File(filePath);
        // 2．保存到SD卡中
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!new File(filePath + fileName).exists()) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + fileName, true)));
                writer.newLine();
                writer.write("TSD_");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try{
                        writer.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 在SdCard写数据,路径 /sdcard/book/
     *
     * @param context
     * @param dots
     */
    public synchronized static void saveDot(Context context, String dots) {
        // The SD_PATH folder is attempted before the mount check below. When the card is not
        // mounted, a toast is shown and nothing is written.
        Log.e(TAG, "saveDot:------------------ ");
        creatDirectory(SD_PATH);
        BufferedWriter writer = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            Toast.makeText(context, "请检查SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(SD_PATH + "tsd_callback.txt", true)));
            // Each call starts a new line in tsd_callback.txt, so every dots string lands on its
            // own line.
            writer.newLine();
            writer.write(dots);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try{
                    writer.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建文件夹
     */
    private static void creatDirectory(String filePath) {
        // Creates the folder and any missing parents; an existing folder is left as it is.
        File file = new File(filePath);
        // 2．保存到SD卡中
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 保存动态数据
     * @param context
     * @param dots
     * @param book
     * @return
     */
    public static String saveTSDTrailAll(Context context, List<TstudyDotInfo> dots, BookData book, String source) {
        // Builds a real JSON array with commas between items, so three dots give
        // "[{..},{..},{..}]" and an empty list gives "[]". The folder name is "<stuId>_<workId>",
        // and source is used as the file name prefix.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        DotBean dotBean = new DotBean();
        for (int i = 0; i < dots.size(); i++) {
            TstudyDotInfo data = dots.get(i);
            dotBean.setbP(data.bookPage);
            dotBean.setFc(data.nForce);
            dotBean.setnX(data.nX);
            dotBean.setnY(data.nY);
            dotBean.setSt(data.state);
            dotBean.setTm(data.time);
            String json = PenLibraryInit.getGson().toJson(dotBean);
            builder.append(json);
            // A comma follows every item except the last, which keeps the array valid.
            if (i < dots.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]");
        String dotsJson = builder.toString();
        // Returns the written file's absolute path, or null if writing failed.
        return saveTrail(context, dotsJson, book.getStuId()+"_"+ book.getWorkId(), source);
    }

    /**
     * 保存动态数据
     *
     * @param context
     * @param trail
     * @param fileSuffix
     * @return
     */
    public static String saveTrail(Context context, String trail, String pdf_path, String fileSuffix) {
        FileOutputStream outputStream = null;
        File pageFile = null;
        // The returned folder already ends in "/", and another "/" is added below. java.io.File
        // collapses the doubled separator.
        String fileSavePath = getFileSavePath(context, pdf_path);
        try {
            // Example: suffix "pen" gives the file name "pen_.json" inside the pdf_path folder.
            pageFile = new File(fileSavePath + "/" + fileSuffix + "_" + ".json");
            if (!pageFile.exists()) {
                // Parent folders are made first, because createNewFile throws an IOException when
                // the parent does not exist.
                pageFile.getParentFile().mkdirs();
                pageFile.createNewFile();
            }
            // No append flag is passed, so any earlier contents of the file are replaced by this
            // trail.
            outputStream = new FileOutputStream(pageFile);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(trail.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return pageFile.getAbsolutePath();
    }

    /**
     * 获取存放路径
     *
     * @param context
     * @return
     */
    public static String getFileSavePath(Context context, String pdf_path) {
        // Uses the same card or internal base as the one-argument overload, then adds pdf_path and
        // a trailing slash. For example, stuId "12" and workId "7" give "/sdcard/book/12_7/".
        String filePath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            filePath = SD_PATH;//sd卡
        } else {
            filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;//内存中的书包路径
        }
        return filePath + pdf_path + "/";
    }
}

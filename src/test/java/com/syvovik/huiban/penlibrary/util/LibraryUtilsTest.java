/*
 * Exercises the pen library's utility layer through a logged-in JsSide. It checks mark checks read
 * back from stored works, BookUtil saving, deleting, counting and splitting, the V7 trail file and
 * its zip, and the way UrlManage splits the upload URL. Within each test, later asserts read files
 * and rows that earlier calls wrote, so the order of calls inside a method matters.
 */
package com.syvovik.huiban.penlibrary.util;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.TeacherMarkArea_Converter;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.retrofitlibrary.UrlManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide();
        js.login();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Stores a work for student 1001 whose parent id is the workId plus "_p", with the teacher
     * marks parsed from JSON by the converter.
     */
    private void work(String workId, String marks) {
        NewWorkInfo w = new NewWorkInfo();
        w.setStuId("1001");
        w.setWorkId(workId);
        w.setWorkId_parentId(workId + "_p");
        w.setMark(new TeacherMarkArea_Converter().convertToEntityProperty(marks));
        PenLibraryInit.getInstance().getDbManager().insertOrUpdate(w);
    }

    @Test
    public void checkIsMarkNeedsEveryExamMarked() {
        DrawUtil<?, ?> draw = PenLibraryInit.getInstance().getDrawUtil();
        // With no work stored for w1, the check passes.
        assertTrue(draw.checkIsMark("w1"));
        work("w1", "[{\"teaExam\":[{\"mark\":true},{\"mark\":false}]}]");
        work("w2", "[{\"teaExam\":[{\"mark\":false}]},{\"teaExam\":[{\"mark\":true}]},{\"teaExam\":[]}]");
        work("w3", "[{\"teaExam\":[{\"mark\":true}]},{\"teaExam\":[{\"mark\":true}]},{\"teaExam\":[]}]");
        // w1 has an unmarked exam and w2 has one in its first area, so both fail; w3 passes
        // because every exam is marked and an area with no exams does not count against it.
        assertFalse(draw.checkIsMark("w1"));
        assertFalse(draw.checkIsMark("w2"));
        assertTrue(draw.checkIsMark("w3"));
    }

    @Test
    public void bookUtilSavesDeletesCountsAndSplits() throws Exception {
        // Two saves of the same content for the same book return different paths, so each save
        // makes its own file.
        String a = BookUtil.saveTrail(js.activity, "{x}", "b1");
        String b = BookUtil.saveTrail(js.activity, "{x}", "b1");
        assertNotEquals(a, b);
        assertEquals("{x}", read(b));
        assertTrue(BookUtil.delete(a));
        assertFalse(new File(a).exists());
        // delete removes a directory together with its nested file and returns false once the path
        // no longer exists.
        String dir = BookUtil.getFileSavePath(js.activity, "b1");
        assertTrue(new File(dir, "sub").mkdirs() && new File(dir, "sub/f").createNewFile());
        assertTrue(BookUtil.delete(dir));
        assertFalse(new File(dir).exists());
        assertFalse(BookUtil.delete(dir));

        // countStr counts every occurrence of the separator, including a trailing one, so "a_b_"
        // gives 2.
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(BookUtil.countStr("ab", "_"), BookUtil.countStr("a_b", "_"), BookUtil.countStr("a_b_", "_")));
        BookUtil util = new BookUtil();
        // getDotInfoList splits on "==" and also breaks "}{" back into whole objects; an empty
        // string yields null.
        assertArrayEquals(new String[]{"{a}", "{b}"}, util.getDotInfoList("{a}=={b}"));
        assertArrayEquals(new String[]{"{a}", "{b}"}, util.getDotInfoList("{a}{b}"));
        assertNull(util.getDotInfoList(""));

        // A plain file is created where the book's save directory would go, so saveBitmapFile
        // cannot write and returns null.
        File blocked = new File(BookUtil.getFileSavePath(js.activity, "b2"));
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        assertNull(BookUtil.saveBitmapFile(js.activity, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "b2", "p1"));
    }

    @Test
    public void trailFileGetsOneHeaderAndIsZippedUnderTheWorksName() throws Exception {
        NewTsdBookData book = new NewTsdBookData();
        book.setStuId("1001");
        book.setPenSourceName("TSD");
        // The two dots for work w1 are written in separate calls, yet the file must carry a single
        // TSD_ header.
        for (int x : new int[]{4000, 4100}) {
            TestUtils.setDotInfo_V7(js.activity, Collections.singletonList(new TstudyDotInfo(-114, "0.0.1.1", x, 5000, 9, 1, 7L, "1001", "0.0.1.1")), book, "w1");
        }
        String path = TestUtils.getFileSavePath_V7(js.activity) + "1001/1001_w1.txt";
        String text = read(path);
        assertTrue(text.startsWith("\nTSD_{"));
        assertEquals(1, BookUtil.countStr(text, "TSD_"));
        // substring(5) skips the leading newline and the four characters of "TSD_" so only the dot
        // objects remain.
        String[] dots = new BookUtil().getDotInfoList(text.substring(5));
        assertEquals(2, dots.length);
        Map<?, ?> dot = new Gson().fromJson(dots[1], Map.class);
        // Gson parses JSON numbers in a raw Map as doubles, hence 4100.0 and -114.0.
        assertEquals(4100.0, dot.get("nX"));
        assertEquals(-114.0, dot.get("st"));
        assertEquals("0.0.1.1", dot.get("bP"));

        // The zip holds exactly one entry, named after the student and work with a trailing
        // underscore, and its content equals the trail text.
        String zip = FileZonversionZipUtil.generateFile_V7(js.activity, "1001", "w1", path);
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(1, z.size());
            ZipEntry entry = z.getEntry("1001_w1_.txt");
            assertEquals(text, new String(z.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
        }
        // Zipping a missing file returns null and sends a type 1 notice to the JS side.
        assertNull(FileZonversionZipUtil.generateFile_V7(js.activity, "1001", "w1", path + ".none"));
        assertTrue(js.events.contains("EventPenNotice {\"type\":1,\"message\":\"作业提交失败,轨迹文件压缩失败\"}"));
    }

    @Test
    public void initUrlSplitsTheUploadUrlIntoHostAndPath() {
        // The host keeps the scheme and port and the path starts at the first slash after them; a
        // URL with no path gives an empty path.
        UrlManage.initUrl("http://h.example/api", "p", "https://up.example:8443/a/fileUpload", "c", 11, "1");
        assertEquals("https://up.example:8443", UrlManage.getUploadUrl());
        assertEquals("/a/fileUpload", UrlManage.getUpload_Path());
        UrlManage.initUrl("http://h.example/api", "p", "http://up.example", "c", 11, "1");
        assertEquals("http://up.example", UrlManage.getUploadUrl());
        assertEquals("", UrlManage.getUpload_Path());
    }
}

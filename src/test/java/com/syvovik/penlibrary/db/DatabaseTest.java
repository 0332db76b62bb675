/*
 * Checks the greenDAO layer in three ways. The dev open helper must rebuild tables when opening a
 * database one schema version behind. The Info and teacher-mark converters must survive a write
 * followed by a fresh read. insertOrReplace on NewTsdBookData must overwrite by book id.
 * session.clear() before each read empties the session's entity cache so the values come back from
 * SQLite rather than from objects already held.
 */
package com.syvovik.penlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean.PaperMark.Info;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.Info_Converter;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.TeacherMarkArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void devOpenHelperUpgradesAnOlderDatabaseByRecreatingAllTables() {
        SQLiteDatabase old = context.openOrCreateDatabase("old.db", 0, null);
        old.execSQL("CREATE TABLE BOOK_DATA (_id INTEGER PRIMARY KEY, STU_ID TEXT)");
        old.execSQL("INSERT INTO BOOK_DATA (STU_ID) VALUES ('1001')");
        // A version one below SCHEMA_VERSION makes the next open run the upgrade.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        DaoSession session = DaoMaster.newDevSession(context, "old.db");
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
        // The old row is gone and NewWorkInfo's table, which the old file lacked, now exists, so
        // the tables were dropped and recreated.
        assertEquals(0, session.getBookDataDao().count());
        assertEquals(0, session.getNewWorkInfoDao().count());
        session.insert(new BookData());
        session.getDatabase().close();
        // Reopening at the current version runs no upgrade, so the row inserted above survives.
        assertEquals(1, DaoMaster.newDevSession(context, "old.db").getBookDataDao().count());
    }

    @Test
    public void convertersRoundTripAndInsertOrReplaceOverwritesTheSameBookId() {
        Info_Converter infoConverter = new Info_Converter();
        // A null Info is stored as an empty string, and an empty string reads back as null.
        assertEquals("", infoConverter.convertToDatabaseValue(null));
        assertNull(infoConverter.convertToEntityProperty(""));

        DaoSession session = DaoMaster.newDevSession(context, "t.db");
        NewTsdBookDataDao pages = session.getNewTsdBookDataDao();
        Info info = new Gson().fromJson("{\"area\":[{\"workId\":\"w1\",\"end_h\":400}],\"cmt_area\":[{\"workId\":\"w1\",\"correct_x\":400}]}", Info.class);
        pages.insertOrReplaceInTx(Arrays.asList(page("0.0.1.1_w1", "w1", info), page("0.0.1.1_w2", "w2", null)));
        session.clear();
        Info stored = pages.load("0.0.1.1_w1").getInfo();
        assertEquals(400, stored.getArea().get(0).getEnd_h());
        assertEquals(400, stored.getCmt_area().get(0).getCorrect_x());
        assertNull(pages.load("0.0.1.1_w2").getInfo());
        pages.insertOrReplaceInTx(Collections.singletonList(page("0.0.1.1_w1", "w9", null)));
        session.clear();
        assertEquals(2, pages.count());
        assertEquals("w9", pages.load("0.0.1.1_w1").getWorkId());

        TeacherMarkArea area = new TeacherMarkArea();
        area.setPageNum("0.0.1.1");
        TeacherMarkArea.TeaExam exam = new TeacherMarkArea.TeaExam();
        exam.setMark(true);
        area.setTeaExam(Collections.singletonList(exam));
        NewWorkInfo work = new NewWorkInfo();
        work.setWorkId_parentId("w1_p1");
        work.setMark(Collections.singletonList(area));
        // The mark list passes through its converter on insert, and after the cache is cleared it
        // comes back with its page and mark intact.
        session.insert(work);
        session.clear();
        TeacherMarkArea loaded = session.getNewWorkInfoDao().load("w1_p1").getMark().get(0);
        assertEquals("0.0.1.1", loaded.getPageNum());
        assertTrue(loaded.getTeaExam().get(0).getMark());
    }

    private static NewTsdBookData page(String bookId, String workId, Info info) {
        NewTsdBookData page = new NewTsdBookData();
        page.setBook_Id(bookId);
        page.setWorkId(workId);
        page.setInfo(info);
        return page;
    }
}

/*
 * Robolectric tests for PenCommitModule's resubmission and record calls, run against the pen
 * library's database and the local school server. Helpers insert a BookData with a matching
 * RecordBookData, or NewTsdBookData pages and NewWorkInfo works, and write a one-point trail file.
 * Each test then calls the module through JsSide, reads callbacks in call order, waits for
 * EventPenNotice events and counts new server submissions by prefix. In these tests, a successful
 * resubmission ends with commit status 4 and a failed one with status 3.
 */
package com.syvovik.huiban.penlibrary;

import com.google.gson.Gson;
import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.syvovik.huiban.penlibrary.util.BookUtil;
import com.syvovik.huiban.penlibrary.util.TestUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenCommitTest {
    private JsSide js;
    private DbManager db;

    @Before
    public void setUp() {
        js = new JsSide();
        js.login();
        // Drops the initPen callback from login, so reCommit callbacks start at index 0.
        js.callbacks.clear();
        db = PenLibraryInit.getInstance().getDbManager();
    }

    /**
     * The book is saved first so that b.getId() has a value for the record, which shares that id,
     * the student, the page and the status.
     */
    private BookData book(String workId, String bookPage, String dotInfo, int status) {
        BookData b = new BookData();
        b.setStuId("1001");
        b.setWorkId(workId);
        b.setBookPage(bookPage);
        b.setPenSource(2);
        b.setDotInfo(dotInfo);
        b.setCommitStatus(status);
        db.insertOrUpdate(b);
        db.insert(new RecordBookData(b.getId(), "1001", bookPage, "t", status, 1L, "s"));
        return b;
    }

    private String trail(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "\nTSD_{\"bP\":\"0.0.1.1\",\"nX\":4000.0,\"nY\":5000.0,\"st\":-114}");
        return file.getPath();
    }

    /**
     * Submissions pile up on the shared server across tests, so only entries after index before
     * are counted.
     */
    private long submitted(int before, String prefix) {
        List<String> all = JsSide.server().submissions();
        return all.subList(before, all.size()).stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Only a prefix, since the notice JSON goes on after the type field.
     */
    private String notice(int type) {
        return "EventPenNotice {\"type\":" + type + ",";
    }

    @Test
    public void reCommitResubmitsTheStoredTrailAndRefreshesTheRecord() throws Exception {
        // Unknown id 99 answers 1004; a book already in status 2 answers 2002 and keeps status 2
        // on both the entity and its record.
        BookData running = book("w1", "0.0.1.2", "", 2);
        js.call("PenCommitModule", "reCommit", "1001", "99", null);
        js.call("PenCommitModule", "reCommit", "1001", String.valueOf(running.getId()), null);
        assertEquals(Arrays.asList(1004, 2002), js.callbacks);
        assertEquals(2, running.getCommitStatus());
        assertEquals(2, db.findRecord(running.getId()).getCommitStatus());

        // A status-1 book with a readable trail answers 2002 at once; the submission and the
        // status change finish later, marked by notice type 6.
        BookData b = book("w1", "0.0.1.1", trail(new File(js.activity.getFilesDir(), "t/trail.txt")), 1);
        int before = JsSide.server().submissions().size();
        js.call("PenCommitModule", "reCommit", "1001", String.valueOf(b.getId()), null);
        assertEquals(2002, js.callbacks.get(2));
        js.awaitEvent(notice(6));
        // The expected prefix combines the book's student, work, page and pen source values,
        // followed by an http URL.
        assertEquals(1, submitted(before, "1001|w1|0.0.1.1|2|http"));
        // The DAO session caches entities, so it is cleared to read status 4 from the database
        // instead of from the in-memory objects.
        db.getDaoSession().clear();
        assertEquals(4, db.findBookById("1001", String.valueOf(b.getId())).getCommitStatus());
        assertEquals(4, db.findRecord(b.getId()).getCommitStatus());
        assertTrue(js.events.stream().anyMatch(e -> e.startsWith("EventBookRefresh {") && e.contains("\"commitStatus\":4")));
    }

    @Test
    public void reCommitOfAWorkTheServerDoesNotKnowRemovesTheBook() throws Exception {
        // Work w9 is one the server does not know, so the status-3 book gets notice type 1 and
        // both the book and its record are deleted.
        BookData b = book("w9", "0.0.1.9", trail(new File(js.activity.getFilesDir(), "t/w9.txt")), 3);
        js.call("PenCommitModule", "reCommit", "1001", String.valueOf(b.getId()), null);
        assertTrue(js.awaitEvent(notice(1)).contains("作业不存在，无法提交"));
        assertNull(db.findBookById("1001", String.valueOf(b.getId())));
        assertNull(db.findRecord(b.getId()));
    }

    @Test
    public void reCommitV7ResubmitsTheStoredWork() throws Exception {
        db.insertOrUpdate(page());
        db.insertOrUpdate(work("1001", "w1", "p1", true, 3, 1));
        // V7 trails sit under the V7 save path as stuId/stuId_workId.txt; after success both the
        // file and work w1_p1 are removed, which may lag and so is awaited.
        File file = new File(TestUtils.getFileSavePath_V7(js.activity) + "1001/1001_w1.txt");
        trail(file);

        int before = JsSide.server().submissions().size();
        js.call("PenCommitModule", "reCommit_V7", "1001", "w1", "p1", null);
        assertEquals(2002, js.callbacks.get(0));
        js.awaitEvent(notice(6));
        assertEquals(1, submitted(before, "1001|w1|0.0.1.1|2|http"));
        JsSide.await(() -> !file.exists() && db.findByWorkIdAndStuId("1001", "w1", "w1_p1") == null, "work removed");

        // With no stored work w7_p7, the failure notice is already present when the call returns.
        js.call("PenCommitModule", "reCommit_V7", "1001", "w7", "p7", null);
        assertTrue(js.events.contains("EventPenNotice {\"type\":1,\"message\":\"作业提交失败,请重新作答!\"}"));
    }

    @Test
    public void aResubmissionWhoseTrailCannotBeZippedIsMarkedFailed() throws Exception {
        String zipFailed = "EventPenNotice {\"type\":1,\"message\":\"作业提交失败,轨迹文件压缩失败\"}";
        // A dotInfo path that was never written cannot be zipped, so both rows switch to status 3
        // as soon as the call returns.
        BookData lost = book("w1", "0.0.1.1", new File(js.activity.getFilesDir(), "t/gone.txt").getPath(), 1);
        js.call("PenCommitModule", "reCommit", "1001", String.valueOf(lost.getId()), null);
        assertEquals(3, db.findBookById("1001", String.valueOf(lost.getId())).getCommitStatus());
        assertEquals(3, db.findRecord(lost.getId()).getCommitStatus());

        BookData unwritable = book("w2", "0.0.1.1", trail(new File(js.activity.getFilesDir(), "t/w2.txt")), 1);
        // A plain file placed where the 1001/w2 zip folder would go makes zipping fail even though
        // the trail exists.
        File zipFolder = new File(BookUtil.getFileSavePath(js.activity, "1001/w2"));
        zipFolder.getParentFile().mkdirs();
        assertTrue(zipFolder.createNewFile());
        js.call("PenCommitModule", "reCommit", "1001", String.valueOf(unwritable.getId()), null);
        assertEquals(3, db.findRecord(unwritable.getId()).getCommitStatus());

        // No V7 trail is written here, so this resubmission fails the same way, and the
        // zip-failure notice is counted once for each of the three cases.
        db.insertOrUpdate(page());
        db.insertOrUpdate(work("1001", "w1", "p1", true, 1, 1));
        js.call("PenCommitModule", "reCommit_V7", "1001", "w1", "p1", null);
        assertEquals(3, db.findByWorkIdAndStuId("1001", "w1", "w1_p1").getCommitStatus());
        assertEquals(3, js.events.stream().filter(zipFailed::equals).count());
    }

    private NewTsdBookData page() {
        NewTsdBookData page = new NewTsdBookData();
        page.setBook_Id("0.0.1.1_w1");
        page.setStuId("1001");
        page.setBookPage("0.0.1.1");
        page.setWorkId("w1");
        page.setParentId("p1");
        page.setPenSource(2);
        return page;
    }

    /**
     * The key is workId and parentId joined by an underscore, matching the w1_p1 lookups.
     */
    private NewWorkInfo work(String stuId, String workId, String parentId, boolean shown, int status, long month) {
        NewWorkInfo w = new NewWorkInfo();
        w.setStuId(stuId);
        w.setWorkId(workId);
        w.setParentId(parentId);
        w.setWorkId_parentId(workId + "_" + parentId);
        w.setIsShowCommitRecord(shown);
        w.setCommitStatus(status);
        w.setBookPage("0.0.1.1");
        w.setMonth(month);
        return w;
    }

    @Test
    public void commitRecordsAreTheStudentsOwnAndRemoveAllClearsTheV7Tables() {
        // Three records, two of them belonging to student 1001; getCommitRecord returns only those
        // two, with id 2 before id 1.
        db.insert(new RecordBookData(1L, "1001", "0.0.1.1", "a", 4, 10L, "s"));
        db.insert(new RecordBookData(2L, "1001", "0.0.1.2", "b", 3, 20L, "s"));
        db.insert(new RecordBookData(3L, "1002", "0.0.1.1", "c", 4, 30L, "s"));
        // Only w1_p1 both belongs to student 1001 and is marked shown, and it is the only work
        // getCommitRecord_V7 returns.
        db.insertOrUpdate(work("1001", "w1", "p1", true, 1, 1));
        db.insertOrUpdate(work("1001", "w2", "p2", false, 1, 2));
        db.insertOrUpdate(work("1002", "w3", "p3", true, 1, 3));
        NewTsdBookData page = new NewTsdBookData();
        page.setBook_Id("0.0.1.1_w1");
        db.insertOrUpdate(page);

        // The cast makes null a single vararg element, which JsSide turns into a callback; without
        // the cast the whole argument array would be null.
        js.call("PenCommitModule", "getCommitRecord", (Object) null);
        js.call("PenCommitModule", "getCommitRecord_V7", (Object) null);
        Gson gson = new Gson();
        RecordBookData[] records = gson.fromJson((String) js.callbacks.get(0), RecordBookData[].class);
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(records[0].getId(), records[1].getId()));
        NewWorkInfo[] works = gson.fromJson((String) js.callbacks.get(1), NewWorkInfo[].class);
        assertEquals(1, works.length);
        assertEquals("w1_p1", works[0].getWorkId_parentId());
        assertEquals("1001", works[0].getStuId());

        js.events.clear();
        // removeAll empties the work and page tables but keeps all three commit records, then
        // sends EventBookRefresh with no data.
        js.call("PenCommitModule", "removeAll");
        assertEquals(0, db.getDaoSession().getNewWorkInfoDao().count());
        assertEquals(0, db.getDaoSession().getNewTsdBookDataDao().count());
        assertEquals(3, db.getDaoSession().getRecordBookDataDao().count());
        assertTrue(js.events.contains("EventBookRefresh "));
    }
}

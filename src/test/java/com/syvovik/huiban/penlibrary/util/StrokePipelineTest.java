/*
 * Runs whole strokes through the Tstudy stream callback against the school server and checks each
 * step. Those steps are fetching the paper on a page's first stroke, the trail file of a work, the
 * commit record the JS side reads, and submission once enough points fall in the commit box.
 * Helpers turn page points into pen units and wait on events, rows or files through JsSide.await.
 * Server submissions are counted by prefix. The static time counter gives every stroke a larger
 * time stamp than the one before, across tests.
 */
package com.syvovik.huiban.penlibrary.util;

import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.penlibrary.db.DaoSession;
import com.syvovik.retrofitlibrary.UrlManage;
import com.tstudy.blepenlib.callback.BlePenStreamCallback;
import com.tstudy.blepenlib.data.CoordinateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StrokePipelineTest {
    private static final String P1 = "0.0.1.1", P2 = "0.0.1.2";
    /**
     * Three page points, (420,520), (440,530) and (460,540), that fall in the commit box of work
     * w1 on page 0.0.1.1.
     */
    private static final int[] BOX_W1 = {420, 520, 440, 530, 460, 540};
    /**
     * Static so time stamps keep rising across tests in one JVM; stroke() increments it before
     * use.
     */
    private static long time = 1_000_000;
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide();
        js.login();
    }

    @Test
    public void strokesOnAPageBecomeASubmittedWork() {
        // Counted first so the check at the end looks only at the increase.
        int before = submitted("1001|w1|0.0.1.1|2|");
        open(P1, BOX_W1);
        // Opening the page with a stroke in the box before any answer gives a type 12 notice, and
        // the work stays at status 1 with no records.
        assertTrue(js.events.contains("EventPenNotice {\"type\":12,\"message\":\"请作答后，再进行提交！\"}"));
        assertEquals("p1", dao().getNewTsdBookDataDao().load("0.0.1.1_w1").getParentId());
        assertEquals(1, work("w1_p1").getCommitStatus());
        assertEquals("[]", records());
        // An answer stroke is written to w1's trail under its time stamp and makes the work appear
        // in the commit records.
        long t = stroke(P1, 100, 100, 120, 120, 140, 140);
        File trail = trail("w1");
        JsSide.await(() -> read(trail).contains("\"tm\":" + t) && work("w1_p1").getIsShowCommitRecord(), "area stroke");
        assertTrue(records().contains("\"workId\":\"w1\""));
        // Three points in the box now submit the work; the trail file is then deleted and the work
        // row removed.
        stroke(P1, BOX_W1);
        js.awaitEvent("EventPenNotice {\"type\":6,\"message\":\"提交成功\"");
        JsSide.await(() -> !trail.exists(), "trail file deleted");
        assertEquals(before + 1, submitted("1001|w1|0.0.1.1|2|"));
        assertNull(work("w1_p1"));
    }

    @Test
    public void aCommitNeedsThreePointsInTheBoxWidenedRightAndDownAndNoCommitInProgress() {
        open(P1, 100, 450, 110, 450);
        // pen-down and pen-up repeat the first and last point: (450,530) counts twice, (395,530) and (450,495) never
        assertNothingCommitted(stroke(P1, 395, 530, 450, 495, 450, 530), 1);
        NewWorkInfo work = work("w1_p1");
        work.setCommitStatus(2);
        dao().getNewWorkInfoDao().update(work);
        // Status 2 blocks a commit even though the stroke ends on the three box points.
        assertNothingCommitted(stroke(P1, 100, 100, 100, 110, 100, 120, 420, 520, 440, 530, 460, 540), 2);
        work.setCommitStatus(1);
        dao().getNewWorkInfoDao().update(work);
        // The points (505,520) and (450,565) lie right of and below the three-point box and still
        // commit once the status is back to 1.
        stroke(P1, 505, 520, 450, 565);
        js.awaitEvent("EventPenNotice {\"type\":6");
    }

    @Test
    public void onATwoClassPageOnlyTheClassWrittenInIsShownAndSubmitted() {
        int w2 = submitted("1001|w2|"), w3 = submitted("1001|w3|0.0.1.2|2|");
        open(P2, 100, 100, 100, 600);
        // A stroke at y 500 to 540 falls in w3's class only, so only w3 appears in the commit
        // records.
        stroke(P2, 100, 500, 100, 520, 100, 540);
        JsSide.await(() -> work("w3_p2").getIsShowCommitRecord(), "w3 shown");
        String records = records();
        assertTrue(records.contains("\"workId\":\"w3\""));
        assertFalse(records.contains("\"workId\":\"w2\""));
        // The box stroke at (420..460, 760..780) submits w3 and leaves w2's count unchanged.
        stroke(P2, 420, 760, 440, 770, 460, 780);
        js.awaitEvent("EventPenNotice {\"type\":6");
        assertEquals(w3 + 1, submitted("1001|w3|0.0.1.2|2|"));
        assertEquals(w2, submitted("1001|w2|"));
    }

    @Test
    public void aFailedUploadOrARefusedWorkLeavesStatus3AndNotices() throws IOException {
        open(P1, 100, 450, 110, 450);
        int closed;
        // Binding port 0 and closing the socket leaves a local port with no listener, so the
        // upload connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        uploadTo(closed);
        stroke(P1, BOX_W1);
        js.awaitEvent("EventPenNotice {\"type\":1,\"message\":\"作业提交失败,请重新提交!\"");
        // A failed upload leaves the work at status 3 along with a type 1 notice.
        assertEquals(3, work("w1_p1").getCommitStatus());
        // an upload on another server gives a fullPath the school server does not know (1232)
        SchoolServer other = SchoolServer.start(0, new File("stubs/school-server"));
        try {
            uploadTo(other.port());
            stroke(P1, BOX_W1);
            js.awaitEvent("EventPenNotice {\"type\":7,\"message\":\"作业提交失败\",\"data\":\"workId:w1\"}");
        } finally {
            other.stop();
        }
        // The refused work gives both a type 7 and a type 1 notice and stays at status 3, and no
        // type 6 success notice is sent in either case.
        assertTrue(js.events.contains("EventPenNotice {\"type\":1,\"message\":\"作业提交失败\",\"data\":\"workId:w1\"}"));
        assertEquals(3, work("w1_p1").getCommitStatus());
        assertEquals(0, count("EventPenNotice {\"type\":6"));
    }

    @Test
    public void anUnknownPageIsReportedOnlyForStrokesOfMoreThanThreeDots() {
        // A one-point stroke streams three dots and a two-point stroke four, so only the second
        // reports the unknown page; the pause shows no further notice arrives.
        stroke("0.0.9.9", 100, 100);
        stroke("0.0.9.9", 100, 100, 110, 110);
        js.awaitEvent("EventPenNotice {\"type\":5,\"message\":\"非本人答题卡，请核对后再作答\"}");
        pause();
        assertEquals(1, count("EventPenNotice {\"type\":5"));
    }

    /** A stroke as the pen streams it: pen-down, a move per page point (x, y), pen-up; returns its time stamp. */
    private long stroke(String page, int... xy) {
        BlePenStreamCallback pen = PenLibraryInit.getInstance().getPenInitUtils().blePenStreamCallback;
        // Every dot of one stroke shares this time stamp.
        long t = ++time;
        pen.onCoordDraw(dot(-26, page, xy[0], xy[1], t));
        // xy must hold whole (x, y) pairs; each pair becomes one move dot.
        for (int i = 0; i < xy.length; i += 2) {
            pen.onCoordDraw(dot(-114, page, xy[i], xy[i + 1], t));
        }
        pen.onCoordDraw(dot(-25, page, xy[0], xy[1], t));
        return t;
    }

    private static CoordinateInfo dot(int state, String page, int x, int y, long t) {
        CoordinateInfo dot = new CoordinateInfo();
        dot.state = state;
        dot.pageAddress = page;
        // Page points scale to pen units by 5600/595 in x and 7920/842 in y, then round: (100,100)
        // becomes (941,941).
        dot.coordX = Math.round(x * 5600f / 595);
        dot.coordY = Math.round(y * 7920f / 842);
        dot.coordForce = 100;
        dot.timeLong = t;
        return dot;
    }

    /** The first stroke on a page: waits for the paper to be fetched, stored and the stroke matched. */
    private void open(String page, int... xy) {
        // The refresh count is taken before the stroke, so only a new EventBookRefresh ends the
        // wait.
        int refreshes = count("EventBookRefresh");
        stroke(page, xy);
        JsSide.await(() -> count("EventBookRefresh") > refreshes, "paper " + page);
    }

    private void assertNothingCommitted(long t, int status) {
        // Waits until the stroke reaches the trail, then pauses so a commit that would follow has
        // time to show before the status and notice checks.
        JsSide.await(() -> read(trail("w1")).contains("\"tm\":" + t), "stroke saved");
        pause();
        assertEquals(status, work("w1_p1").getCommitStatus());
        assertEquals(0, count("EventPenNotice {\"type\":6"));
    }

    private static void uploadTo(int port) {
        // Only the upload URL changes, and the other UrlManage values are passed back as they are.
        UrlManage.initUrl(UrlManage.BASE_URL, UrlManage.PREVIEW_URL, "http://127.0.0.1:" + port + "/upload/fileUpload",
                UrlManage.CONTROLS_BASEURL, UrlManage.CLIENT_ID, UrlManage.VERSION_CODE);
    }

    private String records() {
        js.call("PenCommitModule", "getCommitRecord_V7", (Object) null);
        // The last callback holds the commit record string returned by this call.
        return (String) js.callbacks.get(js.callbacks.size() - 1);
    }

    private int count(String prefix) {
        return (int) js.events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static int submitted(String prefix) {
        return (int) JsSide.server().submissions().stream().filter(s -> s.startsWith(prefix)).count();
    }

    private static DaoSession dao() {
        return PenLibraryInit.getInstance().getDbManager().getDaoSession();
    }

    private static NewWorkInfo work(String key) {
        return dao().getNewWorkInfoDao().load(key);
    }

    private File trail(String workId) {
        return new File(TestUtils.getFileSavePath_V7(js.activity) + "1001/1001_" + workId + ".txt");
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so await conditions can poll before the trail exists.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void pause() {
        // Waits about 500 ms of wall time through JsSide.await.
        long end = System.currentTimeMillis() + 500;
        JsSide.await(() -> System.currentTimeMillis() > end, "pause");
    }
}

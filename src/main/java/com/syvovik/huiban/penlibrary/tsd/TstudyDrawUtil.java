/*
 * Turns a stream of pen dots into strokes for one page, checks whether a finished stroke reaches a
 * commit area, and if so hands the page on for submission. compareDot buffers dots until one with
 * state -25 arrives, rebuilds the stroke with -26 and -25 marker copies, and passes it with its
 * page key to dotManager_v7. dotManager_v7 looks up the page's book data and runs area matching on
 * a background thread. The older path (dotManager, matchFinishDot, sqlProcess) stores dots in the
 * database, counts scaled dots inside the page's correction rectangle and reloads all stored dots
 * of the page to commit them. Pen coordinates are scaled to a canvas size picked by page type, and
 * one drawing view per page address is kept in drawViewMap.
 */
package com.syvovik.huiban.penlibrary.tsd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean;
import com.syvovik.huiban.penlibrary.data.PaperData;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.NewTsdBookData;
import com.syvovik.huiban.penlibrary.db.bean.NewWorkInfo;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.huiban.penlibrary.util.DrawUtil;
import com.tstudy.blepenlib.data.CoordinateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton reached through getInstance; rcList, tstudyDotInfoList and drawViewMap are not
 * declared here and are inherited, so their contents persist across calls.
 */
public class TstudyDrawUtil extends DrawUtil<TstudyDrawView, TstudyDotInfo> {
    private static final String TAG = "TstudyDrawUtil";
    /**
     * Single instance, created lazily by the first getInstance call.
     */
    private static TstudyDrawUtil bookDataUtil;
    private static ThreadPoolExecutor executorService;

    private List<TstudyDotInfo> offLineData = new ArrayList<>();

    public static TstudyDrawUtil getInstance(Context mContext) {
        // Every call replaces the shared static context, even after the instance exists, so views
        // built later use the most recently passed context.
        TstudyDrawUtil.mContext = mContext;
        if (bookDataUtil == null) {
            bookDataUtil = new TstudyDrawUtil();
            bookDataUtil.init();
            // Fixed pool of twice the processor count, e.g. 8 threads on a 4-core device, with
            // core and maximum size equal.
            int CUP_NUM = Runtime.getRuntime().availableProcessors();
            int CorePoolSize = 2 * CUP_NUM;
            ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(512);
            // Once all threads are busy and the 512-slot queue is full, DiscardPolicy drops new
            // tasks without raising an error.
            ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor.DiscardPolicy();
            executorService = new ThreadPoolExecutor(CorePoolSize, CorePoolSize, 0, TimeUnit.SECONDS, workQueue, handler);
        }
        return bookDataUtil;
    }

    /**
     * Every dot is buffered in rcList, and only a dot with state -25 triggers processing of
     * everything buffered so far; dots whose state is not -26, -114 or -25 never reach the rebuilt
     * stroke.
     */
    @Override
    public void compareDot(TstudyDotInfo coordinateInfo, boolean isOffUDisk) {
        rcList.add(coordinateInfo);
        Log.e(TAG, "compareDot: ----0000--0000-----" + coordinateInfo.toString());
        if (coordinateInfo.state == -25) {//落笔
            List<TstudyDotInfo> dotInfoList = new ArrayList<>();
            // Moving the buffer into tstudyDotInfoList and clearing rcList lets the next stroke
            // start from an empty buffer.
            tstudyDotInfoList.addAll(rcList);
            rcList.clear();
            String pageAddress = "";
            // Example: buffered states -26 A, -114 B, -114 C, -25 D produce the list B with state
            // -26, B, C, C with state -25, and the page key taken from C.
            for (int i = 0; i < tstudyDotInfoList.size(); i++) {
                if (tstudyDotInfoList.get(i).state == -26) {//落笔点
                    int nextIndex = i + 1;
                    if (nextIndex < tstudyDotInfoList.size()) {
                        TstudyDotInfo dotInfo = tstudyDotInfoList.get(nextIndex);
                        if (dotInfo.state == -114) {
                            // The start marker copies the position, page and time of the -114 dot
                            // that follows, not of the -26 dot itself, and stamps the current
                            // Constant.stuId.
                            dotInfoList.add(new TstudyDotInfo(-26,
                                    dotInfo.pageAddress,
                                    dotInfo.nX,
                                    dotInfo.nY,
                                    dotInfo.nForce,
                                    dotInfo.strokeNum,
                                    dotInfo.time,
                                    Constant.stuId,
                                    dotInfo.bookPage));
                        }
                    }
                } else if (tstudyDotInfoList.get(i).state == -114) {//划线/圈点
                    // The last -114 dot's bookPage becomes the page key; with no -114 dot the key
                    // stays empty and dotManager_v7 returns at once.
                    pageAddress = tstudyDotInfoList.get(i).bookPage;
                    dotInfoList.add(tstudyDotInfoList.get(i));
                } else if (tstudyDotInfoList.get(i).state == -25) {//落笔
                    int beforIndex = i - 1;
                    if (beforIndex >= 0 && beforIndex < tstudyDotInfoList.size()) {
                        TstudyDotInfo dotInfo = tstudyDotInfoList.get(beforIndex);
                        if (dotInfo.state == -114) {
                            // The end marker copies the -114 dot just before the lift, with state
                            // -25.
                            dotInfoList.add(new TstudyDotInfo(-25,
                                    dotInfo.pageAddress,
                                    dotInfo.nX,
                                    dotInfo.nY,
                                    dotInfo.nForce,
                                    dotInfo.strokeNum,
                                    dotInfo.time,
                                    Constant.stuId,
                                    dotInfo.bookPage));
                        }
                    }
                }
            }
            // Clearing here means each lift processes only the dots received since the previous
            // lift.
            tstudyDotInfoList.clear();
            Log.e(TAG, "compareDot: ------111-----" + dotInfoList.size());
            dotManager_v7(dotInfoList, pageAddress, isOffUDisk);
        }
    }


    /**
     * 点信息管理
     **/
    protected void dotManager_v7(final List<TstudyDotInfo> dotList,
                                 final String finalBookPageKey,
                                 final boolean isOffLine) {
        if (TextUtils.isEmpty(finalBookPageKey) ||
                finalBookPageKey.equals("0.0.0.0")) {
            return;
        }
        // A null result drops the stroke without matching.
        NewTsdBookData bookData = getTsdBookData_parV7(dotList, finalBookPageKey, dotList.size(), isOffLine);
        if (bookData != null) {
            // Each stroke gets a newly created cached pool, so matching and commit run off the
            // caller's thread rather than on executorService.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // A non-null area means the stroke hit a commit area; that string is passed
                    // unchanged to the commit step.
                    String area = matchFinishDot_V7(bookData, dotList, finalBookPageKey, bookData.getMoreClass());
                    if (null != area) {
                        Log.e(TAG, "run: 在提交区域");
                        Log.e(TAG, "执行提交逻辑: 全部批阅完成，执行提交逻辑");
                        assemblyDataAndCommit(area, finalBookPageKey, isOffLine);
                    } else {
                        Log.e(TAG, "run: 不在--提交区域");
                    }
                }
            });
        }
    }

    protected String matchFinishDot_V7(NewTsdBookData bookData, List<TstudyDotInfo> dotList,
                                       String finalBookPageKey, boolean moreClass) {
        if (bookData == null) {
            Log.e(TAG, "matchFinishDot_V7:  数据库内没信息，不进行匹配");
            return null;
        }
        NewPaperMarkBean.PaperMark.Info info = bookData.getInfo();
        List<NewPaperMarkBean.PaperMark.Info.Cmt_area> cmt_areas = info.getCmt_area();

        // The pass over info.getArea() runs before the commit-area pass, and only the commit-area
        // pass decides the returned value.
        judgeTrajectoryWhereArea(dotList, info.getArea(), bookData);
        return judgeTrajectoryWhereCommitArea(dotList, cmt_areas, bookData, finalBookPageKey);
    }

    /**
     * 组装数据并提交
     **/
    @Override
    public void assemblyDataAndCommit(String area, String finalBookPageKey, boolean isOffLine) {
        // Only the area and page key are forwarded; the offline flag does not reach the V7 commit.
        assemblyDataAndCommit_V7(area, finalBookPageKey);
    }

    /**
     * 点信息管理
     **/
    @Override
    @Deprecated
    protected void dotManager(final List<TstudyDotInfo> dotList, final String finalBookPageKey, final boolean isOffLine) {
        if (TextUtils.isEmpty(finalBookPageKey) ||
                finalBookPageKey.equals("0.0.0.0")) {
            return;
        }
        // Dots are persisted before the book lookup, so they are stored even when the page has no
        // book data.
        for (TstudyDotInfo dotInfo : dotList) {
            PenLibraryInit.getInstance().getDbManager().insert(dotInfo);
        }
        BookData bookData = getBookData(finalBookPageKey, dotList.size(), isOffLine);
        if (bookData == null) return;
        // Pages still in the unrequested state are neither matched nor committed.
        if (bookData.getCommitStatus() == NewWorkInfo.STATUS_UNREQUEST) return;
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Commit runs only when matchFinishDot finds at least three dots inside the
                // correction rectangle.
                if (matchFinishDot(dotList, finalBookPageKey, Constant.stuId, isOffLine)) {
                    sqlProcess(finalBookPageKey, isOffLine);
                }
            }
        });
    }

    @Override
    public void sqlProcess(String key, boolean isOffLine) {
        BookData note = searchData(Constant.stuId, key);
        boolean onLine;
        // Uncommitted, previously failed and already successful pages go on to commit; any other
        // status, committing included, ends the call without action.
        if (note.getCommitStatus() == NewWorkInfo.STATUS_UNCOMMIT ||
                note.getCommitStatus() == NewWorkInfo.STATUS_COMMIT_FAILE ||
                note.getCommitStatus() == NewWorkInfo.STATUS_COMMIT_SUCCESS) {
            onLine = true;
        } else {
            onLine = false;
        }

        if (onLine) {
            Log.e(TAG, "sqlProcess: ---进入提交---" + note.toString());
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(11, "提交中"));
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(2, "获取离线数据结束"));
            // matchFinishDot returns false for a page whose stored status is committing.
            note.setCommitStatus(NewWorkInfo.STATUS_COMMITINGT);

            // A page whose stored student id differs from the current one is removed from the
            // database and its drawing view dropped, and nothing is committed.
            if (!Constant.stuId.equals(note.getStuId())) {
                PenLibraryInit.getInstance().sendPenNotice(new PenNotice(4, "非本人答题卡，请核对后再作答"));
                PenLibraryInit.getInstance().getDbManager().removeBook(note);
                drawViewMap.remove(key);
                return;
            }

            if (note != null) {
                String pageInfo = note.getPageInfo();
                String[] strings = null;
                if (pageInfo != null) {
                    // pageInfo may list several page keys separated by commas, e.g. p1,p2 gives
                    // two lookups; a single key becomes a one-element array and a null pageInfo
                    // yields no dots.
                    if (pageInfo.contains(",")) {
                        strings = pageInfo.split(",");
                    } else {
                        strings = new String[]{pageInfo};
                    }
                }
                List<TstudyDotInfo> infoList = new ArrayList<>();
                if (strings != null) {
                    for (String s : strings) {
                        infoList.addAll(PenLibraryInit.getInstance().getDbManager()
                                .findByBookIdInTsdDot(Constant.stuId, s));
                    }
                }
                // All stored dots of the listed pages for the current student are committed
                // together, not only the latest stroke.
                commitTrail(setDotInfo(infoList, note));
            }
        }
    }

    /**
     * 画点
     **/
    @Override
    protected void drawDot(TstudyDotInfo coordinateInfo, int pageType) {
        Log.e("拓思德测试", "drawDot");
        if (coordinateInfo == null) {
            return;
        }

        String pageAddr = coordinateInfo.pageAddress;
        TstudyDrawView drawView = null;
        // One view per page address is reused, so strokes on the same page accumulate on one
        // canvas.
        if (drawViewMap.containsKey(pageAddr)) {
            Log.e("拓思德测试", "drawDot_已经存在了:" + coordinateInfo.pageAddress);
            drawView = drawViewMap.get(pageAddr);
        } else {
            Log.e("拓思德测试", "drawDot——不存在，重新new:" + coordinateInfo.pageAddress);
            // A new view takes its width and height from the pen-init size table entry for
            // pageType and is cached before drawing.
            int[] xyMap = PenLibraryInit.getInstance().getPenInitUtils().getDrawXYMap().get(pageType);
            drawView = new TstudyDrawView(mContext, xyMap[0], xyMap[1]);
            drawViewMap.put(pageAddr, drawView);
        }
        drawView.draw(coordinateInfo);
    }

    /**
     * 判断是否有足够的点落在提交区域内
     */
    @Override
    protected boolean matchFinishDot(List<TstudyDotInfo> dotList, String bookPageKey, String userId, boolean isOffUDisk) {
        BookData bookData = searchData(userId, bookPageKey);
        boolean isCompleted = false;
        if (bookData == null) {
            return isCompleted;
        }
        // The page's detail JSON supplies the correction page and rectangle; a null parse result
        // means no match.
        PaperData paperData = PenLibraryInit.getGson().fromJson(bookData.getDetail(), PaperData.class);
        if (paperData == null) {
            return isCompleted;
        }
        String pageNum = paperData.getCorrect_pageNum();
        int correctX = paperData.getCorrect_x();
        int correctY = paperData.getCorrect_y();
        // Width and height are padded by 10 and the bounds are inclusive, e.g. x 100, y 200, w 50,
        // h 30 accept x from 100 to 160 and y from 200 to 240.
        int correctW = paperData.getCorrect_w() + 10;
        int correctH = paperData.getCorrect_h() + 10;
        float changedDotX, changedDotY;
        // Dots for any page other than the correction page never complete.
        if (!bookPageKey.equals(pageNum)) {
            Log.e(TAG, "run: ----bookPageKey--111==");
            return isCompleted;
        }
        int endCount = 0;
        /**是否已把第一个落在提交区域内的点标为落笔点*/
        boolean lbEndCount = false;

        for (TstudyDotInfo coordinate : dotList) {
            float[] coordinates = changeDrawDot(coordinate, bookData.getType());
            changedDotX = coordinates[0];
            changedDotY = coordinates[1];
            Log.e(TAG, "转换后x:" + changedDotX + "-----转换后：y:" + changedDotY);
            if (changedDotX >= correctX &&
                    changedDotX <= (correctX + correctW) &&
                    changedDotY >= correctY &&
                    changedDotY <= (correctY + correctH)) {
                // A page already committing returns false at its first dot inside the rectangle,
                // before any counting.
                if (bookData.getCommitStatus() == NewWorkInfo.STATUS_COMMITINGT) {
                    Log.e(TAG, "run: ----bookPageKey--222==");
                    return isCompleted;
                }
                endCount++;
                // The first dot inside the rectangle is rewritten in place to state -26, which
                // also changes the caller's list.
                if (!lbEndCount) {
                    if (coordinate.state != -26) {
                        coordinate.state = -26;
                    }
                    lbEndCount = true;
                }
            }
        }
        Log.e(TAG, "run: ----bookPageKey--endCount=" + endCount);
        // With the rectangle above, scaled dots at (110,210), (150,230) and (170,220) give
        // endCount 2, so no commit; one more dot inside would return true.
        if (endCount == 0) {
            Log.e(TAG, "run: ----bookPageKey--333==");
            return isCompleted;
        }
        /**只要有三个点在提交区域内才进行提交*/
        if (endCount >= 3) {
            isCompleted = true;
        }
        return isCompleted;
    }


    /**
     * 将笔的原始坐标按画布尺寸缩放
     */
    @Override
    public float[] changeDrawDot(TstudyDotInfo tstudyDotInfo, int pageType) {
        // Canvas size comes from getDrawHuiZhiXYMap, not from the pen-init table that drawDot
        // uses.
        int[] dotCoordinate = getDrawHuiZhiXYMap(pageType);
        float convertX = dotCoordinate[0];
        float convertY = dotCoordinate[1];
        float[] points = new float[]{tstudyDotInfo.nX, tstudyDotInfo.nY};
        float caledX, caledY;
        float scale_x, scale_y;
        // Raw coordinates are divided by 7920 by 5600, swapped to 5600 by 7920 when the canvas is
        // not wider than tall; all three sizes in getDrawHuiZhiXYMap are taller than wide, so the
        // second branch is the one taken.
        if (convertX > convertY) { //横屏
            caledX = 7920f;
            caledY = 5600f;
            scale_x = convertX / caledX;
            scale_y = convertY / caledY;
        } else {//竖屏
            caledX = 5600f;
            caledY = 7920f;
            scale_x = convertX / caledX;
            scale_y = convertY / caledY;
        }
        // Example for pageType 1 (1240 by 1754): nX 2800 times 1240/5600 gives 620, and nY 3960
        // times 1754/7920 gives 877.
        points[0] = (tstudyDotInfo.nX * scale_x);
        points[1] = (tstudyDotInfo.nY * scale_y);
        return points;
    }

    /**
     * Types 1 and 3 map to 1240 by 1754 and every other type to 595 by 842; the arrays are created
     * anew on each call, so a caller changing the result does not affect later calls.
     */
    public static int[] getDrawHuiZhiXYMap(int pageType) {
        // 涂鸦
        int[] draw = {1240, 1754};
        // 画板
        int[] draw_paintbord = {595, 842};
        // 透明，书贴画板
        int[] draw_viewLayer = {1240, 1754};
        int[] xyMap;
        switch (pageType) {
            case 3:
                xyMap = draw_viewLayer;
                break;
            case 1:
                xyMap = draw;
                break;
            default:
                xyMap = draw_paintbord;
                break;
        }
        return xyMap;
    }

    /**
     * This overload ignores its input; dot handling goes through the TstudyDotInfo version.
     */
    @Override
    public void compareDot(CoordinateInfo coordinateInfo, boolean isOffUDisk) {

    }
}

package com.syvovik.huiban.penlibrary.tql;

import android.content.Context;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.huiban.penlibrary.tsd.TstudyDrawUtil;
import com.syvovik.huiban.penlibrary.util.DrawUtil;
import com.tqltech.tqlpencomm.Dot;
import com.tstudy.blepenlib.data.CoordinateInfo;

import java.util.List;

/**
 * DrawUtil of the TQL pen (BluePenService). Each dot is turned into the TstudyDotInfo stroke form
 * as DrawUtil maps TQL dots (PEN_DOWN -26, PEN_MOVE -114, PEN_UP -25; x + fx/100, y + fy/100; the
 * page is BookID.PageID) and runs the V7 stroke pipeline of TstudyDrawUtil.
 */
public class TqlDrawUtil extends DrawUtil<DrawView, Dot> {
    private static TqlDrawUtil drawUtil;

    public static TqlDrawUtil getInstance(Context context) {
        TqlDrawUtil.mContext = context;
        if (drawUtil == null) {
            drawUtil = new TqlDrawUtil();
            drawUtil.init();
        }
        return drawUtil;
    }

    @Override
    public void compareDot(Dot dot, boolean isOffLine) {
        int state = -114;
        if (Dot.DotType.PEN_DOWN.equals(dot.type)) {
            state = -26;
        } else if (Dot.DotType.PEN_UP.equals(dot.type)) {
            state = -25;
        }
        String bookPage = dot.BookID + "." + dot.PageID;
        TstudyDotInfo dotInfo = new TstudyDotInfo(state, bookPage, dot.x + (float) (dot.fx / 100.0),
                dot.y + (float) (dot.fy / 100.0), dot.force, 0, dot.timelong, Constant.stuId, bookPage);
        TstudyDrawUtil.getInstance(mContext).compareDot(dotInfo, isOffLine);
    }

    @Override
    public void assemblyDataAndCommit(String area, String finalBookPageKey, boolean isOffLine) {
        assemblyDataAndCommit_V7(area, finalBookPageKey);
    }

    /**
     * The TQL pen sends no CoordinateInfo.
     */
    @Override
    public void compareDot(CoordinateInfo coordinateInfo, boolean isDraw) {
    }

    /**
     * The older stroke pipeline (dotManager, sqlProcess, matchFinishDot, drawDot) is the Tstudy
     * pen's; TQL dots take the V7 pipeline through compareDot.
     */
    @Override
    protected void dotManager(List<Dot> dots, String bookId, boolean isDraw) {
    }

    @Override
    public void sqlProcess(String bookId, boolean isDraw) {
    }

    @Override
    protected void drawDot(Dot dot, int type) {
    }

    @Override
    protected boolean matchFinishDot(List<Dot> dots, String finishBookId, String commitBookId, boolean isDraw) {
        return false;
    }
}

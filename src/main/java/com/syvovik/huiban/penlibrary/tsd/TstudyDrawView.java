package com.syvovik.huiban.penlibrary.tsd;

import android.content.Context;

import com.syvovik.huiban.penlibrary.db.bean.TstudyDotInfo;
import com.syvovik.huiban.penlibrary.tql.DrawView;

/**
 * A page's drawing of the Tstudy pen: each dot, scaled from the pen's 5600×7920 field to the
 * bitmap, continues the stroke from the previous dot; a pen-down dot starts a new one.
 */
public class TstudyDrawView extends DrawView {
    private float lastX;
    private float lastY;

    public TstudyDrawView(Context context, int width, int height) {
        super(context, width, height);
    }

    public void draw(TstudyDotInfo dotInfo) {
        float x = dotInfo.nX * bitmap.getWidth() / 5600f;
        float y = dotInfo.nY * bitmap.getHeight() / 7920f;
        if (dotInfo.state != -26) {
            canvas.drawLine(lastX, lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
        postInvalidate();
    }
}

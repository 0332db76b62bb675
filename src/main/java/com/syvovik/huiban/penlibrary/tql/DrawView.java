/*
 * Acts as an off-screen drawing surface shown as a view. A Bitmap of the given size holds all
 * strokes, and a Canvas bound to it receives drawing through the public paint and canvas. onDraw
 * copies the bitmap to the screen. The color and width setters adjust the shared paint, getBitmap
 * crops a region, and DrawDestroy recycles the bitmap.
 */
package com.syvovik.huiban.penlibrary.tql;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

public class DrawView extends View {

    private Context mcontext;

    public Paint paint;
    public Bitmap bitmap;
    public Canvas canvas;
    private int mov_x;
    private int mov_y;
    private int blcolor=Color.RED;
    private int bwidth=3;
    /**
     * The size is fixed at construction, and initDraw allocates the backing bitmap from it.
     */
    public DrawView(Context context,int width,int height) {
        super(context);
        mcontext=context;
        initDraw(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // Strokes are copied first, then DST_OVER paints white only behind them, so transparent
        // pixels show as white.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
    }
    public void initDraw(int width, int height)
    {
        paint = null;
        canvas = null;
        paint = new Paint(Paint.DITHER_FLAG);
        // An existing bitmap is kept, so calling initDraw again with a new size does not resize
        // it; only the paint and canvas are recreated.
        if (this.bitmap == null)
        {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //背景白
            this.bitmap.eraseColor(getContext().getResources().getColor(
                    android.R.color.white));
        }
        canvas = new Canvas();
        canvas.setBitmap(this.bitmap);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.invalidate();
    }

    /**
     * Valid only while paint exists, that is, after initDraw and before DrawDestroy.
     */
    public void setVcolor(int color){
        blcolor=color;
        paint.setColor(blcolor);
    }
    public void setVwidth(int width){
        bwidth=width;
        paint.setStrokeWidth(bwidth);
    }


    /**
     * 释放该view绘制的内容
     */
    public void DrawDestroy()
    {
        // The guard means a second call, or a call after the bitmap is already recycled, leaves
        // the bitmap alone.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        paint = null;
        canvas = null;
    }

    /**
     * 截取bitmap的指定区域
     * @param x 起始坐标x
     * @param y 起始坐标y
     * @param width 获取宽度
     * @param height 获取高度
     * @return bitmap 返回的位图，区域无效时返回null
     */
    public Bitmap getBitmap(int x,int y,int width,int height){
        Bitmap bitmap = null;
        // Clamps the region into the bitmap. For a 100x100 bitmap, x=-5, y=10, width=50 and
        // height=200 give x=0 and height=90, a 50x90 crop. A negative start is moved to 0 without
        // widening the region.
        if (x <=0) {
            x = 0;
        }
        if (y<=0) {
            y = 0;
        }
        if (x+width > this.bitmap.getWidth()) {
            width = this.bitmap.getWidth() - x;
        }
        if (y+height >this.bitmap.getHeight()) {
            height = this.bitmap.getHeight() - y;
        }
        // A start at or past the right or bottom edge leaves no width or height, so null is
        // returned.
        if (width <= 0) {
            return null;
        }
        if (height <= 0) {
            return null;
        }
        bitmap=Bitmap.createBitmap(this.bitmap, x, y, width, height, null, false);
        bitmap.setConfig(Bitmap.Config.ARGB_8888);
        return bitmap;
    }

}

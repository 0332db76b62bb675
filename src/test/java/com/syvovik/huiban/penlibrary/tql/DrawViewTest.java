/*
 * Checks that a DrawView paints its backing canvas onto another canvas and that getBitmap clips a
 * requested rectangle to the view's 100 by 50 bounds, returning null once the origin lies on or
 * past the right or bottom edge.
 */
package com.syvovik.huiban.penlibrary.tql;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {
    @Test
    public void drawViewShowsItsStrokesAndGetBitmapClampsAndTrims() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication(), 100, 50);
        view.canvas.drawRect(10, 10, 20, 20, new Paint());
        Bitmap shown = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Pixel (15,15) lies inside the rectangle drawn with a default Paint, which is black, and
        // pixel (50,30) lies outside it on the white background.
        assertEquals(Arrays.asList(Color.BLACK, Color.WHITE), Arrays.asList(shown.getPixel(15, 15), shown.getPixel(50, 30)));
        // The negative origin is clamped to 0, and the 20 by 10 size still fits inside the view.
        Bitmap clamped = view.getBitmap(-5, -5, 20, 10);
        assertEquals(Arrays.asList(20, 10), Arrays.asList(clamped.getWidth(), clamped.getHeight()));
        // From (90,45) only 10 columns and 5 rows remain before the edge, so the 30 by 30 request
        // shrinks to 10 by 5.
        Bitmap trimmed = view.getBitmap(90, 45, 30, 30);
        assertEquals(Arrays.asList(10, 5), Arrays.asList(trimmed.getWidth(), trimmed.getHeight()));
        assertNull(view.getBitmap(100, 0, 10, 10));
        assertNull(view.getBitmap(0, 50, 10, 10));
    }
}

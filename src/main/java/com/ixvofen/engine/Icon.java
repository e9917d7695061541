/*
 * Scales the bitmap once, to the given width with its height in proportion, and then draws and
 * measures only that scaled copy.
 */
package com.ixvofen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap scaled to a given width, keeping its proportions.
 */
public class Icon {

    private Bitmap bitmap;

    public Icon(Bitmap bitmap, float width) {
        // Float arithmetic avoids truncation: width 100 on a 200 by 100 bitmap gives height 50.
        int height = Math.round(width * bitmap.getHeight() / bitmap.getWidth());
        this.bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width), height, true);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }
}

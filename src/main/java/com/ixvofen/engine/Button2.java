package com.ixvofen.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * A text or icon button drawn with its top left corner at (x, y). It shows a highlight colour
 * behind it from highlight() until release(). The trailing flag of the constructors is false at
 * every call and has no effect.
 */
public class Button2 {

    public float x, y;
    public Icon icon;
    private String text;
    private Paint textPaint;
    private Paint highlightPaint;
    private GameActivity activity;

    public Button2(String text, int textSize, Typeface typeface, int color, float x, float y, GameActivity activity, boolean flag) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.activity = activity;
        textPaint = new Paint();
        textPaint.setTextSize(activity.dp(textSize));
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
    }

    public Button2(Icon icon, float x, float y, GameActivity activity, boolean flag) {
        this.icon = icon;
        this.x = x;
        this.y = y;
        this.activity = activity;
    }

    public float getWidth() {
        return icon != null ? icon.getWidth() : textPaint.measureText(text);
    }

    public float getHeight() {
        return icon != null ? icon.getHeight() : textPaint.descent() - textPaint.ascent();
    }

    /**
     * Tests the event's point, on the screen, against the button's bounds in the drawn frame.
     */
    public boolean isTouched(MotionEvent e) {
        float touchX = e.getX() - activity.offsetX;
        float touchY = e.getY() - activity.offsetY;
        return touchX >= x && touchX <= x + getWidth() && touchY >= y && touchY <= y + getHeight();
    }

    public void highlight(int color) {
        highlightPaint = new Paint();
        highlightPaint.setColor(color);
        highlightPaint.setAntiAlias(true);
    }

    public void release() {
        highlightPaint = null;
    }

    public void draw(Canvas canvas) {
        if (highlightPaint != null) {
            float pad = activity.dp(4);
            canvas.drawRoundRect(new RectF(x - pad, y - pad, x + getWidth() + pad, y + getHeight() + pad), pad, pad, highlightPaint);
        }
        if (icon != null) {
            icon.draw(canvas, x, y);
        } else {
            canvas.drawText(text, x, y - textPaint.ascent(), textPaint);
        }
    }
}

/*
 * The view posts itself as a Runnable that moves the text left by speed pixels every 16 ms and
 * then redraws. Once the text has fully passed the left edge, it starts again at the right edge.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line of text that scrolls from right to left, over and over, until stopScroll.
 */
public class MarqueeView extends View implements Runnable {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String content = "";
    public float textX, speed = 1f;
    public boolean scrolling;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        // getWidth is 0 before layout, so content set that early starts at the left edge rather
        // than just off the right edge.
        textX = getWidth();
        startScroll();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    /** Pixels moved per frame. */
    public void setTextSpeed(float speed) {
        this.speed = speed;
    }

    public void startScroll() {
        // Pending runs are cleared first, so repeated calls do not stack loops and speed the text
        // up.
        stopScroll();
        scrolling = true;
        post(this);
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!scrolling) return;
        textX -= speed;
        // Example: text 200 px wide in a 1000 px view restarts once textX drops below -200, and
        // jumps back to 1000.
        if (textX < -paint.measureText(content)) {
            textX = getWidth();
        }
        invalidate();
        postDelayed(this, 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline centres the text vertically. Because ascent is negative, (height - ascent -
        // descent) / 2 puts the middle of the glyphs at the middle of the view.
        canvas.drawText(content, textX, (getHeight() - fm.ascent - fm.descent) / 2, paint);
    }
}

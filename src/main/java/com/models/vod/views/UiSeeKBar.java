/*
 * A horizontal ProgressBar fixed to the range 0 to 100 that also draws a label set by the caller
 * and moves it along the bar by a second value. Each setter invalidates the view, so the next draw
 * shows the change.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The player's progress bar (0..100) with the current time written above the point curProgress.
 */
public class UiSeeKBar extends ProgressBar {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int curProgress;
    public String numText = "";

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public void setNumText(String numText) {
        this.numText = numText;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the label inside the bar: a width of 1000, a label 100 wide and curProgress 50
        // give x = 900 * 50 / 100 = 450.
        float x = (getWidth() - paint.measureText(numText)) * curProgress / 100f;
        // A baseline at -ascent puts the top of the text at the view's top edge.
        canvas.drawText(numText, x, -paint.ascent(), paint);
    }
}

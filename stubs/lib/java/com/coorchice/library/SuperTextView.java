package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.whaletv.three2one.R;

/**
 * Stand-in for the SuperTextView library (com.coorchice.library, not served): a plain TextView
 * with only the members that the app calls. Its two state drawables (attributes
 * stv_state_drawable and stv_state_drawable2, declared in res/values/supertextview.xml) show before
 * and after the text while their show state is on. It has no corners, stroke or adjusters of its
 * own; its animation state is kept for the app's animation task, and starting it redraws once.
 */
public class SuperTextView extends TextView {
    public Drawable drawable, drawable2;
    public boolean showState, showState2;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two state drawables are read here; the library also reads its corner, stroke
        // and solid attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        drawable = a.getDrawable(R.styleable.SuperTextView_stv_state_drawable);
        drawable2 = a.getDrawable(R.styleable.SuperTextView_stv_state_drawable2);
        a.recycle();
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
        showStates();
    }

    public void setShowState2(boolean showState2) {
        this.showState2 = showState2;
        showStates();
    }

    public void setDrawable(int drawableRes) {
        drawable = getContext().getDrawable(drawableRes);
        showStates();
    }

    void showStates() {
        setCompoundDrawablesWithIntrinsicBounds(showState ? drawable : null, null, showState2 ? drawable2 : null, null);
    }

    /** Draws over the view at its opportunity and may take its touches. */
    public abstract static class Adjuster {
        public enum Opportunity {
            BEFORE_DRAWABLE
        }

        public Opportunity opportunity;

        public abstract void adjust(SuperTextView view, Canvas canvas);

        public boolean onTouch(SuperTextView view, MotionEvent event) {
            return false;
        }

        public Adjuster setOpportunity(Opportunity opportunity) {
            this.opportunity = opportunity;
            return this;
        }
    }

    public boolean animating, needRun;
    public int frameRate = 60;
    public Thread animThread;
    public final Runnable invalidate = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };

    /**
     * No animThread is started and frameRate goes unused here; the library's startAnim runs a
     * thread that redraws at frameRate until stopped.
     */
    public void startAnim() {
        animating = true;
        post(invalidate);
    }

    public float getStrokeWidth() {
        return 0;
    }

    public float[] getCorners() {
        return new float[8];
    }
}

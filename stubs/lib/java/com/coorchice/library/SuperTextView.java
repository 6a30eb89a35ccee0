package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.whaletv.three2one.R;

/**
 * Stand-in for the SuperTextView library (com.coorchice.library, not served): a plain TextView
 * with only the members that the app calls. Its two state drawables (attributes
 * stv_state_drawable and stv_state_drawable2, declared in res/values/supertextview.xml) show before
 * and after the text while their show state is on.
 */
public class SuperTextView extends TextView {
    public Drawable drawable, drawable2;
    public boolean showState, showState2;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}

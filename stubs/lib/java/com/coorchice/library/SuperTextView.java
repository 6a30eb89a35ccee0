package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the SuperTextView library (com.coorchice.library, not served): a plain TextView
 * with only the members that the app calls.
 */
public class SuperTextView extends TextView {

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable drawable;
    public boolean showState;

    /** Shows the drawable (at the text's left) or hides it. */
    public void setShowState(boolean showState) {
        this.showState = showState;
        setCompoundDrawablesWithIntrinsicBounds(showState ? drawable : null, null, null, null);
    }

    public void setDrawable(int drawableRes) {
        drawable = getContext().getDrawable(drawableRes);
        setShowState(showState);
    }
}

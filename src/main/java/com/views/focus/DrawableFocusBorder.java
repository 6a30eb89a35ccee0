/*
 * A focus border that shows a drawable as its background, stretched to whatever size moveBorderTo
 * sets.
 */
package com.views.focus;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A focus border that shows a drawable.
 */
public class DrawableFocusBorder extends AbsFocusBorder {

    public DrawableFocusBorder(Context context, int drawableResId) {
        super(context);
        setBackgroundResource(drawableResId);
    }

    public static class Builder {
        public int drawableResId;

        /** The border, added on top of the parent's children. */
        public DrawableFocusBorder build(ViewGroup parent) {
            DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), drawableResId);
            // It has zero size until the first move. It is added last, so it draws above the
            // children that were added before it.
            parent.addView(border, new ViewGroup.LayoutParams(0, 0));
            return border;
        }
    }
}

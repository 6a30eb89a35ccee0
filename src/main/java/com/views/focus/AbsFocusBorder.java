/*
 * onFocus shrinks the view it grew last time, grows the new view by the Options scale, and calls
 * moveBorderTo. moveBorderTo sizes and translates the border in the coordinates of the border's
 * own parent. The focused view must be a descendant of that parent, since
 * offsetDescendantRectToMyCoords throws for any other view.
 */
package com.views.focus;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A border drawn over the focused view of a list, inside the view group that holds the list.
 */
public abstract class AbsFocusBorder extends View {
    /** The view last grown by a move, to be shrunk back at the next one. */
    public WeakReference<View> lastFocusView;
    /**
     * The scale that onFocus applied last.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public Rect bounds = new Rect();

    /** The scale of a move; the adapters share one instance. */
    public static class Options {
        public float scaleX = 1.0F;
        public float scaleY = 1.0F;

        public static class Holder {
            /**
             * Created when Holder is first accessed; every caller gets this one Options.
             */
            public static final Options INSTANCE = new Options();
        }
    }

    public AbsFocusBorder(Context context) {
        super(context);
        // Hidden until the first onFocus.
        setVisibility(INVISIBLE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void scaleView(View view, float scaleX, float scaleY) {
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /** Covers the view with the border, grown by the scale around the view's centre. */
    public void moveBorderTo(View view, Options options) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        // Starts from the view's unscaled width and height; the options scale is applied to the
        // border separately below.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        parent.offsetDescendantRectToMyCoords(view, bounds);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: a 200×100 view at scale 1.1 gives a 220×110 border.
        params.width = (int) (bounds.width() * options.scaleX);
        params.height = (int) (bounds.height() * options.scaleY);
        // Needs layout params to be present, which build supplies when it adds the border.
        setLayoutParams(params);
        // Centring spreads the growth evenly on all sides: with the view's centre at x = 300, the
        // 220-wide border moves to x = 190.
        setTranslationX(bounds.centerX() - params.width / 2F);
        setTranslationY(bounds.centerY() - params.height / 2F);
    }

    /** Shrinks the view grown before, grows this one by the options and moves the border onto it. */
    public void onFocus(View view, Options options) {
        if (lastFocusView != null && lastFocusView.get() != null) {
            scaleView(lastFocusView.get(), 1.0F, 1.0F);
            // Only the reference is dropped; the view itself has already been reset to scale 1.
            lastFocusView.clear();
        }
        // A view left at scale 1 has nothing to undo, so it is not remembered.
        if (options.scaleX != 1.0F || options.scaleY != 1.0F) {
            lastFocusView = new WeakReference<>(view);
        }
        setVisible(true);
        // The assignment keeps the border's own scale fields in step with the options just
        // applied.
        scaleView(view, scaleX = options.scaleX, scaleY = options.scaleY);
        moveBorderTo(view, options);
    }
}

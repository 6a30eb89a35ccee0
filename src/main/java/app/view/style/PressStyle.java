/*
 * Press feedback for a SuperTextView. onTouch sets the pressed flag on down and clears it on up or
 * cancel, swapping the text colour when one is configured, then posts a redraw. adjust reads that
 * flag and, while the view is pressed, fills the view's rounded outline with the shade colour. The
 * fill is drawn before the view's drawable because of the chosen opportunity.
 */
package app.view.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

/**
 * A style of pressing when the view is being pressed.
 */
public class PressStyle extends SuperTextView.Adjuster {
    public Paint paint;
    public int color = 0x00000000;
    public Path path;
    public RectF bounds;
    public boolean pressed = false;
    // -99 means that no text color is set
    public int pressedTextColor = -99;
    public int normalTextColor = -99;


    public PressStyle(int color) {
        this.color = color;
        setOpportunity(SuperTextView.Adjuster.Opportunity.BEFORE_DRAWABLE);

        if (paint == null) {
            paint = new Paint();
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public void adjust(SuperTextView view, Canvas canvas) {
        // path and bounds are created once and reused on every frame, so drawing does not
        // allocate.
        if (pressed) {

            // resolve path and rect
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }
            if (bounds == null) {
                bounds = new RectF();
            } else {
                bounds.setEmpty();
            }
            float strokeWidth = view.getStrokeWidth();
            // Insets the shape by the stroke width so the shade stays inside the border; a 100x40
            // view with stroke 2 gets the rect (2, 2, 98, 38).
            bounds.set(
                    strokeWidth,
                    strokeWidth,
                    view.getWidth() - strokeWidth,
                    view.getHeight() - strokeWidth
            );
            path.addRoundRect(
                    bounds,
                    view.getCorners(),
                    Path.Direction.CW
            );

            // draw shade
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawPath(path, paint);

        }
    }

    @Override
    public boolean onTouch(SuperTextView view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The normal colour is captured on the first press only, so every release restores
                // that same colour; -99 means none has been captured yet.
                if(normalTextColor == -99) {
                    normalTextColor = view.getCurrentTextColor() ;
                }
                if(pressedTextColor != -99) {
                    if(view.getCurrentTextColor() != pressedTextColor) view.setTextColor(pressedTextColor);
                }
                pressed = true;
                view.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both restore the captured colour, so a cancelled press does not
                // leave the pressed colour behind.
                if(normalTextColor != -99) {
                    if(view.getCurrentTextColor() != normalTextColor) view.setTextColor(normalTextColor);
                }
                pressed = false;
                view.postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }
}

/*
 * A Runnable that asks the given SuperTextView to redraw through postInvalidate, which can be
 * called from any thread.
 */
package app.view.anim;

import com.coorchice.library.SuperTextView;

/**
 * Invalidates the view.
 */
public class InvalidateTask implements Runnable {

    public InvalidateTask(SuperTextView superTextView) {
        this.view = superTextView;
    }

    public final SuperTextView view;

    @Override
    public void run() {
        view.postInvalidate();
    }
}

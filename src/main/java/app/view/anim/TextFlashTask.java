/*
 * The animation loop for a SuperTextView. While the view's animating flag stays set, it posts the
 * view's invalidate runnable about frameRate times a second. When the loop ends it clears
 * animThread, and if needRun is set it starts the animation again.
 */
package app.view.anim;

import com.coorchice.library.SuperTextView;

/**
 * Controls the animation loop.
 */
public class TextFlashTask implements Runnable {

    public TextFlashTask(SuperTextView superTextView) {
        this.view = superTextView;
    }

    public final SuperTextView view;

    @Override
    public void run() {
        while (view.animating) {
            synchronized (view.invalidate) {
                view.post( view.invalidate);
            }
            try {
                // A frameRate of 20 gives a 50 ms pause; an interrupt ends the loop by clearing
                // animating.
                Thread.sleep(1000 / view.frameRate);
            } catch (InterruptedException e) {
                e.printStackTrace();
                view.animating = false;
            }
        }
        view.animThread = null;
        if (view.needRun) {
            view.startAnim();
        }
    }
}

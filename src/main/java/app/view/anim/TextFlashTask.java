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
        while (view.z) {
            synchronized (view.b0) {
                view.post( view.b0);
            }
            try {
                Thread.sleep(1000 / view.a0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                view.z = false;
            }
        }
        view.B = null;
        if (view.A) {
            view.b();
        }
    }
}

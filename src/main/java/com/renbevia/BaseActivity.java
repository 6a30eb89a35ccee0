package com.renbevia;

import androidx.fragment.app.FragmentActivity;

/**
 * The screens' lifecycle. Stopping runs execExStop once until the next start, destroying runs
 * execExDestroy once; leaving stops listening once until the next start; quitting releases all.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** True from execStop until the next onStart. */
    public boolean execStoped;
    public boolean execDestroyed;
    public boolean listening;

    public void execExStop() {
    }

    public void execExDestroy() {
    }

    public void stopListening() {
    }

    public void unregisterListeners() {
    }

    public void releaseResources() {
    }

    public void execStop() {
        if (!execStoped) {
            execStoped = true;
            execExStop();
        }
    }

    public void execDestroy() {
        if (!execDestroyed) {
            execDestroyed = true;
            execExDestroy();
        }
    }

    public void onLeave() {
        if (listening) {
            listening = false;
            stopListening();
        }
    }

    public void detachAll() {
        unregisterListeners();
        onLeave();
    }

    public void releaseAll() {
        releaseResources();
    }

    public void quitApp() {
        releaseAll();
    }

    @Override
    public void onStart() {
        super.onStart();
        execStoped = false;
        listening = true;
    }

    @Override
    public void onStop() {
        onLeave();
        unregisterListeners();
        execStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        execDestroy();
        super.onDestroy();
    }
}

/*
 * A base screen that turns the Android lifecycle into once-only hooks for subclasses to override,
 * guarded by flags. onStart re-arms the stop guard and the listening flag. onStop leaves,
 * unregisters and stops before the framework's own stop. onDestroy skips the destroy hook while
 * actRestarted is set.
 */
package com.renbevia;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.whaletv.three2one.R;

import app.vod.base.BaseFragment;
import gesture.EventBus;

/**
 * The screens' lifecycle. Stopping runs execExStop once until the next start, destroying runs
 * execExDestroy once; leaving stops listening once until the next start; quitting releases all.
 * A screen that comes back checks the login (onLoginStateChanged); one that is recreated
 * (setActRestarted) is not left, and starts anew.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** True from execStop until the next onStart. */
    public boolean execStoped;
    /**
     * Set by execDestroy and never reset, so execExDestroy runs at most once per instance.
     */
    public boolean execDestroyed;
    public boolean listening;
    /** True while the screen is recreated. */
    public boolean actRestarted;
    /** True from onRestart until the next onResume, which checks the login again. */
    public boolean comingBack;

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

    public void onLoginStateChanged(boolean loginOk) {
    }

    public void setActRestarted(boolean restarted) {
        actRestarted = restarted;
    }

    /** Shows the fragment in place of the current one, on the back stack and the fragment stack. */
    public void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        // The fragment must be a BaseFragment or the cast throws; it is registered on the EventBus
        // after the commit is queued.
        EventBus.getInstance().register((BaseFragment) fragment);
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
    public void onRestart() {
        super.onRestart();
        comingBack = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (comingBack) {
            comingBack = false;
            // Passes true whatever the real login state is; the override decides what to check
            // again.
            onLoginStateChanged(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle makes the recreated screen start without saved fragment or view
        // state.
        if (actRestarted) outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        execStoped = false;
        listening = true;
    }

    @Override
    public void onStop() {
        // The hooks run before super.onStop, and onLeave comes first, so stopListening is called
        // before unregisterListeners.
        onLeave();
        unregisterListeners();
        execStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A screen being recreated skips execDestroy, so execExDestroy does not run for this
        // instance.
        if (!actRestarted) execDestroy();
        super.onDestroy();
    }
}

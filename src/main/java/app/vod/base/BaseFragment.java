/*
 * Base class for the VOD screen's fragments. It turns the lifecycle's stop and destroy into
 * one-shot hooks that subclasses override, and it moves remote-control focus between FrameLayout
 * areas.
 */
package app.vod.base;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.util.FocusHelper;

import java.util.Map;

/**
 * The VOD screen's fragments: stopping runs execExStop once until the next start, destroying runs
 * execExDestroy once; the top fragment gets the token headers through updateHeaders.
 */
public abstract class BaseFragment extends Fragment {

    /** True from the stop until the next onStart. */
    public boolean wasStopped;
    /**
     * Set on the first onDestroy and never cleared, so execExDestroy runs at most once for this
     * instance.
     */
    public boolean execDestroyed;

    public void execExStop() {
    }

    public void execExDestroy() {
    }

    public void updateHeaders(Map<String, String> headers) {
    }

    @Override
    public void onStart() {
        super.onStart();
        wasStopped = false;
    }

    @Override
    public void onStop() {
        // The flag keeps execExStop from running twice between starts; onStart clears it, so each
        // start and stop cycle gets one call.
        if (!wasStopped) {
            wasStopped = true;
            execExStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (!execDestroyed) {
            execDestroyed = true;
            execExDestroy();
        }
        super.onDestroy();
    }

    /**
     * Gives the remote to one area of the screen: it takes the focus, the others are blocked; its
     * descendants open once the focus has settled, then select runs.
     */
    public void activate(final FrameLayout root, Runnable select, FrameLayout... areas) {
        FocusHelper.setFocusEnabled(root, true, true);
        for (FrameLayout other : areas) {
            if (other != root) {
                FocusHelper.setFocusEnabled(other, false, false);
                // Blocking descendants is the state the select tasks check to decide that they
                // should only repaint the highlight.
                other.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
        // Both runnables go into the same view's queue in order, so the area's descendants are
        // opened before select runs; a select task that ran earlier would still see them blocked.
        root.post(new Runnable() {
            @Override
            public void run() {
                root.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });
        root.post(select);
    }
}

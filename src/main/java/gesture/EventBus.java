/*
 * A process-wide list of fragments: register appends a fragment, unregister removes the first
 * equal entry, and count mirrors the list's size after each change.
 */
package gesture;

import java.util.ArrayList;
import java.util.List;

import app.vod.base.BaseFragment;

/**
 * The stack of the VOD screen's fragments in the order they were shown; the top one is the last.
 */
public class EventBus {
    public static EventBus instance;

    public List<BaseFragment> fragments = new ArrayList<>();
    public int count;

    /**
     * Only creating the instance is synchronized; the list operations are not.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(BaseFragment fragment) {
        fragments.add(fragment);
        count = fragments.size();
    }

    /** Takes a fragment off the stack (once the stack is dropped, nothing). */
    public void unregister(Object fragment) {
        // A fragment that is not on the stack leaves count unchanged.
        if (fragments != null && fragments.remove(fragment)) {
            count = fragments.size();
        }
    }
}

package app.vod.adapter;

import android.view.ViewGroup;

import com.rendara.utils.MLog;

public class MovieLoadTask implements Runnable {

    public final MovieAdapter owner;

    public MovieLoadTask(MovieAdapter movieAdapter) {
        this.owner = movieAdapter;
    }

    @Override
    public void run() {
        MLog.d(MovieAdapter.logTag(), "loadDatas " + this.owner.selIndex);
        // Example: with 5 items, 7 becomes 4 and -1 becomes 0. With no items, any non-negative
        // index becomes -1 and no row is selected.
        // clamp the selection into the item range
        if (owner.selIndex < 0) {
            this.owner.selIndex = 0;
        } else {
            int count = owner.itemCount;
            if (this.owner.selIndex >= count) {
                this.owner.selIndex = count - 1;
            }
        }
        // The clamp runs even when the list is inactive, so a later selectItem gets an in-range
        // index.
        if (this.owner.itemCount > 0) {
            // 393216 == FOCUS_BLOCK_DESCENDANTS: do not move focus into an inactive list
            if (this.owner.parentView.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                this.owner.selectItem(this.owner.selIndex);
            }
        }
    }
}

/*
 * Moves a kind list's selection to one position. While focus is blocked it only repaints the
 * highlight. Otherwise it focuses the row's holder directly or, when the row is not laid out,
 * scrolls to it and hands over to a VodKindSelectPost on the view's queue.
 */
package app.vod.adapter;

import android.view.ViewGroup;

public class VodKindSelectTask implements Runnable {

    public final VodKindAdapter owner;
    public final int position;

    public VodKindSelectTask(VodKindAdapter vodKindAdapter, int i) {
        this.owner = vodKindAdapter;
        this.position = i;
    }

    @Override
    public void run() {
        // selectedIndex is set to position only at the end, after highlightSelected or the focus
        // attempt has run. It is set even when the list is empty or no holder was found.
        if (this.owner.itemCount > 0) {
            // 393216 == FOCUS_BLOCK_DESCENDANTS: the list is inactive, only mark the selection
            if (this.owner.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                this.owner.highlightSelected();
            } else {
                VodKindAdapter adapter = this.owner;
                int pos = this.position;
                // An out-of-range position skips the focus attempt but still becomes selectedIndex
                // at the end, e.g. position 7 with 5 items.
                if (pos >= 0 && pos < adapter.itemCount) {
                    VodKindAdapter.KindHolder holder = (VodKindAdapter.KindHolder) adapter.recyclerView.findViewHolderForAdapterPosition(pos);
                    // selectedHolder is replaced even with null, so a holder left from an earlier
                    // row is dropped before the retry.
                    adapter.selectedHolder = holder;
                    if (holder == null) {
                        // item not laid out yet: scroll to it and retry once it is attached
                        adapter.recyclerView.scrollToPosition(pos);
                        // The post runs after the pending layout, so the retry looks the holder up
                        // again once the scroll has placed the row.
                        adapter.recyclerView.post(new VodKindSelectPost(adapter, pos));
                    } else {
                        adapter.selectedIndex = pos;
                        holder.setFocused(true);
                    }
                }
            }
        }
        this.owner.selectedIndex = this.position;
    }
}

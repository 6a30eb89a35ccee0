/*
 * Runnable that records a sub-kind selection on its adapter. It then either only repaints the
 * highlight, while the list's parent blocks focus, or selects the item through the adapter. No
 * further step runs when the adapter counts no items.
 */
package app.vod.adapter;

import android.view.ViewGroup;

public class SubKindSelectTask implements Runnable {

    public final SubKindAdapter owner;
    public final int position;

    public SubKindSelectTask(SubKindAdapter kindAdapter, int pos) {
        this.owner = kindAdapter;
        this.position = pos;
    }

    @Override
    public void run() {
        // selIndex is stored before the branch, so highlightSelected colours the new position, and
        // the position is kept even when the list has no items.
        owner.selIndex = this.position;
        if (owner.itemCount > 0) {
            // 393216 == FOCUS_BLOCK_DESCENDANTS: the list is inactive, only mark the selection
            if (owner.parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                this.owner.highlightSelected();
            } else {
                // selectItem gets the position without a range check here; only the item count
                // being above zero is checked.
                this.owner.selectItem(this.position);
            }
        }
    }
}

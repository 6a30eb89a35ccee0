package app.vod.adapter;

import android.view.ViewGroup;

public class StringKindSelectTask implements Runnable {

    public final StringKindAdapter owner;
    public final int position;

    public StringKindSelectTask(StringKindAdapter stringKindAdapter, int pos) {
        this.owner = stringKindAdapter;
        this.position = pos;
    }

    @Override
    public void run() {
        // selIndex takes the new position before any check. highlightSelected therefore colours it,
        // and it stays set even when the list is empty or no holder is found.
        owner.selIndex = this.position;
        if (owner.itemCount > 0) {
            // 393216 == FOCUS_BLOCK_DESCENDANTS: the list is inactive, only mark the selection
            if (owner.parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                this.owner.highlightSelected();
            } else {
                StringKindAdapter adapter = this.owner;
                int pos = this.position;
                // Out-of-range positions skip focusing but keep the selIndex set above.
                if (pos >= 0 && pos < adapter.itemCount) {
                    StringKindAdapter.StringViewHolder holder = (StringKindAdapter.StringViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(pos);
                    adapter.selectedHolder = holder;
                    if (holder == null) {
                        // item not laid out yet: scroll to it and retry once it is attached
                        adapter.recyclerView.scrollToPosition(pos);
                        adapter.recyclerView.post(new StringKindSelectPost(adapter, pos));
                    } else {
                        adapter.selIndex = pos;
                        holder.setFocused(true);
                    }
                }
            }
        }
    }
}

/*
 * Retry step that VodKindSelectTask posts after scrolling. Once the row has been laid out, it
 * looks up the row's holder again, focuses it and records its index as selected.
 */
package app.vod.adapter;

public class VodKindSelectPost implements Runnable {

    public final VodKindAdapter owner;
    public final int position;

    public VodKindSelectPost(VodKindAdapter vodKindAdapter, int i) {
        this.owner = vodKindAdapter;
        this.position = i;
    }

    @Override
    public void run() {
        // selectedHolder is overwritten on every run, with null when the row still has no holder;
        // nothing is focused then.
        this.owner.selectedHolder = (VodKindAdapter.KindHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(this.position);
        if (this.owner.selectedHolder != null) {
            this.owner.selectedIndex = this.position;
            this.owner.selectedHolder.setFocused(true);
        }
    }
}

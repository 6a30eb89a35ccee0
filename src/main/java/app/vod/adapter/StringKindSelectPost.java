/*
 * Retries a string-row selection after StringKindSelectTask scrolls: an attached row becomes
 * selectedHolder, takes selIndex and gets focus, while a detached one leaves selectedHolder null.
 */
package app.vod.adapter;

public class StringKindSelectPost implements Runnable {

    public final StringKindAdapter owner;
    public final int position;

    public StringKindSelectPost(StringKindAdapter stringKindAdapter, int i) {
        this.owner = stringKindAdapter;
        this.position = i;
    }

    @Override
    public void run() {
        this.owner.selectedHolder = (StringKindAdapter.StringViewHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(this.position);
        if (this.owner.selectedHolder != null) {
            this.owner.selIndex = this.position;
            this.owner.selectedHolder.setFocused(true);
        }
    }
}

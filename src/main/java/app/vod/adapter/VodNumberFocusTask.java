/*
 * Runnable posted after layout that looks up the holder at position, stores it (or null) as the
 * adapter's selectedHolder and, when present, asks FocusHelper to focus its view.
 */
package app.vod.adapter;

import app.util.FocusHelper;

public class VodNumberFocusTask implements Runnable {
    public final VodNumberAdapter owner;
    public final int position;

    public VodNumberFocusTask(VodNumberAdapter adapter, int p) {
        owner = adapter;
        position = p;
    }

    @Override
    public void run() {
        owner.selectedHolder = (VodNumberAdapter.NumberHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        if (null != owner.selectedHolder) {
            FocusHelper.setFocusEnabled(owner.selectedHolder.itemView, true, true);
        }
    }
}

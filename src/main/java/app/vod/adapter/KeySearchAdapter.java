/*
 * Backs an on-screen search keyboard in a RecyclerView. It turns a string array of key labels into
 * text or icon cells and forwards click, key and focus events from each cell to registered
 * ItemEventListener objects. The owner sets keys, itemCount and fullKeyboard, which picks one of
 * two cell layouts, and then registers listeners. Three listener objects are shared by all cells;
 * each finds the cell's adapter position and loops over the listener list. focusItem moves focus
 * from code, deferring to a posted task when the target cell is not yet laid out.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.whaletv.three2one.R;

import listener.ItemEventListener;
import app.util.FocusHelper;

import java.util.ArrayList;
import java.util.List;

public class KeySearchAdapter extends RecyclerView.Adapter {
    /**
     * Key labels indexed by adapter position; must hold at least itemCount entries or binding
     * throws. The labels "del" and "empty" are drawn as icons instead of text.
     */
    public String[] keys;
    /**
     * Set by the owner rather than derived from keys, so it must be updated together with keys
     * before the RecyclerView is notified.
     */
    public int itemCount;
    public RecyclerView recyclerView;
    public boolean fullKeyboard;
    public LayoutInflater inflater;
    public KeyClickListener clickListener;
    public KeyPressListener keyListener;
    public KeyFocusListener focusListener;
    public List<ItemEventListener> rvItemListeners;
    /**
     * Kept equal to rvItemListeners.size() by the add and delete methods; the dispatch loops use
     * it as their bound.
     */
    public int listenerCount;
    public KeyViewHolder selectedHolder;//当前焦点view
    /**
     * Written only by focusItem, not when focus moves by D-pad.
     */
    public int focusedPosition;//当前获得焦点的item

    public KeySearchAdapter(RecyclerView rv) {
        recyclerView = rv;
        inflater = LayoutInflater.from(recyclerView.getContext());

        if (null != clickListener) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (null != keyListener) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (null != focusListener) {
            focusListener.adapter = null;
            focusListener = null;
        }
        clickListener = new KeyClickListener(this);
        keyListener = new KeyPressListener(this);
        focusListener = new KeyFocusListener(this);
        rvItemListeners = new ArrayList<>();
    }

    /**
     * A bound cell is focused at once; otherwise the list scrolls to it and a task posted to the
     * view queue retries the lookup after layout. If the retry still finds no holder, nothing is
     * focused and focusedPosition keeps its old value. Out-of-range positions are ignored.
     */
    public void focusItem(final int position) {
        if (position < 0 || position >= itemCount) {
            return;
        }
        selectedHolder = (KeyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (null == selectedHolder) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (KeyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (null != selectedHolder) {
                        focusedPosition = position;
                        FocusHelper.setFocusEnabled(selectedHolder.itemView, true, true);
                    }
                }
            });
        } else {
            focusedPosition = position;
            FocusHelper.setFocusEnabled(selectedHolder.itemView, true, true);
        }
    }

    public void addRvItemListener(ItemEventListener listener) {
        // Null and duplicates are rejected, so each listener is notified once per event.
        if (null != listener && null != rvItemListeners && rvItemListeners.indexOf(listener) < 0) {
            rvItemListeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (null != listener && null != rvItemListeners) {
            int pos = rvItemListeners.indexOf(listener);
            if (pos >= 0) {
                // remove(Object) drops the first match, which is the only one since add refuses
                // duplicates.
                rvItemListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so toggling fullKeyboard makes
        // RecyclerView create holders with the other layout instead of reusing old ones.
        return fullKeyboard ? R.layout.vod_search_key_full_item : R.layout.vod_search_key_t9_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyViewHolder mHolder = (KeyViewHolder) holder;
        final String w = keys[position];
        SuperTextView textView = ((SuperTextView) mHolder.itemView);
        if (w.equals("del")) {
            // Icon keys switch the view into its drawable state and the else branch switches it
            // back, which matters because a recycled holder may come from an icon key.
            textView.setShowState(true);
            textView.postInvalidate();
            textView.setDrawable(R.drawable.search_backspace);
        } else if (w.equals("empty")) {
            textView.setShowState(true);
            textView.postInvalidate();
            textView.setDrawable(R.drawable.search_clear);
        } else {
            textView.setShowState(false);
            textView.postInvalidate();
            textView.setText(w);
        }

        // The same three listener instances serve every cell; each works out which cell fired from
        // the view passed in.
        mHolder.itemView.setOnClickListener(clickListener);
        mHolder.itemView.setOnFocusChangeListener(focusListener);
        mHolder.itemView.setOnKeyListener(keyListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // the view type is the layout resource id
        final View itemView = inflater.inflate(viewType, parent, false);
        return new KeyViewHolder(itemView);
    }

    public static class KeyViewHolder extends RecyclerView.ViewHolder {
        public KeyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class KeyClickListener implements View.OnClickListener {
        public KeySearchAdapter adapter;

        public KeyClickListener(KeySearchAdapter a) {
            adapter = a;
        }

        @Override
        public void onClick(View v) {
            if (null == adapter) {
                return;
            }
            try {
                // Can be RecyclerView.NO_POSITION (-1) if the view is detached or the data changed
                // before layout; that value is passed on unchanged.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                final int l = adapter.listenerCount;
                // An exception from any listener ends the loop and is swallowed, so later
                // listeners miss that event.
                for (int i = 0; i < l; i++) {
                    adapter.rvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class KeyPressListener implements View.OnKeyListener {
        public KeySearchAdapter adapter;

        public KeyPressListener(KeySearchAdapter a) {
            adapter = a;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-down and repeated-down events are forwarded; releases are not.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (null != adapter) {
                    try {
                        int position = adapter.recyclerView.getChildAdapterPosition(v);
                        final int l = adapter.listenerCount;
                        for (int i = 0; i < l; i++) {
                            adapter.rvItemListeners.get(i).onItemKey(v, position, event, keyCode);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the framework's default focus
            // navigation still runs after the listeners.
            return false;
        }
    }

    public static class KeyFocusListener implements View.OnFocusChangeListener {
        public KeySearchAdapter adapter;

        public KeyFocusListener(KeySearchAdapter a) {
            adapter = a;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == adapter) {
                return;
            }
            // Only focus gain is reported; losing focus triggers nothing.
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    final int l = adapter.listenerCount;
                    for (int i = 0; i < l; i++) {
                        adapter.rvItemListeners.get(i).onItemSelected(v, position);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}

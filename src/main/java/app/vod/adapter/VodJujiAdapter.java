/*
 * Shows a list of plain strings as TextView rows in a RecyclerView. Two separate indices are kept:
 * srcSelIndex picks the row painted in the highlight color at bind time, and selectedIndex tracks
 * the row last chosen for focus. Clicks, non-release key events and focus gains on a row are
 * forwarded, with its adapter position, to every registered ItemEventListener through three shared
 * listener objects. The recyclerView field comes from onAttachedToRecyclerView, so setSelection,
 * setSrcSelIndex and every event path need the adapter attached first. setItems resets the cached
 * holders but keeps both indices.
 */
package app.vod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.whaletv.three2one.R;

import listener.ItemEventListener;
import app.util.FocusHelper;

import java.util.ArrayList;
import java.util.List;

public class VodJujiAdapter extends RecyclerView.Adapter {
    public List<String> items;
    public int itemCount;
    public JujiClickListener clickListener;
    public JujiKeyListener keyListener;
    public JujiFocusListener focusListener;
    public List<ItemEventListener> listeners;
    public int listenerCount;
    public RecyclerView recyclerView;
    /**
     * The holder last looked up by setSelection or setSrcSelIndex; null when that row was not laid
     * out.
     */
    public JujiHolder currentHolder;
    /**
     * Set during bind for the row at srcSelIndex.
     */
    public JujiHolder selectedHolder;
    public int selectedIndex;
    public int selectedColor;
    /**
     * Starts at -1, so no row is highlighted until setSrcSelIndex is called.
     */
    public int srcSelIndex;

    public VodJujiAdapter(Context context) {
        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        clickListener = new JujiClickListener(this);
        keyListener = new JujiKeyListener(this);
        focusListener = new JujiFocusListener(this);
        listeners = new ArrayList<>();

        // The highlight color is read once from resources here and reused for every bind.
        selectedColor = context.getResources().getColor(R.color.vod_main_kind_text_color);
        srcSelIndex = -1;
    }

    public void setItems(List<String> items) {
        // Cached holders belong to the old rows, so they are dropped before the new list is shown.
        currentHolder = null;
        selectedHolder = null;
        this.items = items;
        // A null list gives zero rows.
        this.itemCount = items == null ? 0 : items.size();
        notifyDataSetChanged();
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        // The equality check keeps each listener once, so listenerCount matches the list size.
        int i = listeners.indexOf(listener);
        if (i < 0) {
            listeners.add(listener);
            ++listenerCount;
        }
    }

    public void setSelection(final int index) {
        MLog.d("o", String.format("setSelection %d", index));
        // Indices outside 0 to itemCount - 1 are ignored, leaving focus and selectedIndex as they
        // were.
        if (index < 0 || index >= itemCount)
            return;
        currentHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (currentHolder == null) {
            // 目标项尚未创建时先滚动过去，布局完成后再聚焦
            recyclerView.scrollToPosition(index);
            // Posted so the lookup runs after the scroll's layout pass; if the row still has no
            // holder then, selectedIndex is not changed and nothing is focused.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    currentHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(index);

                    if (currentHolder != null) {
                        selectedIndex = index;
                        FocusHelper.setFocusEnabled(currentHolder.itemView, true, true);
                    }
                }
            });
        } else {
            // The row is already laid out, so focus can be given at once.
            selectedIndex = index;
            FocusHelper.setFocusEnabled(currentHolder.itemView, true, true);
        }
    }

    public void setSrcSelIndex(int srcSelIndex) {
        MLog.d("o", String.format("setSrcSelIndex %d", srcSelIndex));
        // Both indices move together here, unlike setSelIndex, which changes only selectedIndex.
        this.srcSelIndex = srcSelIndex;
        selectedIndex = srcSelIndex;
        // Only the new row is recolored here; rows already showing the highlight keep it until
        // they are rebound. A row not yet laid out gets its color from onBindViewHolder, which
        // compares against srcSelIndex.
        currentHolder = (JujiHolder) recyclerView.findViewHolderForAdapterPosition(srcSelIndex);
        if (null != currentHolder) {
            currentHolder.label.setTextColor(selectedColor);
        }
    }

    public void setSelIndex(int index) {
        MLog.d("o", String.format("setSelIndex %d", index));
        // Touches no view; it only records which row counts as selected.
        selectedIndex = index;
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        if (i >= 0) {
            // Removes the single equal entry and keeps listenerCount in step.
            listeners.remove(listener);
            --listenerCount;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        JujiHolder holder = (JujiHolder) viewHolder;
        // Highlight follows srcSelIndex, not selectedIndex, so focusing a row does not change its
        // color.
        boolean selected = (position == srcSelIndex);
        if (selected) {
            selectedHolder = holder;
        }
        // Reset on every bind because recycled holders keep the previous row's color.
        holder.label.setTextColor(selected ? selectedColor : Color.WHITE);
        final String kind = items.get(position);
        holder.label.setText(kind);
        if (null != holder.label) {
            // The label is the row's root view, so the listeners receive the direct child that
            // getChildAdapterPosition expects.
            holder.label.setOnClickListener(clickListener);
            holder.label.setOnFocusChangeListener(focusListener);
            holder.label.setOnKeyListener(keyListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JujiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_juji_cate_layout, parent, false));
    }

    public static class JujiHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public JujiHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be a TextView, or this cast throws.
            this.label = (TextView) itemView;
        }
    }

    public static class JujiClickListener implements View.OnClickListener {
        public VodJujiAdapter adapter;

        public JujiClickListener(VodJujiAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                // Runs in registration order; an exception from a listener, or a null
                // recyclerView, silently ends the loop.
                for (int i = 0; i < count; ++i) {
                    adapter.listeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }
    }

    public static class JujiKeyListener implements View.OnKeyListener {
        public VodJujiAdapter adapter;

        public JujiKeyListener(VodJujiAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except ACTION_UP is forwarded, so key repeats call the listeners each
            // time.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (adapter == null)
                    return false;

                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        adapter.listeners.get(i).onItemKey(v, position, event, keyCode);
                    }
                } catch (Exception ignored) {}
            }
            // Returning false leaves normal key handling and focus movement to the framework.
            return false;
        }
    }

    public static class JujiFocusListener implements View.OnFocusChangeListener {
        public VodJujiAdapter adapter;

        public JujiFocusListener(VodJujiAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null)
                return;

            // Only gaining focus is reported; losing it does nothing here.
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(view);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        adapter.listeners.get(i).onItemSelected(view, position);
                    }
                } catch (Exception ignored) {}
            }
        }
    }
}

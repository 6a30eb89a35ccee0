/*
 * Binds VODKind names into SuperTextView rows of a RecyclerView supplied at construction. It keeps
 * that view, its parent and an inflater built from its context. Row clicks, non-release key events
 * and focus gains are forwarded with the row's adapter position to each registered
 * ItemEventListener through three shared listener objects. selectedIndex names the current kind:
 * getSelectedKind reads it, highlightSelected paints that row in the kind color, and focusSelected
 * turns it white and focuses it. Bind sets no colors, and neither kinds nor itemCount is assigned
 * here, so callers set both before notifying.
 */
package app.vod.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.vod.datas.VODKind;
import com.whaletv.three2one.R;

import listener.ItemEventListener;
import app.util.FocusHelper;

import java.util.ArrayList;
import java.util.List;

public class VodKindAdapter extends RecyclerView.Adapter {
    public List<VODKind> kinds;
    public LayoutInflater inflater;
    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;
    public List<ItemEventListener> listeners;
    public int listenerCount;

    /**
     * Row count reported to RecyclerView; no method here sets it, and it must not exceed
     * kinds.size(), since onBindViewHolder indexes kinds directly.
     */
    public int itemCount;
    public ViewGroup parent;

    public RecyclerView recyclerView;
    public KindHolder selectedHolder;
    /**
     * Defaults to 0 as an int field, so the first kind counts as selected until it is changed.
     */
    public int selectedIndex;
    public int selectedTextColor;

    public VodKindAdapter(RecyclerView view) {
        this.recyclerView = view;
        // The RecyclerView's parent must be a ViewGroup, or this cast throws.
        this.parent = (ViewGroup) this.recyclerView.getParent();
        this.inflater = LayoutInflater.from(this.recyclerView.getContext());

        releaseListeners();
        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);

        listeners = new ArrayList<>();
        selectedTextColor = this.recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    public VODKind getSelectedKind() {
        VODKind kind = null;

        try {
            // A null list or an index outside the list throws inside the try and yields null; for
            // example, selectedIndex 2 with two kinds returns null.
            kind = kinds.get(selectedIndex);
        } catch (Exception e) {}

        return kind;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        if (i < 0) {
            listeners.add(listener);
            ++listenerCount;
        }
    }

    public void highlightSelected() {
        // No effect when the selected row has no laid-out holder, such as after it scrolls off
        // screen.
        KindHolder h = (KindHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (null != h) {
            h.kindView.setTextColor(selectedTextColor);
        }
    }

    public final void releaseListeners() {
        // Clearing each listener's adapter makes callbacks from views that still hold the old
        // listener objects return early; the fields then stay null until new listeners are
        // created.
        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
    }

    /**
     * 将当前选中项文字设为白色并聚焦
     */
    public void focusSelected() {
        // Returns quietly when the row at selectedIndex is not laid out, so focus is not moved.
        KindHolder h = (KindHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (h != null) {
            h.kindView.setTextColor(Color.WHITE);
            h.setFocused(true);
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        if (i >= 0) {
            listeners.remove(listener);
            --listenerCount;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        KindHolder holder = (KindHolder) viewHolder;
        // The name is read from kinds directly, so kinds must hold at least itemCount entries.
        final String kind = kinds.get(position).getName();
        holder.kindView.setText(kind);
        if (null != holder.kindView) {
            // The row's root view is the text view, so the listener gets the direct child that
            // getChildAdapterPosition resolves.
            holder.kindView.setOnClickListener(clickListener);
            holder.kindView.setOnFocusChangeListener(focusListener);
            holder.kindView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Uses the inflater made from the RecyclerView's context at construction.
        return new KindHolder(inflater.inflate(R.layout.vod_main_kind_item, parent, false));
    }

    public static class KindHolder extends RecyclerView.ViewHolder {
        public SuperTextView kindView;

        public KindHolder(View itemView) {
            super(itemView);
            // The layout root must itself be a SuperTextView, or this cast throws.
            this.kindView = (SuperTextView) itemView;
        }

        public void setFocused(boolean focused) {
            // focused is passed straight to FocusHelper, with the last flag fixed to true.
            FocusHelper.setFocusEnabled(kindView, focused, true);
        }
    }

    public static class KindClickListener implements View.OnClickListener {
        public VodKindAdapter adapter;

        public KindClickListener(VodKindAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                // Registration order; an exception or a null recyclerView ends the loop and skips
                // the remaining listeners.
                for (int i = 0; i < count; ++i) {
                    adapter.listeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }
    }

    public static class KindFocusListener implements View.OnFocusChangeListener {
        public VodKindAdapter adapter;

        public KindFocusListener(VodKindAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null)
                return;

            // Focus loss is ignored; only gaining focus reaches the listeners.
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

    public static class KindKeyListener implements View.OnKeyListener {
        public VodKindAdapter adapter;

        public KindKeyListener(VodKindAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Forwards every action except ACTION_UP and returns false, so the framework still
            // moves focus.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                if (adapter == null)
                    return false;

                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(view);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        adapter.listeners.get(i).onItemKey(view, position, keyEvent, keyCode);
                    }
                } catch (Exception ignored) {}
            }
            return false;
        }
    }
}

/*
 * Backs the sub-kind label list with the same pattern as MainKindAdapter: three shared listener
 * objects pass click, key-down and focus-gain events, with the row's adapter position, to each
 * registered ItemEventListener. The selected row is kept in selIndex. selectItem and resumeFocus
 * give it focus with white text, while highlightSelected only recolours it. Callers set kinds and
 * itemCount directly before the list lays out.
 */
package app.vod.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.whaletv.three2one.R;

import app.util.FocusHelper;
import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of VODKind labels. itemCount sets the row count, not kinds.size(), so it must
 * never exceed kinds.size() or binding throws.
 */
public class SubKindAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by callers; read by onBindViewHolder and getKind.
     */
    public List<VODKind> kinds;
    public RecyclerView recyclerView;
    public ViewGroup parentView;
    public LayoutInflater inflater;
    public int itemCount;
    /**
     * Starts at 0, so highlightSelected and resumeFocus act on the first row until a selectItem
     * succeeds.
     */
    public int selIndex;
    public int textColor;
    /**
     * The holder that selectItem last looked up, or null when that row was not laid out; nothing
     * here clears it when the row is recycled.
     */
    public KindViewHolder selectedHolder;
    public List<ItemEventListener> listeners;
    /**
     * Mirrors listeners.size(). The add and remove methods change both together, and every
     * dispatch loop reads this count.
     */
    public int listenerCount;

    public KindClickListener clickListener;
    public KindFocusListener focusListener;
    public KindKeyListener keyListener;

    /**
     * The item view is the label itself, so the layout root must be a SuperTextView or the cast
     * throws.
     */
    public static class KindViewHolder extends RecyclerView.ViewHolder {
        public SuperTextView label;

        public KindViewHolder(@NonNull View view) {
            super(view);
            this.label = (SuperTextView)view;
        }

        /**
         * Passing false also turns off focusability, so key navigation skips the label until it is
         * made focusable again.
         */
        public void setFocused(boolean focused) {
            FocusHelper.setFocusEnabled(label, focused, true);
        }
    }

    /**
     * One instance serves every row and reaches the adapter only through owner.
     */
    public static class KindClickListener implements View.OnClickListener {

        public SubKindAdapter owner;

        public KindClickListener(SubKindAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public void onClick(View view) {
            // owner is null once releaseListeners has run, so views that still hold this listener
            // then do nothing.
            if (this.owner == null) {
                return;
            }
            // Any exception, including one thrown by a listener, ends dispatch silently and the
            // remaining listeners are skipped.
            try {
                // pos may be RecyclerView.NO_POSITION when the view has no current position;
                // listeners get it as is.
                int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                // Read once before the loop, so a listener added during dispatch is not called for
                // this event.
                int listenerCount = this.owner.listenerCount;
                for (int i = 0; i < listenerCount; i++) {
                    this.owner.listeners.get(i).onItemClick(view, pos);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Keeps no selection state, so selIndex changes only through selectItem and not when focus
     * moves by key.
     */
    public static class KindFocusListener implements View.OnFocusChangeListener {

        public SubKindAdapter owner;

        public KindFocusListener(SubKindAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (this.owner == null) {
                return;
            }
            try {
                // Listeners hear only focus gains, never losses.
                if (hasFocus) {
                    int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                    int listenerCount = this.owner.listenerCount;
                    for (int i = 0; i < listenerCount; i++) {
                        this.owner.listeners.get(i).onItemSelected(view, pos);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    public static class KindKeyListener implements View.OnKeyListener {

        public SubKindAdapter owner;

        public KindKeyListener(SubKindAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only non-up events are forwarded. Returning false leaves
            // the key to normal handling such as focus moves.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP && this.owner != null) {
                try {
                    // Auto-repeat of a held key arrives as further down events, so listeners may
                    // be called several times per press.
                    int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                    int listenerCount = this.owner.listenerCount;
                    for (int i = 0; i < listenerCount; i++) {
                        this.owner.listeners.get(i).onItemKey(view, pos, keyEvent, keyCode);
                    }
                } catch (Exception unused) {
                }
            }
            return false;
        }
    }

    public SubKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The RecyclerView must already have a parent. Otherwise parentView is null and the select
        // tasks fail when they read its focusability.
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.inflater = LayoutInflater.from(this.recyclerView.getContext());
        this.releaseListeners();
        // Fresh listeners are created after the release, so binds from now on attach these.
        this.clickListener = new KindClickListener(this);
        this.keyListener = new KindKeyListener(this);
        this.focusListener = new KindFocusListener(this);
        this.listeners = new ArrayList<>();
        Resources resources = this.recyclerView.getContext().getResources();
        // highlightSelected gives the selected label this colour while the list is inactive;
        // binding and resumeFocus set white (-1) instead.
        this.textColor = resources.getColor(R.color.vod_main_kind_text_color);
    }

    /**
     * Returns null for an out-of-range index or when kinds has not been set.
     */
    public VODKind getKind(int index) {
        try {
            return this.kinds.get(index);
        } catch (Exception unused) {
            return null;
        }
    }

    public void addRvItemListener(@Nullable ItemEventListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) < 0) {
            this.listeners.add(listener);
            this.listenerCount++;
        }
    }

    /**
     * Out-of-range positions are ignored. selectedHolder is overwritten even with null, but
     * selIndex changes only once a holder is found.
     */
    public void selectItem(final int pos) {
        if (pos >= 0 && pos < this.itemCount) {
            // Only rows that are currently laid out have a holder, so an off-screen pos gives null
            // here.
            KindViewHolder holder = (KindViewHolder) this.recyclerView.findViewHolderForAdapterPosition(pos);
            this.selectedHolder = holder;
            if (holder == null) {
                // item not laid out yet: scroll to it and retry once it is attached
                this.recyclerView.scrollToPosition(pos);
                // The posted run executes after the current message, once the scroll has had a
                // chance to lay out the row.
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the row still has no holder after the post, nothing is focused and
                        // selIndex keeps its previous value.
                        KindViewHolder holder = SubKindAdapter.this.selectedHolder = (KindViewHolder) SubKindAdapter.this.recyclerView.findViewHolderForAdapterPosition(pos);
                        if (SubKindAdapter.this.selectedHolder != null) {
                            SubKindAdapter.this.selIndex = pos;
                            // Focusing the label fires KindFocusListener, so listeners also
                            // receive onItemSelected for pos.
                            holder.setFocused(true);
                        }
                    }
                });
                // Returning here leaves selIndex untouched until the retry finds a holder.
                return;
            }
            this.selIndex = pos;
            // Focusing fires KindFocusListener and notifies listeners; if the label already had
            // focus, no change event fires.
            holder.setFocused(true);
        }
    }

    /**
     * Marks the selIndex row by colour only, without giving it focus. Nothing happens if that row
     * has no holder.
     */
    public void highlightSelected() {
        MLog.d("b", "highlightSelected selIndex " + this.selIndex);
        // The lookup uses selIndex, so it marks the last row on which selectItem succeeded.
        KindViewHolder holder = (KindViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.selIndex);
        if (holder != null) {
            holder.label.setTextColor(this.textColor);
        }
    }

    /**
     * Detaches each listener from this adapter so views still holding it stop dispatching. The
     * fields are then null, so later binds set null listeners on the rows.
     */
    public final void releaseListeners() {
        if (this.clickListener != null) {
            this.clickListener.owner = null;
            this.clickListener = null;
        }
        if (this.keyListener != null) {
            this.keyListener.owner = null;
            this.keyListener = null;
        }
        if (this.focusListener != null) {
            this.focusListener.owner = null;
            this.focusListener = null;
        }
    }

    /**
     * Restores white text at once, then focuses the row on a later pass of the label's message
     * queue. Nothing happens if the selIndex row has no holder.
     */
    public void resumeFocus() {
        MLog.d("b", "resumeFocusV selIndex " + this.selIndex);
        // The lookup uses selIndex, so focus returns to the last row on which selectItem
        // succeeded.
        final KindViewHolder kindViewHolder = (KindViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.selIndex);
        if (kindViewHolder != null) {
            // White reverses the colour set by highlightSelected.
            kindViewHolder.label.setTextColor(Color.WHITE);
            // Posting to the label runs the focus request after the current message rather than
            // inside this call.
            kindViewHolder.label.post(new Runnable() {
                @Override
                public void run() {
                    kindViewHolder.setFocused(true);
                }
            });
        }
    }

    /**
     * Only a registered listener is removed, so listenerCount stays equal to the list size.
     */
    public void delRvItemListener(@Nullable ItemEventListener listener) {
        // Removes by equality through List.remove(Object).
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
            this.listeners.remove(listener);
            this.listenerCount--;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        KindViewHolder holder = (KindViewHolder) viewHolder;
        // Throws if kinds is null or shorter than itemCount.
        String title = this.kinds.get(position).getName();
        holder.label.setText(title);
        // Recycled holders may still carry the marking colour, so every bind resets the text to
        // white.
        holder.label.setTextColor(Color.WHITE);
        if (holder.label != null) {
            // The shared listener instances are set on every bind, so recycled rows keep reporting
            // to this adapter.
            holder.label.setOnClickListener(this.clickListener);
            holder.label.setOnFocusChangeListener(this.focusListener);
            holder.label.setOnKeyListener(this.keyListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, leaving attachment to RecyclerView; the root of
        // vod_main_ckind_item must be a SuperTextView.
        return new KindViewHolder(this.inflater.inflate(R.layout.vod_main_ckind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Returns itemCount rather than kinds.size(), so changing kinds alone does not change the
        // row count.
        return this.itemCount;
    }
}

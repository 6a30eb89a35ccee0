/*
 * Lists plain text labels in a RecyclerView and forwards label clicks, focus gains and non-up key
 * events to registered ItemEventListeners, each given the label's adapter position. Each row's
 * root view is the SuperTextView itself, and all rows share the adapter's three listener objects,
 * which stop acting once releaseListeners clears their owner. StringKindSelectTask and
 * StringKindSelectPost set the selection in selIndex and selectedHolder. highlightSelected marks
 * the selected label with textColor, and resumeFocus turns it white again and focuses it. Binding
 * paints a label white, so a highlight lasts only until that row is rebound.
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
import com.whaletv.three2one.R;

import app.util.FocusHelper;
import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for plain string labels, built like SubKindAdapter. itemCount sets the row count, not
 * items.size(), and must never exceed items.size().
 */
public class StringKindAdapter extends RecyclerView.Adapter {

    public List<String> items;
    public RecyclerView recyclerView;
    public ViewGroup parentView;
    public LayoutInflater inflater;
    public int itemCount;
    /**
     * Starts at 0 by Java default, so highlightSelected and resumeFocus act on the first row
     * before any selection is made.
     */
    public int selIndex;
    public int textColor;
    /**
     * Set by the selection runnables, and left null when the chosen row is not attached.
     */
    public StringViewHolder selectedHolder;
    public List<ItemEventListener> listeners;
    public int listenerCount;

    public StringFocusListener focusListener;
    public StringClickListener clickListener;
    public StringKeyListener keyListener;

    public static class StringViewHolder extends RecyclerView.ViewHolder {
        public SuperTextView label;

        /**
         * The inflated layout's root must be a SuperTextView, or this cast throws
         * ClassCastException.
         */
        public StringViewHolder(@NonNull View view) {
            super(view);
            this.label = (SuperTextView)view;
        }

        /**
         * Hands the label and flag to FocusHelper; each caller in this package passes true.
         */
        public void setFocused(boolean focused) {
            FocusHelper.setFocusEnabled(label, focused, true);
        }
    }

    public static class StringClickListener implements View.OnClickListener {

        public StringKindAdapter owner;

        public StringClickListener(StringKindAdapter kindAdapter) {
            this.owner = kindAdapter;
        }

        @Override
        public void onClick(View view) {
            if (this.owner == null) {
                return;
            }
            // An exception from any listener is swallowed and skips the listeners after it for
            // this click.
            try {
                int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                int listenerCount = this.owner.listenerCount;
                for (int i = 0; i < listenerCount; i++) {
                    this.owner.listeners.get(i).onItemClick(view, pos);
                }
            } catch (Exception unused) {
            }
        }
    }

    public static class StringFocusListener implements View.OnFocusChangeListener {

        public StringKindAdapter owner;

        public StringFocusListener(StringKindAdapter kindAdapter) {
            this.owner = kindAdapter;
        }

        /**
         * Unlike the movie grid's focus listener, this one ignores focus loss and keeps no holder.
         * On gain it notifies every listener with the view's position, and an exception from one
         * skips the rest.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (this.owner == null) {
                return;
            }
            try {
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

    public static class StringKeyListener implements View.OnKeyListener {

        public StringKindAdapter owner;

        public StringKeyListener(StringKindAdapter kindAdapter) {
            this.owner = kindAdapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Up events are not forwarded. Returning false leaves the
            // key to normal handling.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP && this.owner != null) {
                try {
                    // The key code and event pass through unchanged for every action other than
                    // ACTION_UP, repeats included.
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

    public StringKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.inflater = LayoutInflater.from(this.recyclerView.getContext());
        this.releaseListeners();
        this.clickListener = new StringClickListener(this);
        this.keyListener = new StringKeyListener(this);
        this.focusListener = new StringFocusListener(this);
        this.listeners = new ArrayList<>();
        Resources resources = this.recyclerView.getContext().getResources();
        // highlightSelected uses this colour to mark the selection while the list is inactive.
        this.textColor = resources.getColor(R.color.vod_main_kind_text_color);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StringViewHolder holder = (StringViewHolder) viewHolder;
        String title = this.items.get(position);
        holder.label.setText(title);
        holder.label.setTextColor(Color.WHITE);

        if (holder.label != null) {
            holder.label.setOnClickListener(this.clickListener);
            holder.label.setOnFocusChangeListener(this.focusListener);
            holder.label.setOnKeyListener(this.keyListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StringViewHolder(this.inflater.inflate(R.layout.vod_main_ckind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Colours only a row that is attached: when selIndex is off screen or out of range no holder
     * is found and nothing changes. StringKindSelectTask calls this while the parent blocks
     * descendant focus.
     */
    public void highlightSelected() {
        MLog.d("e", "highlightSelected selIndex " + this.selIndex);
        StringViewHolder holder = (StringViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.selIndex);
        if (holder != null) {
            holder.label.setTextColor(this.textColor);
        }
    }

    /**
     * Detaches each listener by clearing its owner, so callbacks from rows still holding it return
     * early, then drops the adapter's references; a later bind attaches null listeners.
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
     * Whitens the selected label at once and posts the focus call to the label's queue, so focus
     * is taken after the current main-thread work ends. Nothing happens if the selIndex row is not
     * attached.
     */
    public void resumeFocus() {
        MLog.d("e", "resumeFocusV selIndex " + this.selIndex);
        final StringViewHolder kindViewHolder = (StringViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.selIndex);
        if (kindViewHolder != null) {
            kindViewHolder.label.setTextColor(Color.WHITE);
            kindViewHolder.label.post(new Runnable() {
                @Override
                public void run() {
                    kindViewHolder.setFocused(true);
                }
            });
        }
    }

    /**
     * Null and unregistered listeners are ignored; otherwise one is removed and listenerCount
     * stays equal to the list size.
     */
    public void delRvItemListener(@Nullable ItemEventListener listener) {
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
            this.listeners.remove(listener);
            this.listenerCount--;
        }
    }

    /**
     * Null and listeners already present by equals are ignored, so each is notified once per
     * event.
     */
    public void addRvItemListener(@Nullable ItemEventListener listener) {
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) < 0) {
            this.listeners.add(listener);
            this.listenerCount++;
        }
    }
}

/*
 * Feeds a RecyclerView fixed-width text rows whose labels are computed from their position rather
 * than stored: row 0 carries firstLabel and each later row shows a number counting down from
 * maxNumber. The row at selectedIndex is painted in a fixed highlight color and the rest in white.
 * The last holder bound at that row is kept in selectedHolder for VodNumberFocusTask. Clicks,
 * non-release key events and focus gains are forwarded with the row's position to each registered
 * ItemEventListener. The listeners read recyclerView, which is set in onAttachedToRecyclerView, so
 * events reach listeners only once the adapter is attached.
 */
package app.vod.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Number list: row 0 shows firstLabel and the rest count down. maxNumber is the highest number
 * shown and itemCount is the row count. Both are set from outside.
 */
public class VodNumberAdapter extends RecyclerView.Adapter {
    public int maxNumber;
    public int itemCount;
    public String firstLabel;
    public int itemWidth;
    public NumberClickListener clickListener;
    public NumberKeyListener keyListener;
    public NumberFocusListener focusListener;
    public List<ItemEventListener> listeners;
    public int listenerCount;
    public RecyclerView recyclerView;
    public NumberHolder selectedHolder;
    /**
     * -1 means no row is highlighted; no method here changes it after construction, so callers
     * assign it directly.
     */
    public int selectedIndex;
    public int selectedColor;

    public VodNumberAdapter(int width) {
        this.itemWidth = width;
        // Starts at -1 so every row is white until a caller sets an index.
        selectedIndex = -1;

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
        // One shared instance of each listener serves all rows; the row is found from the view
        // passed in.
        this.clickListener = new NumberClickListener(this);
        this.keyListener = new NumberKeyListener(this);
        this.focusListener = new NumberFocusListener(this);
        listeners = new ArrayList<>();

        selectedColor = Color.parseColor("#2cfcf9");
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        // Skips a listener already present by equals, keeping listenerCount equal to the list
        // size.
        if (i < 0) {
            listeners.add(listener);
            ++listenerCount;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        // Removes one equal entry and lowers the count to match.
        if (i >= 0) {
            listeners.remove(listener);
            --listenerCount;
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from itemCount, not maxNumber. For the labels to end at 1,
        // itemCount must be maxNumber + 1.
        return itemCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final NumberHolder holder = (NumberHolder) viewHolder;
        // 第0项显示首标签，其余项按倒序显示编号
        holder.label.setText(position == 0 ? firstLabel : String.valueOf(maxNumber - (position - 1)));
        // Color is reset on each bind because recycled holders keep the previous row's color.
        boolean selected = position == selectedIndex;
        holder.label.setTextColor(selected ? selectedColor : Color.WHITE);
        if (null != holder.itemView) {
            // Set on itemView, the RecyclerView's direct child, which is what
            // getChildAdapterPosition needs.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }

        if (selected) {
            // Not cleared when that holder is later reused for another row.
            selectedHolder = holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vod_filter_category_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Overrides the layout file's width with the constructor value for every row.
        params.width = itemWidth;
        view.setLayoutParams(params);
        return new NumberHolder(view);
    }

    public static class NumberHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public NumberHolder(View itemView) {
            super(itemView);
            // Uses the category row layout, so the text view is found by the same id.
            label = itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }

    public static class NumberClickListener implements View.OnClickListener {
        public VodNumberAdapter adapter;

        public NumberClickListener(VodNumberAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                // Listeners run in registration order; an exception from one, or a null
                // recyclerView, silently ends the loop.
                for (int i = 0; i < count; i++) {
                    adapter.listeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }
    }

    public static class NumberKeyListener implements View.OnKeyListener {
        public VodNumberAdapter adapter;

        public NumberKeyListener(VodNumberAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action other than ACTION_UP is forwarded, so auto-repeat calls the listeners
            // once per down event.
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
            // Returns false so default key handling, including focus movement, still runs.
            return false;
        }
    }

    public static class NumberFocusListener implements View.OnFocusChangeListener {
        public VodNumberAdapter adapter;

        public NumberFocusListener(VodNumberAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null)
                return;

            // Only gaining focus is reported; unlike the category adapter, the label's selected
            // state is not touched.
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        adapter.listeners.get(i).onItemSelected(v, position);
                    }
                } catch (Exception ignored) {}
            }
        }
    }
}

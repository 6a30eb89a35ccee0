/*
 * Feeds a RecyclerView fixed-width text rows, one for each VODKind name. The row at selectedIndex
 * is painted in a highlight color and the other rows in white. Each bound row view gets the same
 * three shared listener objects. These turn clicks, non-release key events and focus gains into
 * calls on every registered ItemEventListener, passing the row's adapter position. The adapter
 * must be attached to a RecyclerView before any of these events, because the listeners read its
 * recyclerView field to map a view to a position. selectedHolder is left for outside code such as
 * VodCategoryFocusTask to read or refresh.
 */
package app.vod.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.VODKind;
import com.whaletv.three2one.R;

import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class VodCategoryAdapter extends RecyclerView.Adapter {
    public ArrayList<VODKind> kinds;
    public int itemWidth;
    public CategoryClickListener clickListener;
    public CategoryKeyListener keyListener;
    public CategoryFocusListener focusListener;
    public List<ItemEventListener> listeners;
    /**
     * Kept equal to listeners.size() by addRvItemListener and delRvItemListener; the dispatch
     * loops iterate up to this count.
     */
    public int listenerCount;
    /**
     * Cached list size set by setData; getItemCount and getItem use it instead of asking kinds.
     */
    public int itemCount;

    public RecyclerView recyclerView;
    public CategoryHolder selectedHolder;
    /**
     * -1 means no row is highlighted; setData replaces it with the caller's value.
     */
    public int selectedIndex;
    public int selectedColor;

    public VodCategoryAdapter(int width) {
        this.itemWidth = width;
        // Starts at -1 so no row is painted in the highlight color until setData supplies an
        // index.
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
        // One listener instance of each kind is shared by every row; each finds its row from the
        // view it receives.
        clickListener = new CategoryClickListener(this);
        keyListener = new CategoryKeyListener(this);
        focusListener = new CategoryFocusListener(this);
        listeners = new ArrayList<>();

        selectedColor = Color.parseColor("#2cfcf9");
    }

    public void setData(ArrayList<VODKind> list, int sel) {
        // The old list object is emptied in place before it is dropped, so a caller still holding
        // it sees it empty.
        if (this.kinds != null) {
            kinds.clear();
            kinds = null;
        }
        kinds = list;
        // A null list gives zero rows instead of failing.
        this.itemCount = kinds == null ? 0 : kinds.size();
        // sel is stored without a range check; an index outside the list just highlights nothing.
        selectedIndex = sel;
        notifyDataSetChanged();
    }

    public VODKind getItem(int position) {
        // Returns null for anything outside 0 to itemCount - 1; with three kinds, getItem(3) and
        // getItem(-1) both give null.
        if (itemCount <= position || position < 0)
            return null;
        return kinds.get(position);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        // indexOf uses equals, so a listener already present is not added twice and the count
        // stays in step with the list.
        int i = listeners.indexOf(listener);
        if (i < 0) {
            listeners.add(listener);
            ++listenerCount;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null || listeners == null)
            return;

        int i = listeners.indexOf(listener);
        if (i >= 0) {
            // remove(Object) drops the first equal entry, matching the single copy that add
            // allows.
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
        // Saved so the shared listeners can translate a clicked or focused view into its adapter
        // position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryHolder holder = (CategoryHolder) viewHolder;
        final VODKind kind = kinds.get(position);
        holder.label.setText(kind.getName());

        // Color is reset on every bind because recycled holders keep the color from their previous
        // row.
        boolean selected = position == selectedIndex;
        holder.label.setTextColor(selected ? selectedColor : Color.WHITE);
        if (null != holder.itemView) {
            // Set on itemView, the direct child of the RecyclerView, so getChildAdapterPosition in
            // the listeners can resolve it.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }

        if (selected) {
            // Records the last holder bound at selectedIndex; it is not cleared when that holder
            // is later rebound to another row.
            selectedHolder = holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vod_filter_category_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Every row gets the width given to the constructor, overriding the width from the layout
        // file.
        params.width = itemWidth;
        view.setLayoutParams(params);
        return new CategoryHolder(view);
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public CategoryHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }

    public static class CategoryClickListener implements View.OnClickListener {
        public VodCategoryAdapter adapter;

        public CategoryClickListener(VodCategoryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                // Listeners are called in registration order; an exception from any of them, or a
                // null recyclerView, ends the loop silently and skips the rest.
                for (int i = 0; i < count; i++) {
                    adapter.listeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }
    }

    public static class CategoryKeyListener implements View.OnKeyListener {
        public VodCategoryAdapter adapter;

        public CategoryKeyListener(VodCategoryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on every action except ACTION_UP, so a held key repeats the callback for each
            // down event.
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
            // Always returns false so the framework still runs its normal key handling and focus
            // movement.
            return false;
        }
    }

    public static class CategoryFocusListener implements View.OnFocusChangeListener {
        public VodCategoryAdapter adapter;

        public CategoryFocusListener(VodCategoryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null)
                return;

            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // Looks the holder up again from the position to reach its label.
                CategoryHolder h = (CategoryHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                // The label's selected state follows focus both ways, while listeners hear only
                // about gained focus.
                if (null != h)
                    h.label.setSelected(hasFocus);
                if (hasFocus) {
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        adapter.listeners.get(i).onItemSelected(v, position);
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}

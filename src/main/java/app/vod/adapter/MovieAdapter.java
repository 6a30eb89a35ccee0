/*
 * Shows a grid of movie posters and titles in a RecyclerView. It turns item clicks, focus changes
 * and non-up key events into calls on registered ItemEventListeners, each given the item's adapter
 * position. The three listener objects are created once per adapter and shared by every bound row,
 * and each returns early once releaseListeners has cleared its owner. A drawable focus border
 * follows the focused poster, and selectedHolder tracks the row last touched by focus or
 * selectItem. Within this class only selectItem sets selIndex, which starts at -1.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.views.focus.AbsFocusBorder;
import com.views.focus.DrawableFocusBorder;
import com.whaletv.three2one.R;

import app.image.loader.ImageLoader;
import app.util.FocusHelper;
import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {

    public List<VODMovie> movies;
    public RecyclerView recyclerView;
    public ViewGroup parentView;
    public LayoutInflater inflater;
    /**
     * Row count reported to RecyclerView, kept apart from movies, so it must not exceed
     * movies.size() or the get(index) in onBindViewHolder throws.
     */
    public int itemCount;
    public GridLayoutManager layoutManager;
    /**
     * Adapter position last chosen through selectItem, -1 until then; focus changes alone do not
     * update it.
     */
    public int selIndex;
    public int spanCount;
    /**
     * Reassigned on every focus change, gain or loss, and by selectItem, so it may point at a row
     * that has just lost focus, or be null when that row is not laid out.
     */
    public MovieViewHolder selectedHolder;
    /**
     * Mirrors listeners.size(): the add and remove methods change both together, and each dispatch
     * loop is bounded by this count.
     */
    public int listenerCount;
    public List<ItemEventListener> listeners;

    public MovieKeyListener keyListener;
    public MovieFocusListener focusListener;
    public MovieClickListener clickListener;

    public DrawableFocusBorder focusBorder;

    public static class MovieFocusListener implements View.OnFocusChangeListener {

        @Nullable
        public MovieAdapter owner;

        public MovieFocusListener(@NonNull MovieAdapter adapter) {
            this.owner = adapter;
        }

        /**
         * Looks up the row's holder from the view's adapter position and lets it show or hide its
         * selection, then on gain notifies every listener. Any exception, including one thrown by
         * a listener, is swallowed and skips the listeners after it.
         */
        @Override
        public void onFocusChange(@NonNull View view, boolean hasFocus) {
            if (this.owner == null) {
                return;
            }
            try {
                int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                this.owner.selectedHolder = (MovieViewHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(pos);
                if (this.owner.selectedHolder != null) {
                    this.owner.selectedHolder.updateSelection(this.owner, hasFocus);
                }
                if (hasFocus) {
                    int listenerCount = this.owner.listenerCount;
                    for (int i = 0; i < listenerCount; i++) {
                        this.owner.listeners.get(i).onItemSelected(view, pos);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    public static class MovieKeyListener implements View.OnKeyListener {

        @Nullable
        public MovieAdapter owner;

        public MovieKeyListener(@NonNull MovieAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public boolean onKey(@NonNull View view, int keyCode, @NonNull KeyEvent event) {
            // Up events are not forwarded. Returning false leaves the
            // key to normal handling.
            if (event.getAction() != KeyEvent.ACTION_UP && this.owner != null) {
                // Every action other than ACTION_UP, key repeats included, reaches the listeners
                // with the key code unchanged.
                try {
                    int pos = this.owner.recyclerView.getChildAdapterPosition(view);
                    int listenerCount = this.owner.listenerCount;
                    for (int i = 0; i < listenerCount; i++) {
                        this.owner.listeners.get(i).onItemKey(view, pos, event, keyCode);
                    }
                } catch (Exception unused) {
                }
            }
            return false;
        }
    }

    public static class MovieClickListener implements View.OnClickListener {

        @Nullable
        public MovieAdapter owner;

        public MovieClickListener(@NonNull MovieAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public void onClick(@NonNull View view) {
            if (this.owner == null) {
                return;
            }
            // Listeners get the clicked view and its adapter position; an exception from one stops
            // the loop for this click.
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

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView titleView;

        public MovieViewHolder(@NonNull View view) {
            super(view);
            this.posterView = view.findViewById(R.id.main_movie_img_v);
            this.titleView = view.findViewById(R.id.main_movie_text_v);
        }

        /**
         * adapter is read only when selected is true, so callers passing false, as
         * onBindViewHolder does with null, need no adapter. Selecting moves the adapter's focus
         * border onto the poster at unit scale, and the title's selected state follows the flag
         * either way.
         */
        public void updateSelection(MovieAdapter adapter, boolean selected) {
            if (selected) {
                AbsFocusBorder border = adapter.focusBorder;
                // shared options instance, reset to no scaling before moving the border
                AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
                options.scaleX = 1.0F;
                options.scaleY = 1.0F;
                border.onFocus(this.posterView, options);
            }
            this.titleView.setSelected(selected);
        }
    }

    /**
     * recyclerView must already have a GridLayoutManager and a ViewGroup parent, or the casts and
     * getSpanCount here fail. The focus border is built against that parent view.
     */
    public MovieAdapter(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.layoutManager = (GridLayoutManager)this.recyclerView.getLayoutManager();
        this.spanCount = this.layoutManager.getSpanCount();
        this.inflater = LayoutInflater.from(this.recyclerView.getContext());
        this.releaseListeners();
        this.clickListener = new MovieClickListener(this);
        this.keyListener = new MovieKeyListener(this);
        this.focusListener = new MovieFocusListener(this);
        this.listeners = new ArrayList<ItemEventListener>();
        DrawableFocusBorder.Builder builder = new DrawableFocusBorder.Builder();
        builder.drawableResId = R.drawable.focus_2;
        this.focusBorder = builder.build(this.parentView);
        this.selIndex = -1;
    }

    public void setFocusBorderVisible(boolean visible) {
        MLog.d("g", "setFocusBorderVisibility " + visible);
        this.focusBorder.setVisible(visible);
    }

    /**
     * Null and duplicates, as judged by equals through indexOf, are ignored, so a listener added
     * twice is still called once per event.
     */
    public void addRvItemListener(@Nullable ItemEventListener listener) {
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) < 0) {
            this.listeners.add(listener);
            this.listenerCount++;
        }
    }

    /**
     * Only a registered listener is removed, which keeps listenerCount equal to the list size;
     * null and unknown listeners are ignored.
     */
    public void delRvItemListener(@Nullable ItemEventListener listener) {
        if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
            this.listeners.remove(listener);
            this.listenerCount--;
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        VODMovie movie = this.movies.get(index);
        // The poster loads through ImageLoader; linkvod shows while it loads and when it fails.
        ImageLoader.with(holder.itemView.getContext())
                .load(movie.getImg())
                .placeholder(R.drawable.linkvod)
                .error(R.drawable.linkvod).into(holder.posterView);

        holder.titleView.setText(movie.getTitle());

        // Clears any selected title state a recycled holder still carries from another position;
        // null is allowed only because selected is false.
        holder.updateSelection(null, false);
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(this.clickListener);
            holder.itemView.setOnFocusChangeListener(this.focusListener);
            holder.itemView.setOnKeyListener(this.keyListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {
        return new MovieViewHolder(this.inflater.inflate(R.layout.vod_main_movie_item, viewGroup, false));
    }

    /**
     * Positions outside 0..itemCount-1 are ignored. An attached row is selected at once; otherwise
     * the grid scrolls and a posted runnable retries after layout. Example: with 40 items and rows
     * 0 to 11 on screen, selectItem(30) finds no holder, scrolls, and the retry selects row 30. If
     * row 30 is still not attached, selIndex keeps its old value.
     */
    public void selectItem(final int pos) {
        if (pos >= 0 && pos < this.itemCount) {
            this.selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            if (this.selectedHolder == null) {
                // item not laid out yet: scroll to it and retry once it is attached
                this.recyclerView.scrollToPosition(pos);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        MovieAdapter.this.selectedHolder = (MovieViewHolder) MovieAdapter.this.recyclerView.findViewHolderForAdapterPosition(pos);
                        if (MovieAdapter.this.selectedHolder != null) {
                            MovieAdapter.this.selIndex = pos;
                            FocusHelper.setFocusEnabled(MovieAdapter.this.selectedHolder.itemView, true, true);
                            MovieAdapter.this.selectedHolder.updateSelection(MovieAdapter.this, true);
                        }
                    }
                });
            } else {
                this.selIndex = pos;
                FocusHelper.setFocusEnabled(this.selectedHolder.itemView, true, true);
                this.selectedHolder.updateSelection(this, true);
            }
        }
    }

    /**
     * Clears each listener's owner so callbacks from rows still holding it return at once, then
     * drops the adapter's references. A bind after this call sets null listeners on the row, since
     * nothing in this class creates new ones.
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
     * Same tag that setFocusBorderVisible logs under.
     */
    public static String logTag(){
        return "g";
    }
}

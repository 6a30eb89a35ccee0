/*
 * Shows movie search results as a grid of posters with titles and forwards click, key and focus
 * events from each cell to registered ItemEventListener objects. The owner fills movies and
 * itemCount and adds listeners. One drawable focus border, attached to the RecyclerView's parent,
 * is moved onto the poster of the cell that gains focus. This happens either through the shared
 * focus listener during D-pad navigation or through focusItem. Each bind clears the title's
 * selected state so a recycled cell does not look focused.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.views.focus.AbsFocusBorder;
import com.views.focus.DrawableFocusBorder;
import com.whaletv.three2one.R;

import app.image.loader.ImageLoader;
import listener.ItemEventListener;
import app.util.FocusHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MovieSearchAdapter extends RecyclerView.Adapter {
    public RecyclerView recyclerView;
    public int spanCount;
    public int itemCount;
    public List<VODMovie> movies;
    public LayoutInflater inflater;
    public GridLayoutManager layoutManager;
    public ViewGroup parent;
    public MovieClickListener clickListener;
    public MovieKeyListener keyListener;
    public MovieFocusListener focusListener;
    public List<ItemEventListener> rvItemListeners;
    public int listenerCount;
    public MovieViewHolder selectedHolder;//当前焦点view
    public DrawableFocusBorder focusBorder;//焦点边框
    public int focusedPosition;//当前获得焦点的item

    /**
     * The RecyclerView must already have a GridLayoutManager and a ViewGroup parent; both are cast
     * here, and the parent hosts the focus border.
     */
    public MovieSearchAdapter(RecyclerView rv) {
        recyclerView = rv;
        parent = (ViewGroup) recyclerView.getParent();
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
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
        clickListener = new MovieClickListener(this);
        keyListener = new MovieKeyListener(this);
        focusListener = new MovieFocusListener(this);
        rvItemListeners = new ArrayList<>();

        DrawableFocusBorder.Builder builder = new DrawableFocusBorder.Builder();
        builder.drawableResId = R.drawable.focus_2;
        focusBorder = builder.build(parent);
        // -1 means focusItem has not yet focused any item.
        focusedPosition = -1;
    }

    /**
     * Only shows or hides the border; its position stays on the last poster it was moved to.
     */
    public void setFocusBorderVisibility(boolean visible) {
        MLog.d("w", "setFocusBorderVisibility " + visible);
        focusBorder.setVisible(visible);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (null != listener && null != rvItemListeners && rvItemListeners.indexOf(listener) < 0) {
            rvItemListeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (null != listener && null != rvItemListeners) {
            int pos = rvItemListeners.indexOf(listener);
            if (pos >= 0) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MovieViewHolder mHolder = (MovieViewHolder) holder;
        // movies must hold at least itemCount entries, because itemCount is not read from the
        // list.
        final VODMovie movie = movies.get(position);
        // The same placeholder drawable is shown while loading and when the load fails.
        ImageLoader.with(mHolder.itemView.getContext()).load(movie.getImg())
                .placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(mHolder.imageView);
        mHolder.titleView.setText(movie.getTitle());
        // Clears a selected title left from a recycled cell; null is allowed here because the
        // adapter is read only when gain is true.
        mHolder.applyFocusState(null, false);

        if (null != mHolder.itemView) {
            mHolder.itemView.setOnClickListener(clickListener);
            mHolder.itemView.setOnFocusChangeListener(focusListener);
            mHolder.itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.vod_search_movie_item, parent, false);
        return new MovieViewHolder(itemView);
    }

    public void focusItem(final int position) {
        if (position < 0 || position >= itemCount) {
            return;
        }
        selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (null == selectedHolder) {
            // When the target cell is not bound, the lookup is retried after the scroll is laid
            // out. If it still fails, focusedPosition is left unchanged and no border is drawn.
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (null != selectedHolder) {
                        focusedPosition = position;
                        FocusHelper.setFocusEnabled(selectedHolder.itemView, true, true);
                        // Inside the Runnable, a plain this would mean the anonymous class, so the
                        // outer adapter is named explicitly.
                        selectedHolder.applyFocusState(MovieSearchAdapter.this, true);
                    }
                }
            });
        } else {
            focusedPosition = position;
            FocusHelper.setFocusEnabled(selectedHolder.itemView, true, true);
            selectedHolder.applyFocusState(this, true);
        }
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.search_movie_img_v);
            titleView = itemView.findViewById(R.id.search_movie_text_v);
        }

        /**
         * With gain false only the title is deselected, the border stays where it is, and adapter
         * may be null. With gain true, adapter must be non-null.
         */
        public void applyFocusState(MovieSearchAdapter adapter, boolean gain) {
            if (gain) {
                AbsFocusBorder border = adapter.focusBorder;
                AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
                // Options is a shared singleton, so these writes reach every other user of it;
                // fixing both scales at 1.0 keeps the focused poster at normal size.
                options.scaleX = 1.0F;
                options.scaleY = 1.0F;
                // restore the scale of the previously focused view
                WeakReference<View> lastView = border.lastFocusView;
                // A view is scaled back only if it still exists; the weak reference lets a
                // discarded view be collected instead of being held by the border.
                if (lastView != null && lastView.get() != null) {
                    border.scaleView(border.lastFocusView.get(), 1.0F, 1.0F);
                    border.lastFocusView.clear();
                }
                if (options.scaleX != 1.0F || options.scaleY != 1.0F) {
                    border.lastFocusView = new WeakReference<>(imageView);
                }
                border.setVisible(true);
                // The assignments store the chosen scale on the border, and the poster is then
                // scaled by those same values.
                border.scaleView(imageView, border.scaleX = options.scaleX, border.scaleY = options.scaleY);
                // The border surrounds the image view rather than the whole cell, so the title
                // stays outside it.
                border.moveBorderTo(imageView, options);
            }
            // The title's selected state follows focus both when it is gained and when it is lost.
            titleView.setSelected(gain);
        }
    }

    public static class MovieClickListener implements View.OnClickListener {
        public MovieSearchAdapter adapter;

        public MovieClickListener(MovieSearchAdapter a) {
            adapter = a;
        }

        @Override
        public void onClick(View v) {
            if (null == adapter) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // Same dispatch as the keyboard adapter: an exception from any listener ends the
                // loop and is dropped.
                final int l = adapter.listenerCount;
                for (int i = 0; i < l; i++) {
                    adapter.rvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class MovieKeyListener implements View.OnKeyListener {
        public MovieSearchAdapter adapter;

        public MovieKeyListener(MovieSearchAdapter a) {
            adapter = a;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Non-release events are forwarded, and false is returned so default D-pad navigation
            // still moves focus.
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
            return false;
        }
    }

    public static class MovieFocusListener implements View.OnFocusChangeListener {
        public MovieSearchAdapter adapter;

        public MovieFocusListener(MovieSearchAdapter a) {
            adapter = a;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == adapter) {
                return;
            }
            // Runs on both gain and loss. After a loss, selectedHolder refers to the cell that
            // just lost focus until the next gain.
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // For NO_POSITION the lookup yields null, so only the listener dispatch below can
                // run.
                adapter.selectedHolder = (MovieViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (null != adapter.selectedHolder) {
                    adapter.selectedHolder.applyFocusState(adapter, hasFocus);
                }
                // Listeners hear only focus gain, though the poster and title were updated for
                // loss as well.
                if (hasFocus) {
                    final int l = adapter.listenerCount;
                    for (int i = 0; i < l; i++) {
                        adapter.rvItemListeners.get(i).onItemSelected(v, position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}

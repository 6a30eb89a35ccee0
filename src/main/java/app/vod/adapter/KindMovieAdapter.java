/*
 * Backs a grid of movie posters whose holders all share three listener objects owned by the
 * adapter; each listener maps the touched view to its adapter position and passes the event to
 * every registered ItemEventListener. Focus changes also move the shared DrawableFocusBorder onto
 * the poster and toggle the title's selected state, and setSelection drives the same highlight
 * from code. Callers fill movies and itemCount directly, and the RecyclerView passed in must
 * already have a GridLayoutManager and a parent, which the constructor reads.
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

import com.bumptech.glide.Glide;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.views.focus.AbsFocusBorder;
import com.views.focus.DrawableFocusBorder;
import com.whaletv.three2one.R;

import listener.ItemEventListener;
import app.util.FocusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie grid adapter. itemCount is set apart from movies and must not exceed movies.size(), since
 * onBindViewHolder reads movies.get(i).
 */
public class KindMovieAdapter extends RecyclerView.Adapter {
    
    //-----------------------------Static Members---------------------------------------------------
    
    public static class MovieViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView titleView;
        /**
         * Both views are found once per holder, so each bind only sets content and never searches
         * the item tree.
         */
        public MovieViewHolder(View v){
            super(v);
            imageView = v.findViewById(R.id.main_movie_img_v);
            titleView = v.findViewById(R.id.main_movie_text_v);
        }
        
        /**
         * owner is only read when b is true. That lets onBindViewHolder pass null together with
         * false.
         */
        public void setFocusHighlight(KindMovieAdapter owner, boolean b){
            if(b){
                // focusBorder is built in the adapter's constructor, so owner must be a fully
                // constructed adapter here.
                AbsFocusBorder border = owner.focusBorder;
                //shared options instance, reset to no scaling
                AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
                // The options object is shared, so the scale is set on every call rather than
                // relying on values left by another caller.
                options.scaleX = 1.0F;
                options.scaleY = 1.0F;
                // The border is placed on the poster image view rather than on the whole item
                // root.
                border.onFocus(imageView, options);
            }
            // The title's selected state follows b both ways. The border is only moved on focus
            // gain.
            titleView.setSelected(b);
        }
    }
    
    /**
     * One instance serves every row and reaches the adapter only through owner.
     */
    public static class ClickListener implements View.OnClickListener{
        
        public KindMovieAdapter owner;
        
        public ClickListener(KindMovieAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onClick(View view) {
            if(owner==null){
                return;
            }
            // Any exception, from the position lookup or from a listener, ends dispatch quietly,
            // and the remaining listeners miss this event.
            try{
                // Read at click time, so the position reflects the row's current binding; it may
                // be RecyclerView.NO_POSITION, which listeners receive unchanged.
                int position = owner.recyclerView.getChildAdapterPosition(view);
                // The count is read once, so a listener added during dispatch is not called for
                // this click.
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemClick(view,position);
                }
            }catch(Exception ex){}
        }
    }
    
    /**
     * Shared key listener; it reaches the adapter only through owner.
     */
    public static class KeyListener implements View.OnKeyListener{
        
        public KindMovieAdapter owner;
        
        public KeyListener(KindMovieAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Listeners only see key events other than ACTION_UP. The key always continues to
            // default handling.
            if(keyEvent.getAction()== KeyEvent.ACTION_UP){
                return false;
            }
            if(owner==null){
                return false;
            }
            try{
                // A held key produces repeated down events, so listeners can be called many times
                // for one press.
                int position = owner.recyclerView.getChildAdapterPosition(view);
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemKey(view,position,keyEvent,keyCode);
                }
            }catch(Exception ex){}
            return false;
        }
    }
    
    /**
     * Keeps selectedHolder pointed at the last row whose focus changed, the same field
     * setSelection writes.
     */
    public static class FocusListener implements View.OnFocusChangeListener{
        
        public KindMovieAdapter owner;
        
        public FocusListener(KindMovieAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if(owner==null){
                return;
            }
            try{
                int position = owner.recyclerView.getChildAdapterPosition(view);
                // selectedHolder is refreshed on both focus gain and loss, and its highlight
                // follows isFocus. Listeners hear only about gains.
                owner.selectedHolder = (MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
                // A view with no current position gets no highlight change, but listeners are
                // still told of a focus gain.
                if(owner.selectedHolder!=null){
                    owner.selectedHolder.setFocusHighlight(owner,isFocus);
                }
                if(isFocus) {
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i++) {
                        owner.listeners.get(i).onItemSelected(view, position);
                    }
                }
            }catch(Exception ex){}
        }
    }
    
    //=========================Instance Members=====================================================
    public ViewGroup parent;
    /**
     * Cast in the constructor, so a RecyclerView with any other layout manager fails there with
     * ClassCastException.
     */
    public GridLayoutManager layoutManager;
    /**
     * Copied once at construction, so a later change of the manager's span count is not seen here.
     */
    public int spanCount;
    /**
     * Set by the caller and read in onBindViewHolder, indexed by adapter position.
     */
    public List<VODMovie> movies;
    
    //UI variables
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    
    /**
     * Dispatch follows registration order.
     */
    public List<ItemEventListener> listeners;
    /**
     * The add and delete methods change it together with listeners, so it equals the list size as
     * long as callers do not edit the list directly.
     */
    public int listenerCount;
    
    //Temp Data
    public MovieViewHolder selectedHolder;
    
    /**
     * One border shared by all rows; setFocusHighlight moves it and setFocusBorderVisible shows or
     * hides it.
     */
    public DrawableFocusBorder focusBorder;
    /**
     * Within this class, setSelection is the only writer; focus moves made with keys leave it
     * unchanged.
     */
    public int focusedPosition;
    
    /**
     * After changing it, the adapter needs a notify call for the RecyclerView to pick up the new
     * count.
     */
    public int itemCount;
    //=========================Constructor==========================================================
    public KindMovieAdapter(RecyclerView rv){
        // rv must already have its GridLayoutManager set and be attached to a parent, because both
        // are read right away.
        recyclerView = rv;
        parent = (ViewGroup) (recyclerView.getParent());
        layoutManager = (GridLayoutManager) (recyclerView.getLayoutManager());
        spanCount = layoutManager.getSpanCount();
        inflater = LayoutInflater.from(recyclerView.getContext());
        
        if(clickListener!=null){
            clickListener.owner = null;
            clickListener = null;
        }
        
        if(keyListener!=null){
            keyListener.owner = null;
            keyListener = null;
        }
        
        if(focusListener!=null){
            focusListener.owner = null;
            focusListener = null;
        }
        
        // Created once here and shared by every holder bound later.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        listeners = new ArrayList<ItemEventListener>();
        
        //1.border
        DrawableFocusBorder.Builder borderBuilder = new DrawableFocusBorder.Builder();
        // focus_2 is the drawable the border draws around the focused poster.
        borderBuilder.drawableResId = R.drawable.focus_2;
        focusBorder = borderBuilder.build(parent);
        
        // -1 means no item has been focused yet.
        focusedPosition = -1;
    }
    
    public void setFocusBorderVisible(boolean b){
        MLog.d("s","setFocusBorderVisibility "+b);
        // Affects the shared border for every row at once.
        focusBorder.setVisible(b);
    }
    
    //===============================================================
    public void addRvItemListener(ItemEventListener l){
        // Null and duplicates are ignored, so a listener is called at most once per event.
        if(l!=null && listeners!=null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }
    
    /**
     * Removes by equality through List.remove(Object), and the count drops only after a match, so
     * an unknown listener leaves both unchanged.
     */
    public void delRvItemListener(ItemEventListener l){
        if(l!=null && listeners!=null && listeners.indexOf(l)>=0){
            listeners.remove(l);
            listenerCount--;
        }
    }
    
    //===============================================================
    @Override
    public int getItemCount(){
        // Returns the separate itemCount field, so emptying movies alone does not shrink the grid.
        return itemCount;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg,int viewType){
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself and the item
        // layout's params are kept.
        View v = inflater.inflate(R.layout.vod_main_movie_item,vg,false);
        return new MovieViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i){
        MovieViewHolder vh = (MovieViewHolder) holder;
        VODMovie mv = movies.get(i);
        //封面图片加载
        Glide.with(vh.itemView.getContext()).load(mv.getImg())
                .placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(vh.imageView);
        //电影名字加载
        vh.titleView.setText(mv.getTitle());
        // Holders are reused, so each bind clears any leftover title selection.
        vh.setFocusHighlight(null,false);
        // The shared listeners are set again on every bind, so recycled rows keep reporting to
        // this adapter.
        if(vh.itemView!=null){
            vh.itemView.setOnClickListener(clickListener);
            vh.itemView.setOnFocusChangeListener(focusListener);
            vh.itemView.setOnKeyListener(keyListener);
        }
    }
    
    /**
     * position must be in 0..itemCount-1, and out-of-range calls are ignored. On success,
     * focusedPosition, focus and the border all move to that item.
     */
    public void setSelection(final int position){
        if(position>=0 && position<itemCount) {
            // Only rows that are currently laid out have a holder, so an off-screen position gives
            // null here.
            selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // With no holder, it scrolls there and the lookup is retried once in a posted
            // run. If it is still missing, nothing changes.
            if(selectedHolder==null){
                recyclerView.scrollToPosition(position);
                // The posted run executes after the current message, once the scroll has had a
                // chance to lay out the target row.
                recyclerView.post(new Runnable() {
                    public void run() {
                        selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if(selectedHolder!=null){
                            focusedPosition = position;
                            // Focusing the row fires FocusListener, which also calls every
                            // listener's onItemSelected for this position.
                            FocusHelper.setFocusEnabled(selectedHolder.itemView,true,true);
                            selectedHolder.setFocusHighlight(KindMovieAdapter.this,true);
                        }
                    }
                });
            }else {
                focusedPosition = position;
                // Focusing the row fires FocusListener, which calls every listener's
                // onItemSelected; if the row already had focus, no change event fires and only the
                // direct highlight below applies.
                FocusHelper.setFocusEnabled(selectedHolder.itemView,true,true);
                selectedHolder.setFocusHighlight(KindMovieAdapter.this,true);
            }
        }
    }
    
}

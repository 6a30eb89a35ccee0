/*
 * Backs the kind list, where each row is a SuperTextView that receives the three shared listeners
 * directly. Click, key-down and focus-gain events are mapped to adapter positions and passed to
 * each registered ItemEventListener. The selected row is tracked in selectedPosition: setSelection
 * focuses it, focusSelected restores white text and focus, and highlightSelected only recolours
 * it. Callers assign kinds and itemCount directly.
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

/**
 * Kind list adapter where item i shows kinds.get(i).getName(). itemCount is set apart from kinds
 * and must not exceed kinds.size().
 */
public class MainKindAdapter extends RecyclerView.Adapter {
    
    //-----------------------------Static Members---------------------------------------------------
    
    public static class KindViewHolder extends RecyclerView.ViewHolder{
        public SuperTextView textView;
        public KindViewHolder(View v){
            super(v);
            // The inflated item root must itself be a SuperTextView, or this cast throws.
            textView = (SuperTextView) v;
        }
    
        /**
         * Passing false also makes the label non-focusable, so it cannot take focus again until
         * setFocused(true) runs.
         */
        public void setFocused(boolean b){
            // Highlighting is done by focusing the text view through FocusHelper, not by a color
            // change.
            FocusHelper.setFocusEnabled(textView, b, true);
        }
    }
    
    /**
     * One instance serves every row and reaches the adapter only through owner.
     */
    public static class ClickListener implements View.OnClickListener{
        
        public MainKindAdapter owner;
        
        public ClickListener(MainKindAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onClick(View view) {
            if(owner==null){
                return;
            }
            try{
                // Read at click time, so the position reflects the row's current binding; it may
                // be NO_POSITION, which is passed on unchanged.
                int position = owner.recyclerView.getChildAdapterPosition(view);
                // The count is read once before the loop, so a listener added during dispatch
                // waits for the next event.
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemClick(view,position);
                }
            }catch(Exception ex){}
        }
    }
    
    public static class KeyListener implements View.OnKeyListener{
        
        public MainKindAdapter owner;
        
        public KeyListener(MainKindAdapter owner){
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
                // Every down event, including auto-repeats of a held key, reaches all listeners
                // with the row's position.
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
     * Unlike KindMovieAdapter's focus listener, this one keeps no selected holder and changes no
     * colours.
     */
    public static class FocusListener implements View.OnFocusChangeListener{
        
        public MainKindAdapter owner;
        
        public FocusListener(MainKindAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if(owner==null){
                return;
            }
            // Focus loss is not reported to listeners.
            if(isFocus) {
                try {
                    int position = owner.recyclerView.getChildAdapterPosition(view);
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i++) {
                        owner.listeners.get(i).onItemSelected(view, position);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
    
    //=========================Instance Members=====================================================
    public ViewGroup parent;
    /**
     * Assigned by callers; read by onBindViewHolder and getKind.
     */
    public List<VODKind> kinds;
    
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
     * The add and delete methods keep it equal to listeners.size() as long as callers do not edit
     * the list directly.
     */
    public int listenerCount;
    
    //Temp Data
    public KindViewHolder selectedHolder;
    /**
     * Starts at 0, so highlightSelected and focusSelected target the first row before any
     * setSelection succeeds.
     */
    public int selectedPosition;
    /**
     * Loaded once here, so it stays fixed for the adapter's life unless the adapter is rebuilt.
     */
    public int selectedTextColor;
    
    public int itemCount;
    //=========================Constructor==========================================================
    public MainKindAdapter(RecyclerView rv){
        recyclerView = rv;
        // rv must already have a ViewGroup parent. SelectKindTask reads it to check whether
        // descendant focus is blocked.
        parent = (ViewGroup) (recyclerView.getParent());
        inflater = LayoutInflater.from(recyclerView.getContext());
    
        // The listener fields are still null here, so this call has no effect. New listeners are
        // created right after it.
        releaseListeners();
        
        // Binds from now on attach these instances to every row.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        listeners = new ArrayList<>();
        
        selectedTextColor = rv.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }
    
    //===============================================================
    public VODKind getKind(int position){
        // Returns null instead of throwing when kinds is null or position is out of range.
        try{
            return kinds.get(position);
        }catch(Exception ex){}
        return null;
    }
    
    public void addRvItemListener(ItemEventListener l){
        // Null and duplicates are ignored, so a listener is called at most once per event.
        if(l!=null && listeners!=null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }
    
    /**
     * Removes by equality through List.remove(Object), and the count drops only after a match.
     */
    public void delRvItemListener(ItemEventListener l){
        if(l!=null && listeners!=null && listeners.indexOf(l)>=0){
            listeners.remove(l);
            listenerCount--;
        }
    }
    
    /**
     * Color-only highlight, used by SelectKindTask while the parent blocks descendant focus. Does
     * nothing if selectedPosition has no holder.
     */
    public void highlightSelected(){
        // The holder is looked up by position each time, so a row that is off screen is skipped.
        KindViewHolder vh = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if(vh!=null){
            vh.textView.setTextColor(selectedTextColor);
        }
    }
    
    /**
     * Reverses highlightSelected: the text goes back to white and the row takes focus, which also
     * notifies listeners through FocusListener if focus actually moves.
     */
    public void focusSelected(){
        KindViewHolder vh = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if(vh!=null){
            vh.textView.setTextColor(Color.WHITE);
            vh.setFocused(true);
        }
    }
    
    
    //===============================================================
    @Override
    public int getItemCount(){
        // Returns itemCount rather than kinds.size(), so changing kinds alone does not change the
        // row count.
        return itemCount;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg,int viewType){
        // Inflated without attaching, so RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.vod_main_kind_item,vg,false);
        return new KindViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i){
        KindViewHolder vh = (KindViewHolder) holder;
        // kinds must be set before the first layout with a nonzero itemCount, or this throws.
        String content = kinds.get(i).getName();
        // A bind sets only the text; a recycled row keeps whatever colour it last received.
        vh.textView.setText(content);
        if(vh.textView!=null){
            // Listeners go on the text view, which is also the item root.
            vh.textView.setOnClickListener(clickListener);
            vh.textView.setOnFocusChangeListener(focusListener);
            vh.textView.setOnKeyListener(keyListener);
        }
    }
    
    /**
     * position must be in 0..itemCount-1. selectedPosition only changes once a holder is found,
     * either directly or in the single posted retry after scrolling there.
     */
    public void setSelection(final int position){
        if(position>=0 && position<itemCount) {
            // Only rows that are currently laid out have a holder, so an off-screen position gives
            // null here.
            selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if(selectedHolder==null){
                recyclerView.scrollToPosition(position);
                // The posted run executes after the current message, once the scroll has had a
                // chance to lay out the target row.
                recyclerView.post(new Runnable(){
                    @Override
                    public void run(){
                        selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if(selectedHolder!=null){
                            selectedPosition = position;
                            // Focusing the label fires FocusListener, so registered listeners also
                            // get onItemSelected for this position.
                            selectedHolder.setFocused(true);
                        }
                    }
                });
            }else {
                selectedPosition = position;
                // Focusing the label fires FocusListener and notifies listeners; if it already had
                // focus, no change event fires.
                selectedHolder.setFocused(true);
            }
        }
    }
    
    /**
     * Declared final so the call from the constructor cannot reach a subclass override.
     * Afterwards, any old listener objects still held by views ignore events, since each checks
     * its owner for null.
     */
    public final void releaseListeners(){
        if(clickListener!=null){
            clickListener.owner = null;
            // The field is cleared as well, so a bind that runs before new listeners are created
            // would attach null.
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
    }
}

/*
 * Shows a window of numbered episodes, from startIndex up to endIndex, in a RecyclerView,
 * labelling each item with its absolute index plus one and colouring the selected one. loadDatas
 * sets the window and resets the state, then can post a setSelection call that focuses an item by
 * adapter position, scrolling first if its holder is not laid out. The three nested listener
 * classes are single instances shared by every bound item, and they pass click, key-down and
 * focus-gain events to the registered ItemEventListener list with the item's adapter position.
 * recyclerView is set only in onAttachedToRecyclerView, so the adapter has to be attached before
 * loadDatas, setSelection or selectPosition run.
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

public class JujiAdapter extends RecyclerView.Adapter {
    
    //-----------------------------Static Members---------------------------------------------------
    
    public static class EpisodeHolder extends RecyclerView.ViewHolder{
        /**
         * Holds the item root cast to TextView, so the root of vod_juji_item_layout must be a
         * TextView or the constructor's cast throws.
         */
        public TextView textView;
        public EpisodeHolder(View v){
            super(v);
            textView = (TextView) v;
        }
    }
    
    /**
     * Resolves the clicked view's adapter position and passes it to each registered listener in
     * order. Any exception is swallowed, such as one from a null recyclerView or from a listener,
     * and the listeners after the failing one are then skipped.
     */
    public static class ClickListener implements View.OnClickListener{
        
        public JujiAdapter owner;
        
        public ClickListener(JujiAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onClick(View view) {
            // A listener whose owner was cleared does nothing.
            if(owner==null){
                return;
            }
            try{
                int position = owner.recyclerView.getChildAdapterPosition(view);
                // The loop bound is listenerCount rather than listeners.size(); addRvItemListener
                // and delRvItemListener keep the two in step.
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemClick(view,position);
                }
            }catch(Exception ex){}
        }
    }
    
    public static class KeyListener implements View.OnKeyListener{
        
        public JujiAdapter owner;
        
        public KeyListener(JujiAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Key-up is dropped, so one press reaches the listeners once instead of twice.
            if(keyEvent.getAction()== KeyEvent.ACTION_UP){
                return false;
            }
            if(owner==null){
                return false;
            }
            try{
                int position = owner.recyclerView.getChildAdapterPosition(view);
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemKey(view,position,keyEvent,keyCode);
                }
            }catch(Exception ex){}
            // Returns false in every case, so the key is not consumed here and default handling
            // such as focus movement still runs after the listeners.
            return false;
        }
    }
    
    public static class FocusListener implements View.OnFocusChangeListener{
        
        public JujiAdapter owner;
        
        public FocusListener(JujiAdapter owner){
            this.owner = owner;
        }
        
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if(owner==null){
                return;
            }
            // Only gaining focus is reported; losing focus is ignored.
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
    
    //UI variables
    public RecyclerView recyclerView;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    
    public List<ItemEventListener> listeners;
    /**
     * Mirrors listeners.size() and is read by the nested listeners as their loop bound.
     */
    public int listenerCount;
    
    //Data variables
    public int itemCount;
    public EpisodeHolder focusedHolder;
    /**
     * Adapter position within the current window, not an absolute index, set once setSelection
     * finds a holder.
     */
    public int focusPosition;
    /**
     * startIndex and endIndex are absolute bounds, end exclusive; adapter position i shows
     * absolute index startIndex + i.
     */
    public int startIndex;
    public int endIndex;
    
    //record item info
    public EpisodeHolder selectedHolder;
    /**
     * Absolute index, compared with startIndex + adapter position in onBindViewHolder; -1 matches
     * no item.
     */
    public int selectedPosition;
    public int selectedTextColor;
    
    //=========================Constructor==========================================================
    public JujiAdapter(Context c){
        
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
        
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        listeners = new ArrayList<>();
        
        // Colour for the selected item; every other item is drawn in Color.WHITE.
        selectedTextColor = c.getResources().getColor(R.color.vod_main_kind_text_color);
        
    }
    
    
    //===============================================================
    public void addRvItemListener(ItemEventListener l){
        // indexOf uses equals, so a listener already present is not added again and listenerCount
        // stays equal to the list size.
        if(l!=null && listeners!=null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }
    
    public void delRvItemListener(ItemEventListener l){
        if(l!=null && listeners!=null && listeners.indexOf(l)>=0){
            // remove(Object) drops the first equal entry, which is the only copy addRvItemListener
            // allows.
            listeners.remove(l);
            listenerCount--;
        }
    }
    
    /**
     * Resets the last selected holder to white but keeps the reference, so a later selectPosition
     * or rebind sets the next highlight.
     */
    public void clearSelectedColor(){
        if(selectedHolder!=null){
            selectedHolder.textView.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * Stores pos as the absolute selection. When pos lies in [startIndex, endIndex), it colours
     * the holder at adapter position pos%40; pos 45 gives 5. If that holder is not laid out, only
     * the stored index changes and onBindViewHolder applies the colour on bind. The previous
     * highlight is not reset here; clearSelectedColor does that.
     */
    public void selectPosition(final int pos){
        selectedPosition = pos;
        if(selectedPosition>=startIndex && selectedPosition<endIndex){
            selectedHolder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(pos%40);
            if(selectedHolder!=null){
                selectedHolder.textView.setTextColor(selectedTextColor);
            }
        }
    }
    
    public void setSelection(final int position){
        MLog.d("p",String.format("setSelection %d" , position));
        // position is an adapter position in the current window, 0 to itemCount-1; any other value
        // is ignored.
        if(position>=0 && position<itemCount) {
            focusedHolder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // With no holder at this position, it scrolls there and the lookup is retried
            // once in a posted run. If it is still missing, focusPosition and focus stay as they
            // were.
            if(focusedHolder==null){
                recyclerView.scrollToPosition(position);
                recyclerView.post(new Runnable() {
                    public void run() {
                        focusedHolder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if(focusedHolder!=null){
                            focusPosition = position;
                            FocusHelper.setFocusEnabled(focusedHolder.itemView,true,true);
                        }
                    }
                });
            }else {
                focusPosition = position;
                FocusHelper.setFocusEnabled(focusedHolder.itemView,true,true);
            }
        }
    }
    
    /**
     * start and end are absolute indices, end exclusive, and initPos is an absolute selected index
     * or -1. Example: start 40, end 80, initPos 45 gives itemCount 40 labelled 41 to 80,
     * focusPosition 5 and selectedPosition 45. initPos -1 gives focusPosition 0 and no highlighted
     * item.
     */
    public void loadDatas(final int start,final int end,final int initPos,final boolean reqFocus){
        MLog.d("p",String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b",
                                       start,end,initPos,reqFocus));
        // Both holders belong to the old window, so they are dropped before the rebind.
        focusedHolder = null;
        selectedHolder = null;
        startIndex = start;
        endIndex = end;
        itemCount = end - start;
        focusPosition = initPos==-1 ? 0 : initPos%40;
        selectedPosition = initPos;
        notifyDataSetChanged();
        // The focus request is posted so it runs after this call returns, which lets the
        // RecyclerView lay out the new items; setSelection still scrolls if the holder is missing.
        recyclerView.post(new Runnable(){
            @Override
            public void run(){
                if(reqFocus){
                    setSelection(focusPosition);
                }
            }
        });
    }
    
    //===============================================================
    @Override
    public int getItemCount(){
        return itemCount;
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView rv){
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg,int viewType){
        View v = LayoutInflater.from(vg.getContext())
                                    .inflate(R.layout.vod_juji_item_layout,vg,false);
        return new EpisodeHolder(v);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i){
        EpisodeHolder vh = (EpisodeHolder) holder;
        // Converts the adapter position to an absolute index. The label is one-based, so index 0
        // shows "1".
        int realIdx = i + startIndex;
        String content = String.valueOf(realIdx+1);
        vh.textView.setText(content);
        
        // The colour is set in both branches because a recycled holder keeps its previous item's
        // colour. Binding the selected index also refreshes selectedHolder, so clearSelectedColor
        // acts on the current view.
        boolean isSelected = realIdx==selectedPosition;
        if(isSelected){
            selectedHolder = vh;
        }
        vh.textView.setTextColor(isSelected ? selectedTextColor : Color.WHITE);
        
        if(vh.textView!=null){
            // Listeners go on textView, which is the item root here, so getChildAdapterPosition
            // gets a direct child of the RecyclerView.
            vh.textView.setOnClickListener(clickListener);
            vh.textView.setOnFocusChangeListener(focusListener);
            vh.textView.setOnKeyListener(keyListener);
        }
    }
    
}

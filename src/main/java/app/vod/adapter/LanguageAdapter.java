/*
 * Lists the entries of the app_support_language string array in a RecyclerView, one item per
 * entry. Item click, key-down and focus events go to registered ItemEventListener objects with the
 * adapter position. The three nested listener classes are single instances attached to every bound
 * item view, and they reach the adapter through their owner field. releaseListeners clears that
 * field, so views that still hold an old listener stop forwarding events. The focus listener also
 * keeps focusedHolder set to the holder whose focus changed last.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.whaletv.three2one.R;

import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    //-----------------------------Static Members---------------------------------------------------

    public static class LanguageHolder extends RecyclerView.ViewHolder{
        /**
         * Found by id inside the inflated layout, whereas the listeners go on the item root.
         */
        public SuperTextView textView;
        public LanguageHolder(View v){
            super(v);
            textView = v.findViewById(R.id.language_menu_item_v);
        }
    }

    public static class ClickListener implements View.OnClickListener{

        public LanguageAdapter owner;

        public ClickListener(LanguageAdapter owner){
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if(owner==null){
                return;
            }
            try{
                // Exceptions are swallowed, for example from a null recyclerView or from a
                // listener, and the listeners after a failing one are skipped.
                int position = owner.recyclerView.getChildAdapterPosition(view);
                int count = owner.listenerCount;
                for(int i = 0; i< count; i++){
                    owner.listeners.get(i).onItemClick(view,position);
                }
            }catch(Exception ex){}
        }
    }

    public static class KeyListener implements View.OnKeyListener{

        public LanguageAdapter owner;

        public KeyListener(LanguageAdapter owner){
            this.owner = owner;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Key-up is dropped so that each press reaches the listeners once. False is returned
            // in every case, leaving the key unconsumed for default handling.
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
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener{

        public LanguageAdapter owner;

        public FocusListener(LanguageAdapter owner){
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if(owner==null){
                return;
            }
            try{
                int position = owner.recyclerView.getChildAdapterPosition(view);
                // Updated on both gaining and losing focus, so after focus leaves the list this
                // still points at the holder that last lost it; only gaining focus is reported to
                // listeners.
                owner.focusedHolder = (LanguageHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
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

    // Data variables
    public int itemCount;
    public String[] languageNames;//显示语言名
    /**
     * Read together with the names and kept for callers; onBindViewHolder uses only languageNames.
     */
    public String[] languageTags;

    //UI variables
    public RecyclerView recyclerView;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;

    public List<ItemEventListener> listeners;
    /**
     * Mirrors listeners.size() and is used by the nested listeners as their loop bound.
     */
    public int listenerCount;

    public LanguageHolder focusedHolder;

    //=========================Constructor==========================================================
    public LanguageAdapter(Fragment fm){
        languageNames = fm.getResources()
                .getStringArray(R.array.app_support_language);
        languageTags = fm.getResources().getStringArray(R.array.app_support_language_tag);
        // The item count is fixed at construction from the names array.
        itemCount = languageNames.length;

        // releaseListeners is final, so this constructor call cannot run a subclass override.
        releaseListeners();
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        listeners = new ArrayList<>();
    }

    /**
     * Detaches each listener from this adapter and drops the reference, so views still holding one
     * ignore later events. Nothing is recreated here, so items bound afterwards get null
     * listeners.
     */
    public final void releaseListeners(){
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
    }

    //===============================================================
    public void addRvItemListener(ItemEventListener l){
        // Duplicates, judged by equals, are rejected, which keeps listenerCount equal to the list
        // size.
        if(l!=null && listeners!=null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener l){
        if(l!=null && listeners!=null && listeners.indexOf(l)>=0){
            listeners.remove(l);
            listenerCount--;
        }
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
                .inflate(R.layout.vod_language_menu_item,vg,false);
        return new LanguageHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i){
        LanguageHolder vh = (LanguageHolder) holder;
        // i indexes languageNames directly because itemCount equals its length.
        String language = languageNames[i];
        vh.textView.setText(language);
        if(vh.itemView!=null){
            // Set on itemView, the direct child that getChildAdapterPosition maps back to a
            // position.
            vh.itemView.setOnClickListener(clickListener);
            vh.itemView.setOnFocusChangeListener(focusListener);
            vh.itemView.setOnKeyListener(keyListener);
        }
    }
}

/*
 * Runnable that, when owner has items, calls highlightSelected if the parent blocks descendant
 * focus and setSelection(position) otherwise. selectedPosition is set last, so either call still
 * sees the previous value.
 */
package app.vod.adapter;

import android.view.ViewGroup;

public class SelectKindTask implements Runnable{
    
    public final MainKindAdapter owner;
    public final int position;
    
    public SelectKindTask(MainKindAdapter owner,int position){
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void run(){
        if(owner.itemCount>0){
            if(owner.parent.getDescendantFocusability()==ViewGroup.FOCUS_BLOCK_DESCENDANTS){
                owner.highlightSelected();
            }else {
                owner.setSelection(position);
            }
        }
        owner.selectedPosition = position;
    }
}

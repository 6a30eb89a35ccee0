/*
 * Runnable that stores position as owner's focusedPosition, then calls focusItem(position) only
 * when owner has items and its parent does not block descendant focus.
 */
package app.vod.adapter;

import android.view.ViewGroup;

public class SelectGridTask implements Runnable{
    
    public final MovieSearchAdapter owner;
    public final int position;
    
    public SelectGridTask(MovieSearchAdapter owner,int position){
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void run(){
        owner.focusedPosition = position;
        if(owner.itemCount>0 && owner.parent.getDescendantFocusability()!=ViewGroup.FOCUS_BLOCK_DESCENDANTS){
            owner.focusItem(position);
        }
    }
}

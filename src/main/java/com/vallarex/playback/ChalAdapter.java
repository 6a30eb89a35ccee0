/*
 * Shows episodes from a SparseArray as numbered rows, and tracks two picks apart: the selected
 * episode under remote focus and the one now playing. Index setters look the object up through
 * getItem, and isSameChal compares only the two indices, so setCurChalIndex, which sets both to
 * one index, makes it true.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.whaletv.three2one.R;

/** @brief 剧集列表
 *
 */
public class ChalAdapter extends BaseAdapter {
    /** @brief 数据集 */
    public SparseArray<Chal> chals;
    /** @brief 数据集数量 */
    public int chalNum;

    /** @brief 被选中的记录索引 */
    public int selChalIndex;
    /**
     * Set from selChalIndex by setSelChalIndex, or directly by setSelChal, which leaves the index
     * unchanged.
     */
    public Chal selChal;

    /** @brief 当前播放文件索引 */
    public int curChalIndex;
    public Chal curChal;

    @Override
    public View getView(int i, View v, ViewGroup vGroup) {
        ViewHolder holder;

        if(v == null){
            holder = new ViewHolder();
            v = LayoutInflater.from(vGroup.getContext()).inflate(R.layout.chalitem,vGroup,false);
            holder.idTextV = v.findViewById(R.id.chalitem_order);
            holder.nameTextV = v.findViewById(R.id.chalitem);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        // SparseArray.get looks up by key, so rows show data only when keys run from 0 to
        // chalNum-1.
        Chal chal = chals.get(i);
        holder.idTextV.setText(String.valueOf(chal.getId()));
        holder.nameTextV.setText(chal.getName());
        return v;
    }

    @Override
    public int getCount() {
        // The count is cached by setDatas; a change made to the array afterwards is not counted
        // until setDatas runs again.
        return chalNum;
    }

    @Override
    public Object getItem(int i) {
        if(chals!=null && i<chalNum)
            return chals.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Chal getSelChal() {
        return selChal;
    }
    public void setSelChal(Chal selChal) {
        this.selChal = selChal;
    }

    public int getSelChalIndex() {
        return selChalIndex;
    }
    public void setSelChalIndex(int selChalIndex) {
        this.selChalIndex = selChalIndex;
        // An out-of-range index gives a null selChal, as getItem returns null from chalNum upward.
        selChal = (Chal)getItem(selChalIndex);
    }

    public Chal getCurChal() {
        return curChal;
    }
    public void setCurChal(Chal curChal) {
        this.curChal = curChal;
    }

    public void setCurChalIndex(int curChalIndex) {
        this.curChalIndex = curChalIndex;
        selChalIndex = curChalIndex;
        curChal = (Chal)getItem(curChalIndex);
        selChal = curChal;
    }

    public boolean isSameChal() {
        return selChalIndex == curChalIndex;
    }

    public void setDatas(SparseArray<Chal> data){
        chals = data;
        chalNum = (chals==null ? 0:chals.size());
        notifyDataSetChanged();
    }

    public static class ViewHolder{
        public TextView idTextV;
        public TextView nameTextV;
    }
}

/*
 * Lists programme entries from a SparseArray, each row showing start-end times and title. A row
 * gets the playing icon and a full-screen hint only when the attached channel adapter reports that
 * its selected episode is the playing one and the row equals curEpg; every other row gets the
 * replay icon. next and prev step from curEpgIndex and clamp to the list ends.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.AppMain;
import com.whaletv.three2one.R;

/** @brief 节目列表
 *
 */
public class EpgAdapter extends BaseAdapter {
    /** @brief 数据集 */
    public SparseArray<EpgObj> epgList;
    /** @brief 数据集数量 */
    public int epgNum;

    /** @brief 选中的对象索引，遥控器操作 */
    public int selEpgIndex;
    /** @brief 正在播放的节目单索引 */
    public int curEpgIndex;

    public EpgObj curEpg;

    public LayoutInflater layoutInflater;

    /** @brief 剧集列表 */
    public ChalAdapter chalAdapter;

    public EpgAdapter() {
        // The inflater is created once here and reused by every getView call.
        this.layoutInflater = LayoutInflater.from(AppMain.ctx());
    }

    @Override
    public int getCount() {
        // Cached by setDatas, like the array reference.
        return epgNum;
    }

    public EpgObj getCurEpg() {
        return curEpg;
    }
    public int getCurEpgIndex() {
        return curEpgIndex;
    }
    public void setCurEpgIndex(int index) {
        curEpgIndex = index;
    }

    @Override
    public Object getItem(int position) {
        if(epgList != null && position<epgNum)
            return epgList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelEpgIndex() {
        return selEpgIndex;
    }

    /** @brief 设置选中的对象索引 */
    public void setSelEpgIndex(int index) {
        selEpgIndex = index;
    }

    /** @brief 以下为适配器布局相关函数 */
    public StringBuilder stringBuilder = new StringBuilder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epgitem, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.epgitem);
            holder.iv = convertView.findViewById(R.id.epgImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are used as SparseArray keys; keys must run from 0 to epgNum-1 for each row to
        // find its entry.
        EpgObj p= (epgList.get(position));
        stringBuilder.setLength(0);
        stringBuilder.append(p.getShowPlayTime())
                .append("-")
                .append(p.getShowEndTime())
                .append(" ")
                .append(p.getTitle());

        boolean plainRow = true;
        // Without an attached channel adapter no row is ever marked as playing.
        if (chalAdapter != null && chalAdapter.isSameChal()) {
            if (null != curEpg && curEpg.equals(p)) {
                holder.iv.setImageResource(R.drawable.onplay);
                stringBuilder.append("(再次点击全屏)");
                holder.title.setText(stringBuilder);

                plainRow = false;
            }
        }

        // Both icon and text are set on every bind, so a recycled row loses a playing mark from
        // its earlier position.
        if (plainRow) {
            holder.title.setText(stringBuilder);
            holder.iv.setImageResource(R.drawable.huikan);
        }

        return convertView;
    }

    public void setCurEpg(EpgObj curEpg) {
        this.curEpg = curEpg;
    }

    public void setDatas(SparseArray<EpgObj> data) {
        epgList = data;
        epgNum = (epgList==null ? 0:epgList.size());
        notifyDataSetChanged();
    }

    /** @brief 下一个对象 */
    public EpgObj next() {
        int i = curEpgIndex+1;
        // Clamped to the last entry: with epgNum 5 and curEpgIndex 4, i becomes 4 again, returning
        // the current entry. With epgNum 0, i is -1.
        i = i>=epgNum ? epgNum - 1:i;
        return epgList == null ? null:epgList.get(i);
    }

    /** @brief 上一个对象 */
    public EpgObj prev() {
        int i = curEpgIndex-1;
        // Clamped to the first entry: curEpgIndex 0 gives i = 0 and returns the current entry.
        i = i<0 ? 0:i;
        return epgList == null ? null:epgList.get(i);
    }

    public void attachChalAdapter(ChalAdapter adapter) {
        chalAdapter = adapter;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView iv;
    }
}

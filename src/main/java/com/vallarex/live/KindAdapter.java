/*
 * Feeds a list of categories to an MListView, one name per row; setDatas swaps the whole list and
 * refreshes, and rows skip binding while the list view asks for it.
 */
package com.vallarex.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.views.MListView;
import com.whaletv.three2one.R;

import java.util.List;

/** @brief 节目合辑列表
 *
 */
public class KindAdapter extends BaseAdapter{
	public List<Kind> kinds;

	@Override
	public int getCount() {
		return kinds == null ? 0:kinds.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing.
		return position < getCount() ? kinds.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item,null);
			holder.firstTextV = convertView.findViewById(R.id.kind_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();

		MListView  lv= (MListView)parent;
		// While the list view sets skipBinding, the row is returned unbound, keeping whatever text
		// it already shows.
		if(lv.skipBinding)
			return convertView;

		holder.firstTextV.setText(kinds.get(position).getName());
		return convertView;
	}

	public void setDatas(List<Kind> datas) {
		// The given list is held, not copied, so later changes to it show after the next refresh.
		kinds = datas;
		notifyDataSetChanged();
	}
}
